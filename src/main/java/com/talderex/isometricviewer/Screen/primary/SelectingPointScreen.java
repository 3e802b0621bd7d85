/*
 * First selection step: taps on the view become block-snapped points in selectionPoints, from
 * which the superclass computes the selected blocks and boxes. A PointCameraController reports
 * taps, and the screen handles the selecting callbacks itself. advance hands the points to
 * SelectingAreaScreen, openReview hands them to Selecting3DScreen, and removeLast pops the latest
 * point.
 */
package com.talderex.isometricviewer.Screen.primary;

import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.Ray;
import com.badlogic.gdx.utils.Array;
import com.talderex.isometricviewer.GameController;
import com.talderex.isometricviewer.NumberTool;
import com.talderex.isometricviewer.Screen.SelectingScreen;
import com.talderex.isometricviewer.Screen.topview.Selecting3DScreen;
import com.talderex.isometricviewer.View.ChunksRenderer;
import com.talderex.isometricviewer.View.overlay.RenderOverlay;
import com.talderex.isometricviewer.View.overlay.SelectingPointOverlay;
import com.talderex.isometricviewer.input.SelectionListener;
import com.talderex.isometricviewer.camera.CameraController;
import com.talderex.isometricviewer.input.camera.PointCameraController;
import com.talderex.isometricviewer.input.listener.ChunkFactory;
import com.talderex.isometricviewer.input.listener.SelectingListener;
import com.talderex.isometricviewer.util.AssetManager2;

public class SelectingPointScreen extends SelectingScreen implements SelectionListener, SelectingListener {

    /**
     * Scratch vector reused by onTapAt to walk up the pick ray.
     */
    private Vector3 rayPoint = new Vector3();

    public SelectingPointScreen(GameController game, String vertexShader, String fragmentShader) {
        // false and MODE_3D are fixed; only the shaders vary between constructors.
        super(game, false, ChunksRenderer.MODE_3D, vertexShader, fragmentShader);
    }

    public SelectingPointScreen(GameController game) {
        this(game, AssetManager2.getInstance().getSceneVertexShader(), AssetManager2.getInstance().getSceneFragmentShader());
    }

    public SelectingPointScreen(GameController game, Array<Vector3> points) {
        this(game);

        this.selectionPoints.addAll(points);
        computeSelectedBlocks();
        // Runs after selectionPoints is filled. The view is refreshed only when there are points.
        updateCenter(points);
        if (selectionPoints.size > 0) {
            rebuildBoxes();
        }
        game.showMessageFor(AssetManager2.getInstance().getString("taptoselect"), 123532);
        game.showMessageFor(AssetManager2.getInstance().getString("longhold"), 5122);
    }

    @Override
    protected RenderOverlay createView() {
        return new SelectingPointOverlay();
    }

    @Override
    protected CameraController createInputHandler() {
        return new PointCameraController(camera, this);
    }

    @Override
    protected ChunkFactory createInputListener() {
        return this;
    }

    @Override
    public void advance() {
        final Array<Vector3> points = selectionPoints;
        // With no points the screen stays put and the tap hint is shown again.
        if (points.size > 0) {
            game.setCurrentScreen(new SelectingAreaScreen(game, points));
        } else {
            game.showMessageFor(AssetManager2.getInstance().getString("taptoselect"), 123532);
        }
    }

    @Override
    public void onTapAt(float screenX, float screenY) {
        final Ray ray = camera.getPickRay(screenX, screenY);
        Vector3 collisionBlock = new Vector3();

        // Starts where the pick ray crosses y 0. Example: origin y 400 and direction y -0.5 give
        // scale 800.
        rayPoint.set(ray.direction).scl((-ray.origin.y / ray.direction.y)).add(ray.origin);

        float t = 1;

        // Steps one unit up per pass, once per whole unit of origin height; t = 1 puts the next
        // sample at y 1. Each blocked sample overwrites collisionBlock, so the last one found is
        // kept.
        for (int i = 0; i < ray.origin.y; i++) {
            if (isBlocked(rayPoint.x, rayPoint.y, rayPoint.z)) {
                collisionBlock.set(rayPoint);
            }
            rayPoint.set(ray.direction).scl((-ray.origin.y + t) / ray.direction.y).add(ray.origin);
            t++;
        }

        // Recasts the ray to the kept height. With collisionBlock still at y 0 this gives the
        // ground crossing again.
        t = ((-ray.origin.y + collisionBlock.y) / ray.direction.y);
        collisionBlock.set(ray.direction).scl(t).add(ray.origin);

        // Snap the hit point to the block grid.
        collisionBlock.x = NumberTool.roundToBlockAway(collisionBlock.x);
        collisionBlock.y = NumberTool.floorToBlock(collisionBlock.y);
        collisionBlock.z = NumberTool.roundToBlockAway(collisionBlock.z);
        // collisionBlock is created on each tap, so stored points never share a vector.
        selectionPoints.add(collisionBlock);
        computeSelectedBlocks();
        rebuildBoxes();
    }

    private boolean isBlocked(float x, float y, float z) {
        return false;
    }

    @Override
    public void removeLast() {
        final Array<Vector3> points = selectionPoints;
        if (points.size > 0) {
            // Pops the newest point and recomputes. An empty list is left alone.
            points.pop();
            computeSelectedBlocks();
            rebuildBoxes();
        }
    }

    @Override
    public void openReview() {
        // Passes the current points, which may be empty.
        game.setCurrentScreen(new Selecting3DScreen(game, selectionPoints));
    }
}
