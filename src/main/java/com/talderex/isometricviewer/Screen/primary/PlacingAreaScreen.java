/*
 * Places a building over an area view. The constructor moves the spawn away from center by the
 * passed offsets. initScreen scrolls the camera by a size-based amount, then orients buildCamera
 * by rotation around center. An AreaCameraController drives camera and buildCamera starting from
 * spawnPosition. Raise and lower presses go through PlacingScreen, and the lowerLevel and
 * raiseLevel overrides shift spawn and both cameras by 16 units per level change. The back key
 * leaves for Placing3DScreen with the same size, depth, offsets and rotation.
 */
package com.talderex.isometricviewer.Screen.primary;

import com.badlogic.gdx.math.Vector3;
import com.talderex.isometricviewer.GameController;
import com.talderex.isometricviewer.Screen.PlacingScreen;
import com.talderex.isometricviewer.Screen.WorldScreen;
import com.talderex.isometricviewer.Screen.topview.Placing3DScreen;
import com.talderex.isometricviewer.View.ChunksRenderer;
import com.talderex.isometricviewer.View.overlay.PlacingAreaOverlay;
import com.talderex.isometricviewer.View.overlay.RenderOverlay;
import com.talderex.isometricviewer.input.camera.AreaCameraController;
import com.talderex.isometricviewer.camera.CameraController;
import com.talderex.isometricviewer.input.listener.ChunkFactory;
import com.talderex.isometricviewer.input.listener.PlacingAreaListener;
import com.talderex.isometricviewer.util.AssetManager2;

public class PlacingAreaScreen extends PlacingScreen implements PlacingAreaListener, CameraController.BackKeyListener {

    /**
     * There is no shorter constructor, so offsets and rotation are always supplied by the caller.
     * Both shader pairs are the scene shaders.
     */
    public PlacingAreaScreen(GameController game, String buildingPath, String buildingName, int bottomY, int topY, int sizeX, int sizeZ, int maxDepth, float offsetX, float offsetZ, float rotation) {
        super(game, ChunksRenderer.MODE_3D, AssetManager2.getInstance().getSceneVertexShader(), AssetManager2.getInstance().getSceneFragmentShader(), AssetManager2.getInstance().getSceneVertexShader(), AssetManager2.getInstance().getSceneFragmentShader(), buildingPath, buildingName, bottomY, topY, sizeX, sizeZ, maxDepth);

        this.offsetX = offsetX;
        this.offsetZ = offsetZ;
        this.rotation = rotation;

        // Spawn is offset from the centre by offsetX on X and offsetZ on Z, keeping the Y from the
        // base constructor. The fields must be assigned first. Example: centre (100, y, 80),
        // offsetX 32, offsetZ 16 gives spawn (68, y, 64).
        spawnPosition = new Vector3(center.x - offsetX, spawnPosition.y, center.z - offsetZ);
        adjustRadius();
    }

    /**
     * Snapping is switched off on this screen, so offsets stay as given.
     */
    @Override
    public void onSnapToGrid() {
        // nothing
    }

    @Override
    public void advance() {
        super.advance();
    }

    @Override
    protected CameraController createInputHandler() {
        // Receives both cameras and the spawn placed in the constructor.
        return new AreaCameraController(camera, buildCamera, spawnPosition, this);
    }

    @Override
    protected ChunkFactory createInputListener() {
        return this;
    }

    @Override
    protected RenderOverlay createView() {
        return new PlacingAreaOverlay();
    }

    @Override
    protected void initScreen() {
        // The scroll is applied before buildCamera is reset and rotated. clampScroll acts only
        // through inputHandler and does nothing when it is null.
        clampScroll();

        buildCamera.direction.set(WorldScreen.DEFAULT_DIRECTION);
        buildCamera.up.set(WorldScreen.DEFAULT_UP);
        buildCamera.rotateAround(center, Vector3.Y, rotation);
        buildCamera.update();
    }

    private void clampScroll() {
        // The larger footprint side, negated. Example: sizeX 3 and sizeZ 5 give -5, so
        // scrollableSize is -2560.
        int max = sizeX > sizeZ ? -sizeX : -sizeZ;
        float scrollableSize = max * 512;
        // Multiplication binds first, so this is bottomY minus topY × 32.
        float viewedSize = bottomY - topY * 32;
        // Keeps the smaller of the two. Example: bottomY 64 and topY 4 give viewedSize -64, so
        // valueHit is -1536 and the camera moves by -960.
        float valueHit = scrollableSize < viewedSize ? scrollableSize : viewedSize;

        if (inputHandler != null) {
            inputHandler.moveCamera(valueHit / 1.6f, false);
        }
    }

    @Override
    public void onLowerPressed(int level) {
        startLowering(level);
    }

    @Override
    public void onRaisePressed(int level) {
        startRaising(level);
    }

    @Override
    protected boolean lowerLevel() {
        boolean result = super.lowerLevel();

        // The cameras move only when the superclass reports a level change. Spawn, camera and
        // buildCamera shift by the same 16 units so they stay in step.
        if (result) {
            spawnPosition.y -= 16f;
            camera.position.y -= 16f;
            buildCamera.position.y -= 16f;
        }
        return result;
    }

    @Override
    protected boolean raiseLevel() {
        // Mirrors lowerLevel: a successful raise lifts spawn and both cameras by 16 units
        // together.
        boolean result = super.raiseLevel();

        if (result) {
            spawnPosition.y += 16f;
            camera.position.y += 16f;
            buildCamera.position.y += 16f;
        }

        return result;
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
        // Goes back to Placing3DScreen with the current offsets and rotation instead of calling
        // game.backKeyPressed as Placing2DScreen does.
        game.setCurrentScreen(new Placing3DScreen(game, buildingDirectory, buildingName, bottomY, topY, sizeX, sizeZ, maxDepth, offsetX, offsetZ, rotation));
    }

}
