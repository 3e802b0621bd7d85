/*
 * Undo and Top view buttons for the free selecting view. Top view calls openReview, the switch
 * that leaves this view.
 */
package com.talderex.isometricviewer.View.overlay;

import com.talderex.isometricviewer.input.listener.SelectingListener;

/**
 * Buttons of the free selecting view.
 */
public class SelectingPointOverlay extends RenderOverlay {

    public SelectingPointOverlay() {
        addButton("Undo", new Runnable() {
            public void run() {
                listener().removeLast();
            }
        });
        addButton("Top view", new Runnable() {
            public void run() {
                listener().openReview();
            }
        });
    }

    /**
     * setListener must provide a SelectingListener before the first click.
     */
    private SelectingListener listener() {
        return (SelectingListener) listener;
    }
}
