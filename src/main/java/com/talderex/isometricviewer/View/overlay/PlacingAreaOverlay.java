package com.talderex.isometricviewer.View.overlay;

import com.talderex.isometricviewer.input.listener.PlacingAreaListener;

/**
 * Buttons of the view around the placed building.
 */
public class PlacingAreaOverlay extends RenderOverlay {

    public PlacingAreaOverlay() {
        addHoldButton("Up", new Runnable() {
            public void run() {
                listener().onUpperLayerChanged(Placing2DOverlay.HOLD_STEP);
            }
        }, new Runnable() {
            public void run() {
                listener().onLayersRefresh();
            }
        });
        addHoldButton("Down", new Runnable() {
            public void run() {
                listener().onLowerLayerChanged(Placing2DOverlay.HOLD_STEP);
            }
        }, new Runnable() {
            public void run() {
                listener().onViewRefresh();
            }
        });
        addButton("Snap", new Runnable() {
            public void run() {
                listener().onStop2();
            }
        });
    }

    private PlacingAreaListener listener() {
        return (PlacingAreaListener) listener;
    }
}
