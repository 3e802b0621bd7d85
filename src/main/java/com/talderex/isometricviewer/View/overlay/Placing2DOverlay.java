package com.talderex.isometricviewer.View.overlay;

import com.talderex.isometricviewer.input.listener.Placing2DListener;

/**
 * Buttons of the pitched placing view.
 */
public class Placing2DOverlay extends RenderOverlay {

    /** Levels climbed a frame step while Up or Down is held; see PlacingScreen.updateHold. */
    public static final int HOLD_STEP = 4;

    public Placing2DOverlay() {
        addButton("Rotate", new Runnable() {
            public void run() {
                listener().onUndo();
            }
        });
        addHoldButton("Up", new Runnable() {
            public void run() {
                listener().onUpperLayerChanged(HOLD_STEP);
            }
        }, new Runnable() {
            public void run() {
                listener().onLayersRefresh();
            }
        });
        addHoldButton("Down", new Runnable() {
            public void run() {
                listener().onLowerLayerChanged(HOLD_STEP);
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
        addButton("Top view", new Runnable() {
            public void run() {
                listener().switchDimension();
            }
        });
    }

    private Placing2DListener listener() {
        return (Placing2DListener) listener;
    }
}
