package com.talderex.isometricviewer.input.listener;

/**
 * Placing2DOverlay's buttons: those of the view around the building, rotate (onRotate) and switch
 * to the top view.
 */
public interface Placing2DListener extends PlacingAreaListener {
    void onRotate();

    void switchDimension();
}
