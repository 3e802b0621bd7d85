package com.talderex.isometricviewer.input.listener;

/**
 * SelectingAreaOverlay's hold buttons that move the upper and lower layers.
 */
public interface SelectingAreaListener extends ChunkFactory {
    void onLowerUpperPressed();

    void onLowerUpperReleased();

    void onRaiseUpperPressed();

    void onRaiseUpperReleased();

    void onLowerLowerPressed();

    void onLowerLowerReleased();

    void onRaiseLowerPressed();

    void onRaiseLowerReleased();
}
