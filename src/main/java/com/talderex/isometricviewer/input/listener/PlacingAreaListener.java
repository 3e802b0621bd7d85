package com.talderex.isometricviewer.input.listener;

/**
 * PlacingAreaOverlay's buttons: hold to raise or lower the building (released with
 * onRaiseReleased or onLowerReleased), and snap it to the block grid.
 */
public interface PlacingAreaListener extends ChunkFactory {
    void onSnapToGrid();

    void onLowerPressed(int level);

    void onRaisePressed(int level);

    void onLowerReleased();

    void onRaiseReleased();
}
