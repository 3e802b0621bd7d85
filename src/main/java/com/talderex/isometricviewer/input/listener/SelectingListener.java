package com.talderex.isometricviewer.input.listener;

/**
 * The selecting overlays' buttons: take the last corner off, and switch between the top view
 * (switchToFlatMode leaves it) and the free view (openReview leaves it); each view answers the
 * switch that leaves it.
 */
public interface SelectingListener extends ChunkFactory {
    void removeLast();

    default void switchToFlatMode() {
    }

    default void openReview() {
    }
}
