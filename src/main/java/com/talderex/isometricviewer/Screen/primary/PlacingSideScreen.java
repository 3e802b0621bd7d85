/*
 * Shows the building from the side. It keeps Placing2DScreen's listener wiring and its raise,
 * lower and rotate handling. It turns off adjustRadius and scroll handling, sets the camera at a
 * fixed side position in initScreen and uses its own overlay. Save and cancel go straight to the
 * game.
 */
package com.talderex.isometricviewer.Screen.primary;

import com.badlogic.gdx.math.Vector3;
import com.talderex.isometricviewer.GameController;
import com.talderex.isometricviewer.Screen.WorldScreen;
import com.talderex.isometricviewer.View.overlay.PlacingSideOverlay;
import com.talderex.isometricviewer.View.overlay.RenderOverlay;
import com.talderex.isometricviewer.camera.CameraController;
import com.talderex.isometricviewer.input.camera.PlacingCameraController;
import com.talderex.isometricviewer.input.listener.PlacingSideListener;

public class PlacingSideScreen extends Placing2DScreen implements PlacingSideListener {

    public PlacingSideScreen(GameController game, String buildingPath, String buildingName, int bottomY, int topY, int sizeX, int sizeZ, int maxDepth) {
        // The parent constructor calls adjustRadius, which resolves to the empty override below,
        // so construction leaves the radius alone.
        super(game, buildingPath, buildingName, bottomY, topY, sizeX, sizeZ, maxDepth);
    }

    @Override
    protected void adjustRadius() {
        //nothing
    }

    @Override
    protected CameraController createInputHandler() {
        // Anonymous subclass whose handleScroll does no scroll work and returns false.
        return new PlacingCameraController(this, this, camera, buildCamera, fillViewport, center){
            @Override
            protected boolean handleScroll(float amountY, float amountX) {
                return false;
            }
        };
    }

    @Override
    protected RenderOverlay createView() {
        return new PlacingSideOverlay();
    }

    @Override
    protected void initScreen() {
        buildCamera.direction.set(WorldScreen.DEFAULT_DIRECTION);
        buildCamera.up.set(WorldScreen.DEFAULT_UP);
        buildCamera.rotateAround(center, Vector3.Y, rotation);
        // The camera is placed directly rather than pitched and raised as in Placing2DScreen. Y is
        // half the stacked layer height: heightLevels 8 gives 8 × 32 / 2 = 128. Z is fixed at 300.
        camera.position.x = center.x;
        camera.position.y = heightLevels * 32f / 2f;
        camera.position.z = 300f;
        // Both cameras are updated: camera was moved just above and buildCamera was turned before
        // it.
        camera.update();
        buildCamera.update();
    }

    @Override
    public void onSave() {
        // Saving is delegated entirely to GameController.saveWorld.
        game.saveWorld();
    }

    @Override
    public void cancel() {
        // Cancel calls game.exit directly rather than switching screen.
        game.exit();
    }

    /**
     * Reports the back key with true, the opposite of Placing2DScreen's back key.
     */
    @Override
    public void onBackKey() {
        game.backKeyPressed(true);
    }
}
