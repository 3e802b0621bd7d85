package com.talderex.isometricviewer.generator;

/**
 * The building that a drag moves: shifts in world units, and its rotation in degrees.
 */
public interface ChunkSource {
    void shiftX(float xShift);

    void shiftZ(float zShift);

    float getRotation();
}
