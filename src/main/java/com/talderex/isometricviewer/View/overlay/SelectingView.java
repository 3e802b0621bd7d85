/*
 * Undo and Free view buttons for the top selecting view. Free view calls switchToFlatMode, which
 * leaves this view.
 */
package com.talderex.isometricviewer.View.overlay;

import com.talderex.isometricviewer.input.listener.SelectingListener;

/**
 * Buttons of the top selecting view.
 */
public class SelectingView extends RenderOverlay {

    public SelectingView() {
        addButton("Undo", new Runnable() {
            public void run() {
                listener().removeLast();
            }
        });
        addButton("Free view", new Runnable() {
            public void run() {
                listener().switchToFlatMode();
            }
        });
    }

    /**
     * The cast throws if the listener is unset or is not a SelectingListener.
     */
    private SelectingListener listener() {
        return (SelectingListener) listener;
    }
}
