package com.talderex.isometricviewer.input.listener;

/**
 * Placing2DOverlay's buttons: those of the view around the building, rotate (onUndo) and switch
 * to the top view.
 */
public interface Placing2DListener extends PlacingAreaListener {
    void switchDimension();
}
