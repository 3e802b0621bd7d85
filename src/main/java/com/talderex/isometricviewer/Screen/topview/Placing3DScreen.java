/*
 * Top-down placing screen: the camera looks straight down from a fixed height, and the building's
 * selection box is kept at ground level, y 0 to 1. The second constructor adds a starting offset
 * and rotation and moves the spawn to that offset. initScreen orients buildCamera straight down
 * and turns it about center by rotation. advance and switchToFlatMode open the next screen and
 * pass along the current offsets and rotation, while onRotate turns the placement by a quarter
 * step.
 */
package com.talderex.isometricviewer.Screen.topview;

import android.util.Log;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.math.Vector3;
import com.talderex.isometricviewer.GameController;
import com.talderex.isometricviewer.Screen.PlacingScreen;
import com.talderex.isometricviewer.Screen.primary.Placing2DScreen;
import com.talderex.isometricviewer.Screen.primary.PlacingAreaScreen;
import com.talderex.isometricviewer.View.ChunksRenderer;
import com.talderex.isometricviewer.View.overlay.PlacingView;
import com.talderex.isometricviewer.View.overlay.RenderOverlay;
import com.talderex.isometricviewer.camera.CameraController;
import com.talderex.isometricviewer.camera.PlacingInput;
import com.talderex.isometricviewer.input.listener.ChunkFactory;
import com.talderex.isometricviewer.input.listener.PlacingListener;
import com.talderex.isometricviewer.util.AssetManager2;

public class Placing3DScreen extends PlacingScreen
        implements PlacingListener, CameraController.BackKeyListener {

    /**
     * Fixed camera y used by resetCamera in place of the spawn's height.
     */
    private static final float CAMERA_HEIGHT = 2544;

    public Placing3DScreen(GameController game, String buildingPath, String buildingName,
                           int bottomY, int topY, int sizeX, int sizeZ, int maxDepth) {
        // Top shaders are given for both shader pairs, and chunks are drawn in
        // ChunksRenderer.MODE_2D.
        super(game, ChunksRenderer.MODE_2D, AssetManager2.getInstance().getTopVertexShader(), AssetManager2.getInstance().getTopFragmentShader(), AssetManager2.getInstance().getTopVertexShader(), AssetManager2.getInstance().getTopFragmentShader(), buildingPath, buildingName, bottomY, topY, sizeX, sizeZ, maxDepth);
        // Selection starts at ground level

        selectionBounds.set(new Vector3(selectionBounds.min.x, 0, selectionBounds.min.z), new Vector3(selectionBounds.max.x, 1, selectionBounds.max.z));

        // Height 1 matches the 0..1 y range just set. buildSelectionBox must run after it.
        heightLevels = 1;
        buildSelectionBox();

        // Wider chunk radius than the default of 15, since the top view shows a larger area.
        this.maxRadius = 25;
    }

    /** Starts at the given position and rotation. */
    public Placing3DScreen(GameController game, String buildingPath, String buildingName,
                           int bottomY, int topY, int sizeX, int sizeZ, int maxDepth, float offsetX, float offsetZ, float rotation) {
        this(game, buildingPath, buildingName, bottomY, topY, sizeX, sizeZ, maxDepth);

        // These values replace those set by the delegated constructor, and advance and
        // switchToFlatMode pass them on.
        this.offsetX = offsetX;
        this.offsetZ = offsetZ;
        this.rotation = rotation;

        // Applied only after the fields are assigned, so the given offsets take effect.
        moveSpawn(offsetX, offsetZ);

        Log.d("===Placing3DScreen===", "offsetX: " + offsetX + " offsetZ: " + offsetZ + " rotation: " + rotation);
    }

    @Override
    protected CameraController createInputHandler() {
        // The screen is given twice, once per listener role PlacingInput expects.
        return new PlacingInput(this, this, camera);
    }

    @Override
    protected RenderOverlay createView() {
        return new PlacingView();
    }

    @Override
    protected ChunkFactory createInputListener() {
        return this;
    }

    @Override
    protected void initScreen() {
        // Direction and up are reset first so the rotations don't build on the previous
        // orientation. -90 degrees about X looks straight down. The camera then turns about
        // center by rotation degrees.
        buildCamera.direction.set(0, 0, -1);
        buildCamera.up.set(0, 1,0);

        buildCamera.rotate(Vector3.X, -90);

        buildCamera.rotateAround(center, Vector3.Y, rotation);
        buildCamera.update();
    }

    @Override
    public void advance() {
        // The area screen receives the same building data together with the current offsets and
        // rotation.
        game.setCurrentScreen(new PlacingAreaScreen(game, buildingDirectory, buildingName, bottomY, topY, sizeX, sizeZ, maxDepth, offsetX, offsetZ, rotation));
    }

    @Override
    public void onSnapToGrid() {
    }
    @Override
    public void switchToFlatMode() {
        // The placing2d flag is set false and flushed to storage before the screen changes.
        Preferences prefs = Gdx.app.getPreferences("dimensionPrefs");

        prefs.putBoolean("placing2d", false);
        prefs.flush();

        game.setCurrentScreen(new Placing2DScreen(game, buildingDirectory, buildingName, bottomY, topY, sizeX, sizeZ, maxDepth, offsetX, offsetZ, rotation));
    }
    @Override
    public void onRotate() {
        rotateQuarter();
    }

    @Override
    public void onBackKey() {
        // false is passed as the back-key argument.
        game.backKeyPressed(false);
    }

    /**
     * Rotating by -90 about X turns direction (0,0,-1) into (0,-1,0), straight down, and up
     * (0,1,0) into (0,0,-1), so the top of the screen faces -Z.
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
