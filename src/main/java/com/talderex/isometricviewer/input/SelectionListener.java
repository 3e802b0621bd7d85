package com.talderex.isometricviewer.input;

/**
 * Told of a tap, in screen coordinates.
 */
public interface SelectionListener {
    void onTapAt(float x, float y);
}
