package com.talderex.isometricviewer.input.listener;

/**
 * PlacingAreaOverlay's buttons: hold to raise or lower the building (released with
 * onLayersRefresh or onViewRefresh), and snap it to the block grid.
 */
public interface PlacingAreaListener extends ChunkFactory {
    void onStop2();

    void onLowerLayerChanged(int level);

    void onUpperLayerChanged(int level);

    void onViewRefresh();

    void onLayersRefresh();
}
