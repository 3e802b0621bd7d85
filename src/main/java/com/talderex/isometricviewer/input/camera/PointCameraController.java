package com.talderex.isometricviewer.input.camera;

import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.talderex.isometricviewer.camera.CameraController;
import com.talderex.isometricviewer.input.SelectionListener;

/**
 * The free selecting view: a drag turns the camera, a tap marks a corner.
 */
public class PointCameraController extends CameraController {

    private final SelectionListener listener;

    public PointCameraController(PerspectiveCamera camera, SelectionListener listener) {
        super(camera);
        this.listener = listener;
    }

    @Override
    public boolean tap(float x, float y, int count, int button) {
        listener.onTapAt(x, y);
        return true;
    }
}
