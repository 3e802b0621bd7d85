package com.talderex.isometricviewer.input.listener;

/**
 * Placing2DOverlay's buttons: rotate (onUndo), hold to raise or lower the building (released
 * with onLayersRefresh or onViewRefresh), snap to the block grid, and switch to the top view.
 */
public interface Placing2DListener extends ChunkFactory {
    void onStop2();

    void onLowerLayerChanged(int level);

    void onUpperLayerChanged(int level);

    void switchDimension();

    void onViewRefresh();

    void onLayersRefresh();
}
