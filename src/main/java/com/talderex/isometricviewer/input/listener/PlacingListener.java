package com.talderex.isometricviewer.input.listener;

/**
 * PlacingView's buttons in the top view: rotate, snap to the block grid and switch to the
 * pitched view.
 */
public interface PlacingListener extends ChunkFactory {
    void onSnapToGrid();

    void switchToFlatMode();

    void onRotate();
}
