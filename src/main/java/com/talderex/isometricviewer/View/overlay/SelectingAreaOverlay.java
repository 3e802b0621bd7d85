/*
 * Shows the selected area's upper and lower layer numbers beside hold buttons that tell the
 * listener to move each layer while pressed, plus a loading label that the screen hides with
 * finishLoading. Unlike the other overlays it adds nothing in its constructor: the screen must
 * call setup after construction, or the button row stays empty.
 */
package com.talderex.isometricviewer.View.overlay;

import com.kotcrab.vis.ui.widget.VisLabel;
import com.talderex.isometricviewer.input.listener.SelectingAreaListener;

/**
 * Hold buttons that move the selected area's upper and lower layers, with the layers shown and a
 * loading label until the area's chunks are in.
 */
public class SelectingAreaOverlay extends RenderOverlay {

    private final VisLabel loadingLabel = new VisLabel("Loading...");
    private final VisLabel upperLabel = new VisLabel();
    private final VisLabel lowerLabel = new VisLabel();

    /**
     * Cells go left to right in one row: loading label, upper label, Upper -, Upper +, lower
     * label, Lower -, Lower +. Each call adds another full set.
     */
    public void setup() {
        buttons.add(loadingLabel).pad(4);
        buttons.add(upperLabel).pad(4);
        addHoldButton("Upper -", new Runnable() {
            public void run() {
                listener().onLowerUpperPressed();
            }
        }, new Runnable() {
            public void run() {
                listener().onLowerUpperReleased();
            }
        });
        addHoldButton("Upper +", new Runnable() {
            public void run() {
                listener().onRaiseUpperPressed();
            }
        }, new Runnable() {
            public void run() {
                listener().onRaiseUpperReleased();
            }
        });
        buttons.add(lowerLabel).pad(4);
        addHoldButton("Lower -", new Runnable() {
            public void run() {
                listener().onLowerLowerPressed();
            }
        }, new Runnable() {
            public void run() {
                listener().onLowerLowerReleased();
            }
        });
        addHoldButton("Lower +", new Runnable() {
            public void run() {
                listener().onRaiseLowerPressed();
            }
        }, new Runnable() {
            public void run() {
                listener().onRaiseLowerReleased();
            }
        });
    }

    /**
     * The labels stay blank until the screen first sets them; for example setUpperLayer(12) shows
     * "Upper 12".
     */
    public void setUpperLayer(int layer) {
        upperLabel.setText("Upper " + layer);
    }

    public void setLowerLayer(int layer) {
        lowerLabel.setText("Lower " + layer);
    }

    public void finishLoading() {
        loadingLabel.setVisible(false);
    }

    private SelectingAreaListener listener() {
        return (SelectingAreaListener) listener;
    }
}
