package com.talderex.isometricviewer.View.overlay;

import com.talderex.isometricviewer.input.listener.Placing2DListener;

/**
 * Buttons of the pitched placing view: those of the view around the building, rotate and the
 * switch to the top view.
 */
public class Placing2DOverlay extends PlacingAreaOverlay {

    public Placing2DOverlay() {
        addButton("Rotate", new Runnable() {
            public void run() {
                ((Placing2DListener) listener).onRotate();
            }
        });
        addButton("Top view", new Runnable() {
            public void run() {
                ((Placing2DListener) listener).switchDimension();
            }
        });
    }
}
