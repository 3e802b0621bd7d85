/*
 * Extends the top-view placing input in two ways. A building camera receives every yaw and pitch
 * the world camera gets. The drag scale comes from the viewport, so the building moves in world
 * units per screen pixel.
 */
package com.talderex.isometricviewer.input.camera;

import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.talderex.isometricviewer.camera.CameraController;
import com.talderex.isometricviewer.camera.PlacingInput;
import com.talderex.isometricviewer.generator.ChunkSource;

/**
 * Placing in the pitched view: as PlacingInput, and the building camera pitches and turns with
 * the world camera, the drag scaled to the viewport.
 */
public class PlacingCameraController extends PlacingInput {

    private final PerspectiveCamera buildCamera;
    private final Viewport viewport;

    public PlacingCameraController(ChunkSource source, CameraController.BackKeyListener backKeyListener, PerspectiveCamera camera,
                                   PerspectiveCamera buildCamera, Viewport viewport, Vector3 center) {
        super(source, backKeyListener, camera);
        this.buildCamera = buildCamera;
        this.viewport = viewport;
    }

    @Override
    protected float dragScale() {
        // Example: a world width of 960 on a 480-pixel screen gives 960 / 480 * 2 = 4. Before the
        // viewport has a screen width, the inherited 2 is used instead.
        return viewport.getScreenWidth() > 0 ? viewport.getWorldWidth() / viewport.getScreenWidth() * 2f : super.dragScale();
    }

    @Override
    public void pitch(float amount) {
        // Super first, then the same amount to the building camera, so both stay in step.
        super.pitch(amount);
        pitchCamera(buildCamera, amount);
    }

    @Override
    public void yaw(float amount) {
        super.yaw(amount);
        yawCamera(buildCamera, amount);
    }
}
