/*
 * Places a building in a tilted top-down view. initScreen resets buildCamera to the world default
 * direction, turns it by the stored rotation around center, tilts it down 60 degrees and lifts it
 * to MAX_HEIGHT. The screen is its own chunk input listener, and a PlacingCameraController carries
 * camera input. Raise, lower, rotate, snap and back-key callbacks land here, and each hands off to
 * PlacingScreen or the game. switchDimension records a preference and passes offsetX, offsetZ and
 * rotation to a new Placing3DScreen, so the placement carries over between the two views.
 */
package com.talderex.isometricviewer.Screen.primary;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.math.Vector3;
import com.talderex.isometricviewer.GameController;
import com.talderex.isometricviewer.Screen.PlacingScreen;
import com.talderex.isometricviewer.Screen.WorldScreen;
import com.talderex.isometricviewer.Screen.topview.Placing3DScreen;
import com.talderex.isometricviewer.View.ChunksRenderer;
import com.talderex.isometricviewer.View.overlay.Placing2DOverlay;
import com.talderex.isometricviewer.View.overlay.RenderOverlay;
import com.talderex.isometricviewer.camera.CameraController;
import com.talderex.isometricviewer.input.camera.PlacingCameraController;
import com.talderex.isometricviewer.input.listener.ChunkFactory;
import com.talderex.isometricviewer.input.listener.Placing2DListener;
import com.talderex.isometricviewer.util.AssetManager2;

public class Placing2DScreen extends PlacingScreen implements Placing2DListener, CameraController.BackKeyListener {

    /**
     * Amount passed to inputHandler.moveVertical when initScreen places the build camera.
     */
    public static final float MAX_HEIGHT = 3000f;

    /**
     * Render mode is MODE_3D, and both shader pairs passed up are the scene shaders from
     * AssetManager2. adjustRadius runs after the superclass constructor returns; in
     * PlacingSideScreen it resolves to an empty override.
     */
    public Placing2DScreen(GameController game, String buildingPath, String buildingName, int bottomY, int topY, int sizeX, int sizeZ, int maxDepth) {
        super(game, ChunksRenderer.MODE_3D, AssetManager2.getInstance().getSceneVertexShader(), AssetManager2.getInstance().getSceneFragmentShader(), AssetManager2.getInstance().getSceneVertexShader(), AssetManager2.getInstance().getSceneFragmentShader(), buildingPath, buildingName, bottomY, topY, sizeX, sizeZ, maxDepth);
        adjustRadius();
    }

    public Placing2DScreen(GameController game, String buildingPath, String buildingName, int bottomY, int topY, int sizeX, int sizeZ, int maxDepth, float offsetX, float offsetZ, float rotation) {
        // The delegated constructor calls adjustRadius before offsetX, offsetZ and rotation are
        // set here.
        this(game, buildingPath, buildingName, bottomY, topY, sizeX, sizeZ, maxDepth);
        this.offsetX = offsetX;
        this.offsetZ = offsetZ;
        this.rotation = rotation;

        // Called after the fields are assigned, so the spawn follows the passed position.
        moveSpawn(offsetX, offsetZ);
    }

    @Override
    public void onSnapToGrid() {
        // Snaps to a multiple of 32. Math.round rounds halves up: offset 47 gives 32, and offset 48
        // (1.5 × 32) gives 64.
        offsetX = Math.round(offsetX / 32) * 32;
        offsetZ = Math.round(offsetZ / 32) * 32;
    }

    /**
     * Adds nothing to PlacingScreen.advance.
     */
    @Override
    public void advance() {
        super.advance();
    }

    @Override
    protected CameraController createInputHandler() {
        // The screen is passed twice, as two of the controller's listeners, together with both
        // cameras, the viewport and center.
        return new PlacingCameraController(this, this, camera, buildCamera, fillViewport, center);
    }

    @Override
    protected ChunkFactory createInputListener() {
        // The screen itself receives chunk input through the Placing2DListener callbacks below.
        return this;
    }

    @Override
    protected RenderOverlay createView() {
        return new Placing2DOverlay();
    }

    @Override
    protected void initScreen() {
        // Starts from the default direction and up vectors each time, so the rotation turns a
        // known orientation rather than stacking on an earlier one.
        buildCamera.direction.set(WorldScreen.DEFAULT_DIRECTION);
        buildCamera.up.set(WorldScreen.DEFAULT_UP);
        buildCamera.rotateAround(center, Vector3.Y, rotation);
        // Pitch and height are applied after the reset and rotation. buildCamera.update comes last
        // so it picks up all three.
        inputHandler.pitch(-60);
        inputHandler.moveVertical(MAX_HEIGHT);
        buildCamera.update();
    }

    @Override
    public void onLowerPressed(int level) {
        // The level goes straight to PlacingScreen to start lowering; onLowerReleased stops it.
        startLowering(level);
    }

    @Override
    public void onRaisePressed(int level) {
        startRaising(level);
    }

    @Override
    public void switchDimension() {
        // Stores placing2d as true in dimensionPrefs and flushes it before the screen switch.
        Preferences prefs = Gdx.app.getPreferences("dimensionPrefs");
        prefs.putBoolean("placing2d", true);
        prefs.flush();
        game.setCurrentScreen(new Placing3DScreen(game, buildingDirectory, buildingName, bottomY, topY, sizeX, sizeZ, maxDepth, offsetX, offsetZ, rotation));
    }

    @Override
    public void onRotate() {
        // The quarter turn itself is done by PlacingScreen.rotateQuarter.
        rotateQuarter();
    }

    @Override
    public void onLowerReleased() {
        stopLowering();
    }

    @Override
    public void onRaiseReleased() {
        stopRaising();
    }

    @Override
    public void onBackKey() {
        // The back key is reported with false; it does not change screen.
        game.backKeyPressed(false);
    }

}
