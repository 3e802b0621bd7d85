/*
 * Three tap buttons for the top placing view, each making one call on the listener seen as
 * PlacingListener. Side view leaves this view through switchToFlatMode.
 */
package com.talderex.isometricviewer.View.overlay;

import com.talderex.isometricviewer.input.listener.PlacingListener;

/**
 * Buttons of the top placing view.
 */
public class PlacingView extends RenderOverlay {

    public PlacingView() {
        addButton("Rotate", new Runnable() {
            public void run() {
                listener().onRotate();
            }
        });
        addButton("Snap", new Runnable() {
            public void run() {
                listener().onSnapToGrid();
            }
        });
        addButton("Side view", new Runnable() {
            public void run() {
                listener().switchToFlatMode();
            }
        });
    }

    /**
     * A click before setListener, or with a listener of another type, throws here.
     */
    private PlacingListener listener() {
        return (PlacingListener) listener;
    }
}
