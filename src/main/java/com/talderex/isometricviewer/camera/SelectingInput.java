/*
 * Turns gesture pans into camera pans scaled by four and hands every tap to the listener. Raw drag
 * events are left unhandled, so only pan moves the view.
 */
package com.talderex.isometricviewer.camera;

import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.talderex.isometricviewer.input.SelectionListener;

/**
 * The top selecting view: a drag pans over the ground, a tap marks a corner.
 */
public class SelectingInput extends CameraController {

    private static final float PAN_SCALE = 4f;

    private final SelectionListener listener;

    public SelectingInput(PerspectiveCamera camera, SelectionListener listener) {
        super(camera);
        this.listener = listener;
    }

    /**
     * Replaces the inherited drag handling with nothing, so the camera moves only through pan.
     */
    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        return false;
    }

    @Override
    public boolean pan(float x, float y, float deltaX, float deltaY) {
        // For example, a 10-pixel drag step pans by 40.
        panCamera(deltaX * PAN_SCALE, deltaY * PAN_SCALE);
        return true;
    }

    @Override
    public boolean tap(float x, float y, int count, int button) {
        // Every tap is passed on, whatever its count or button, in the screen coordinates the
        // gesture gave.
        listener.onTapAt(x, y);
        return true;
    }
}
