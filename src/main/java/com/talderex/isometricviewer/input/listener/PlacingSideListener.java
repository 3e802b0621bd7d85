package com.talderex.isometricviewer.input.listener;

/**
 * PlacingSideOverlay's buttons: rotate (onRotate), save and cancel the preview.
 */
public interface PlacingSideListener extends ChunkFactory {
    void onRotate();

    void onSave();

    void cancel();
}
