package com.talderex.isometricviewer.input.listener;

/**
 * PlacingSideOverlay's buttons: rotate (onUndo), save and cancel the preview.
 */
public interface PlacingSideListener extends ChunkFactory {
    void onSave();

    void cancel();
}
