/*
 * Three tap buttons, Rotate, Save and Cancel in that order, each forwarding one call to the
 * screen's listener cast to PlacingSideListener.
 */
package com.talderex.isometricviewer.View.overlay;

import com.talderex.isometricviewer.input.listener.PlacingSideListener;

/**
 * Buttons of the building's preview.
 */
public class PlacingSideOverlay extends RenderOverlay {

    public PlacingSideOverlay() {
        addButton("Rotate", new Runnable() {
            public void run() {
                listener().onRotate();
            }
        });
        addButton("Save", new Runnable() {
            public void run() {
                listener().onSave();
            }
        });
        addButton("Cancel", new Runnable() {
            public void run() {
                listener().cancel();
            }
        });
    }

    /**
     * The listener must be set and must implement PlacingSideListener before a button is clicked,
     * or the cast or the call throws.
     */
    private PlacingSideListener listener() {
        return (PlacingSideListener) listener;
    }
}
