/*
 * Top-down selecting screen: a tap is cast onto the ground plane y = 0, rounded to a block corner
 * and appended to the selection points. Each change to the points recomputes the selected blocks
 * and rebuilds the box mesh; removeLast undoes the latest tap the same way. advance moves on only
 * when at least one point exists and otherwise shows the tap hint again. switchToFlatMode hands
 * the points to the flat point screen.
 */
package com.talderex.isometricviewer.Screen.topview;

import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Plane;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.Ray;
import com.badlogic.gdx.utils.Array;
import com.talderex.isometricviewer.GameController;
import com.talderex.isometricviewer.NumberTool;
import com.talderex.isometricviewer.Screen.SelectingScreen;
import com.talderex.isometricviewer.Screen.primary.SelectingAreaScreen;
import com.talderex.isometricviewer.Screen.primary.SelectingPointScreen;
import com.talderex.isometricviewer.View.ChunksRenderer;
import com.talderex.isometricviewer.View.overlay.RenderOverlay;
import com.talderex.isometricviewer.View.overlay.SelectingView;
import com.talderex.isometricviewer.input.SelectionListener;
import com.talderex.isometricviewer.camera.CameraController;
import com.talderex.isometricviewer.camera.SelectingInput;
import com.talderex.isometricviewer.input.listener.ChunkFactory;
import com.talderex.isometricviewer.input.listener.SelectingListener;
import com.talderex.isometricviewer.util.AssetManager2;

public class Selecting3DScreen extends SelectingScreen implements SelectingListener, SelectionListener {

    private static final float CAMERA_HEIGHT = 2544;

    /**
     * Set in the constructor to normal (0,1,0) with distance 0, which is the plane y = 0.
     */
    private Plane groundPlane = new Plane();
    /**
     * Reused for every tap to hold the ray's ground hit.
     */
    private Vector3 hitPoint = new Vector3();

    public Selecting3DScreen(GameController game) {
        super(game, true, ChunksRenderer.MODE_2D, AssetManager2.getInstance().getTopVertexShader(), AssetManager2.getInstance().getTopFragmentShader());
        groundPlane.set(0,1,0, 0);

        game.showMessageFor(AssetManager2.getInstance().getString("taptoselect"), 123532);
        game.showMessageFor(AssetManager2.getInstance().getString("longhold"), 5122);

        // Wider chunk radius than the default of 15 for the top view.
        maxRadius = 25;
    }

    /** Starts with already added selection points. */
    public Selecting3DScreen(GameController game, Array<Vector3> selection) {
        this(game);

        // Flatten the points to ground level
        for (Vector3 p : selection) p.y = 0;

        // The same Vector3 objects are added, so the caller's points are flattened in place and
        // shared.
        this.selectionPoints.addAll(selection);

        computeSelectedBlocks();

        updateCenter(selection);

        // Boxes are only rebuilt when there is something to draw.
        if (this.selectionPoints.size > 0) rebuildBoxes();
    }

    @Override
    protected CameraController createInputHandler() {
        return new SelectingInput(camera, this);
    }

    @Override
    protected RenderOverlay createView() {
        return new SelectingView();
    }

    @Override
    protected ChunkFactory createInputListener() {
        return this;
    }

    @Override
    protected void rebuildBoxes() {
        float[] geometry = buildVertexArray();
        // The selected blocks are meshed together with the vertex array from buildVertexArray.
        boxRenderer.buildMesh(selectedBlocks, geometry, -32, -32);
    }

    @Override
    public void advance() {
        if (selectionPoints.size > 0) {
            // At least one point is needed before moving on to the area screen.
            game.setCurrentScreen(new SelectingAreaScreen(game, selectionPoints));
        } else {
            game.showMessageFor(AssetManager2.getInstance().getString("taptoselect"), 123532);
        }
    }

    @Override
    public void onTapAt(float x, float y) {
        // Each tap creates a new corner because selectionPoints stores the object itself.
        Vector3 corner = new Vector3();

        // Hit ground plane to get position
        Ray ray = camera.getPickRay(x, y);
        Intersector.intersectRayPlane(ray, groundPlane, hitPoint);

        // y is forced to 0 so every corner lies on the ground, the same as the flattened starting
        // points.
        corner.x = NumberTool.roundToBlockAway(hitPoint.x);
        corner.y = 0;
        corner.z = NumberTool.roundToBlockAway(hitPoint.z);

        // Reform selection
        this.selectionPoints.add(corner);
        computeSelectedBlocks();

        rebuildBoxes();
    }

    @Override
    public void switchToFlatMode() {
        game.setCurrentScreen(new SelectingPointScreen(game, this.selectionPoints));
    }

    @Override
    public void removeLast() {
        // With no points this does nothing, so extra undo taps are harmless.
        if (selectionPoints.size > 0) {
            selectionPoints.pop();
            computeSelectedBlocks();

            rebuildBoxes();
        }
    }

    /**
     * Same straight-down view as the placing screen: spawn x and z at CAMERA_HEIGHT, turned -90
     * degrees about X.
     */
    @Override
    public void resetCamera() {
        camera.position.set(spawnPosition);
        camera.position.y = CAMERA_HEIGHT;

        camera.direction.set(0,0,-1);
        camera.up.set(0, 1, 0);

        camera.rotate(Vector3.X, -90);

        camera.update();
    }
}
