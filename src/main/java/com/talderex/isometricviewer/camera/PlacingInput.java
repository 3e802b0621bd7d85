package com.talderex.isometricviewer.camera;

import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.math.MathUtils;
import com.talderex.isometricviewer.generator.ChunkSource;

/**
 * Placing in the top view: a drag moves the building under the finger instead of turning the
 * camera, and the wheel zooms.
 */
public class PlacingInput extends CameraController {

    private static final float SCROLL_STEP = 64f;

    protected final ChunkSource source;

    public PlacingInput(ChunkSource source, BackKeyListener backKeyListener, PerspectiveCamera camera) {
        super(camera, backKeyListener);
        this.source = source;
    }

    /**
     * World units a dragged pixel moves the building.
     */
    protected float dragScale() {
        return 2f;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        return false;
    }

    /**
     * The drag is split along the camera's right and its up laid flat, then turned back by the
     * building's rotation, since the building camera turns with it.
     */
    @Override
    public boolean pan(float x, float y, float deltaX, float deltaY) {
        tmpVector.set(camera.direction).crs(camera.up).nor();
        float rightX = tmpVector.x;
        float rightZ = tmpVector.z;
        tmpVector.set(camera.up.x, 0, camera.up.z).nor();
        float moveX = (rightX * deltaX - tmpVector.x * deltaY) * dragScale();
        float moveZ = (rightZ * deltaX - tmpVector.z * deltaY) * dragScale();
        float cos = MathUtils.cosDeg(source.getRotation());
        float sin = MathUtils.sinDeg(source.getRotation());
        source.shiftX(moveX * cos - moveZ * sin);
        source.shiftZ(moveX * sin + moveZ * cos);
        return true;
    }

    @Override
    public boolean scrolled(float amountX, float amountY) {
        return handleScroll(amountY, amountX);
    }

    protected boolean handleScroll(float amountY, float amountX) {
        return moveCamera(-amountY * SCROLL_STEP, true);
    }
}
