/*
 * Builds the buttons for the view around the building: two hold buttons that tell the listener to
 * raise or lower the building while pressed, and one tap button that snaps it.
 */
package com.talderex.isometricviewer.View.overlay;

import com.talderex.isometricviewer.input.listener.PlacingAreaListener;

/**
 * Buttons of the view around the placed building.
 */
public class PlacingAreaOverlay extends RenderOverlay {

    /** Passed to the listener while Up or Down is held: see PlacingScreen.updateHold. */
    public static final int HOLD_STEP = 4;

    public PlacingAreaOverlay() {
        // Added first, so Up, Down and Snap sit left to right, before any buttons a subclass
        // constructor adds afterwards.
        addHoldButton("Up", new Runnable() {
            public void run() {
                listener().onRaisePressed(HOLD_STEP);
            }
        }, new Runnable() {
            public void run() {
                listener().onRaiseReleased();
            }
        });
        addHoldButton("Down", new Runnable() {
            public void run() {
                listener().onLowerPressed(HOLD_STEP);
            }
        }, new Runnable() {
            public void run() {
                listener().onLowerReleased();
            }
        });
        addButton("Snap", new Runnable() {
            public void run() {
                listener().onSnapToGrid();
            }
        });
    }

    /**
     * Casts the field set by setListener. A press before a listener is set, or with a listener
     * that does not implement PlacingAreaListener, throws here.
     */
    private PlacingAreaListener listener() {
        return (PlacingAreaListener) listener;
    }
}
