/*
 * Turns each drag event into yaw and pitch amounts. These go to the main camera around the target
 * and, if there is one, to the building camera through yawCamera and pitchCamera. A wheel step is
 * scaled by 64 and passed to moveCamera.
 */
package com.talderex.isometricviewer.input.camera;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.math.Vector3;
import com.talderex.isometricviewer.camera.CameraController;

/**
 * Orbits the camera around a target: a drag turns around it, the wheel zooms. The building
 * camera, when there is one, turns with it.
 */
public class AreaCameraController extends CameraController {

    private static final float SCROLL_STEP = 64f;

    private final PerspectiveCamera buildCamera;
    /**
     * Held by reference, so moving this vector elsewhere moves the orbit centre.
     */
    private final Vector3 target;

    public AreaCameraController(PerspectiveCamera camera, PerspectiveCamera buildCamera, Vector3 target, BackKeyListener backKeyListener) {
        super(camera, backKeyListener);
        this.buildCamera = buildCamera;
        this.target = target;
    }

    public AreaCameraController(PerspectiveCamera camera, Vector3 target, BackKeyListener backKeyListener) {
        this(camera, null, target, backKeyListener);
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        // The pixel change of this pointer since the last event, negated and scaled by the
        // inherited DRAG_SCALE.
        float deltaX = -Gdx.input.getDeltaX(pointer) * DRAG_SCALE;
        float deltaY = -Gdx.input.getDeltaY(pointer) * DRAG_SCALE;
        yawAround(camera, target, deltaX);
        pitchAround(camera, target, deltaY);
        if (buildCamera != null) {
            yawCamera(buildCamera, deltaX);
            pitchCamera(buildCamera, deltaY);
        }
        return false;
    }

    @Override
    public boolean scrolled(float amountX, float amountY) {
        // One notch with amountY = 1 passes -64.
        return moveCamera(-amountY * SCROLL_STEP, true);
    }
}
