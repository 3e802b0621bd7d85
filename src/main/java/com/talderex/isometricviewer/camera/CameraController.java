/*
 * Drives a libGDX PerspectiveCamera from keys, drags and zoom helpers. Key presses only set
 * movement flags and starting speeds. update must run once per frame: it decays pan inertia, ramps
 * the speeds toward their caps, moves the camera for each active flag and ends with camera.update.
 * Drags change yaw and pitch at once but show only after the next update. The helpers write into
 * one static scratch vector shared by all instances, so the next helper call overwrites any vector
 * one of them returned.
 */
package com.talderex.isometricviewer.camera;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.talderex.isometricviewer.DebugLogBuilder;
import com.talderex.isometricviewer.NumberTool;

public class CameraController extends InputAdapter implements GestureDetector.GestureListener {

    /**
     * moveCamera with constrain keeps position.y strictly inside this range, snapping it to
     * MAX_HEIGHT - 1 or MIN_HEIGHT + 1 when it reaches a bound.
     */
    protected static final float MAX_HEIGHT = 16800f;
    protected static final float MIN_HEIGHT = 128f;
    private static final float MOVE_ACCEL = 25f;
    private static final float MAX_MOVE_SPEED = 2000f;
    private static final float MIN_MOVE_SPEED = 140f;
    /**
     * update uses rotateSpeed as the per-frame vertical step for up and down movement, and
     * ROTATE_ACCEL raises it by 1 per call up to this cap.
     */
    private static final float MAX_ROTATE_SPEED = 35f;
    private static final float MIN_ROTATE_SPEED = 2f;
    private static final float ROTATE_ACCEL = 1f;
    protected static float MOVE_SCALE;
    /**
     * Converts drag pixels to degrees: an 8-pixel drag turns the camera by 2 degrees.
     */
    protected static final float DRAG_SCALE = 0.25f;

    protected static final Vector3 tmpVector = new Vector3();

    protected PerspectiveCamera camera;

    protected BackKeyListener backKeyListener;
    private boolean movingLeft = false;
    private boolean movingUp = false;
    private boolean movingDown = false;
    protected boolean inertiaEnabled = false;
    private final Vector3 translation = new Vector3();

    private boolean movingRight = false,movingBackward=false,movingForward=false;
    /**
     * applyInertia uses panVelocityX and panVelocityY. pinchDistance keeps the last pinch offset
     * so handlePinch can zoom by the change since its previous call.
     */
    protected float panVelocityX,panVelocityY,pinchDistance;
    private float moveSpeed;
    private float rotateSpeed;

    public CameraController(PerspectiveCamera camera) {
        this.camera = camera;
        Gdx.input.setCatchBackKey(false);
    }

    /**
     * The back key is caught only when a listener exists, so without one the platform keeps its
     * default back handling.
     */
    public CameraController(PerspectiveCamera camera, BackKeyListener backKeyListener) {
        this.camera = camera;
        if (backKeyListener != null) {
            this.backKeyListener = backKeyListener;
            Gdx.input.setCatchBackKey(true);
        } else {
            Gdx.input.setCatchBackKey(false);
        }
    }

    /**
     * Toggles one horizontal flag per key; traced through the helpers, W moves along the view, S
     * against it, A to its left and D to its right. A key whose flag is off starts it only when no
     * other horizontal flag is set; otherwise it stops the other three and stays off, so a second
     * press is needed. A key whose flag is on stops it. The argument 2 selects the fast starting
     * speed.
     */
    private void handleKey(int keycode) {

        if (keycode == Input.Keys.W){
            if (!movingRight) {
                if (!movingLeft && !movingForward && !movingBackward) {
                    startMovingRight(2);
                }else {
                    stopMovingLeft();
                    stopMovingForward();
                    stopMovingBackward();
                }
            } else {
                stopMovingRight();
            }
        }
        else if (keycode == Input.Keys.A){
            if (!movingBackward) {
                if (!movingLeft && !movingForward && !movingRight) {
                    startMovingBackward(2);
                }else {
                    stopMovingForward();
                    stopMovingLeft();
                    stopMovingRight();
                }
            } else {
                stopMovingBackward();
            }
        }
        else if (keycode == Input.Keys.S){
            if (!movingLeft) {
                if (!movingBackward && !movingForward && !movingRight) {
                    startMovingLeft(2);
                }else {
                    stopMovingForward();
                    stopMovingBackward();
                    stopMovingRight();
                }
            } else {
                stopMovingLeft();
            }
        }
        else if (keycode == Input.Keys.D){
            if (!movingForward) {
                if (!movingLeft && !movingBackward && !movingRight) {
                    startMovingForward(2);
                }else {
                    stopMovingBackward();
                    stopMovingLeft();
                    stopMovingRight();
                }
            } else {
                stopMovingForward();
            }
        }

    }

    /**
     * Any value of 2 or more sets 70, already above MAX_ROTATE_SPEED, so update adds nothing.
     * Smaller values set 2, which update raises by 1 per call until it reaches 35 after 33 calls.
     */
    private void setRotateSpeed(int keycode) {
        if (keycode >= 2)
            this.rotateSpeed = 70f;
        else
            this.rotateSpeed = MIN_ROTATE_SPEED;
    }

    /**
     * Any value of 2 or more sets 4000, above MAX_MOVE_SPEED, so update adds nothing. Smaller
     * values set 140, which rises by 25 per call and stops at 2015 after 75 calls.
     */
    private void setMoveSpeed(int keycode) {
        if (keycode >= 2)
            this.moveSpeed = 4000f;
        else
            this.moveSpeed = MIN_MOVE_SPEED;
    }

    /**
     * Converts atan2 of up.x and up.y from radians to degrees and subtracts it from 180; an
     * upright camera with up (0,1,0) gives 180.
     */
    protected float getYaw(PerspectiveCamera camera) {
        return 180f - (float) Math.atan2(camera.up.x, camera.up.y) * 57.295776f;
    }

    /**
     * d × Y is (-dz, 0, dx); adding its z to x and subtracting its x from z moves the camera along
     * the normalized horizontal view direction, scaled by -moveSpeed*deltaTime. Example: facing
     * (0,0,-1) at speed 140 and delta 0.1, z grows by 14, so the camera backs away. The returned
     * vector is the perpendicular, not the applied offset.
     */
    protected Vector3 strafeLeft(float deltaTime) {
        tmpVector.set(camera.direction).crs(Vector3.Y).nor().scl(-moveSpeed * deltaTime);
        camera.position.x += tmpVector.z;
        camera.position.z -= tmpVector.x;
        return tmpVector;
    }

    public void stopMovingDown() {
        movingDown = false;
    }

    /**
     * Moves along the camera's right axis (direction × up) by -panX, including any vertical part.
     * It then moves along up by panY using only x and z, so a camera with up (0,1,0) gets no
     * motion from panY.
     */
    protected void panCamera(float panX, float panY) {
        tmpVector.set(camera.direction).crs(camera.up).nor().scl(-panX);
        camera.position.add(tmpVector);
        tmpVector.set(camera.up).nor().scl(panY);
        camera.position.x += tmpVector.x;
        camera.position.z += tmpVector.z;
    }

    public void startMovingDown(int keycode) {
        setRotateSpeed(keycode);
        movingDown = true;
    }

    protected void yawCamera(PerspectiveCamera camera, float amount) {
        yawAround(camera, camera.position, amount);
    }

    protected void yawAround(PerspectiveCamera camera, Vector3 around, float amount) {
        camera.rotateAround(around, Vector3.Y, amount);
    }


    /**
     * distance is the current offset from the gesture's start distance, and pinchDistance is the
     * offset seen on the last call. Each call zooms by the increment divided by the shorter screen
     * side. Example: 1920x1080, previous offset 100, now 154, gives zoomBy(0.05). touchDown resets
     * pinchDistance to 0 for each new gesture.
     */
    protected void handlePinch(Vector2 initialFirstPointer, Vector2 initialSecondPointer, Vector2 firstPointer, Vector2 secondPointer) {
        float initialDistance = initialFirstPointer.dst(initialSecondPointer);
        float distance = firstPointer.dst(secondPointer) - initialDistance;
        float zoom = pinchDistance;
        pinchDistance = distance;
        float screenWidth = Gdx.graphics.getWidth();
        float screenScale = screenWidth > Gdx.graphics.getHeight() ? Gdx.graphics.getHeight() : screenWidth;
        float scale = (distance - zoom) / screenScale;
        zoomBy(scale, true);
    }

    protected boolean zoomBy(float amount, boolean constrain) {
        return moveCamera(MOVE_SCALE * amount, constrain);
    }

    protected Vector3 strafeRight(float deltaTime) {
        tmpVector.set(camera.direction).crs(Vector3.Y).nor().scl(moveSpeed * deltaTime);
        camera.position.x += tmpVector.z;
        camera.position.z -= tmpVector.x;
        return tmpVector;
    }

    public void stopMovingUp() {
        movingUp = false;
    }

    public void startMovingUp(int keycode) {
        setRotateSpeed(keycode);
        movingUp = true;
    }



    protected void pitchCamera(PerspectiveCamera camera, float amount) {
        pitchAround(camera, camera.position, amount);
    }

    protected void pitchAround(PerspectiveCamera camera, Vector3 around, float amount) {
        // amount/360 is added to direction.y as an estimate of the new pitch. Example: y=0.95 and
        // amount=20 give 1.0056, so there is no rotation and y is pinned to 1, then the direction
        // is scaled back to unit length.
        float newPitch = camera.direction.y + amount / 360f;
        if (newPitch > -1 && newPitch < 1) {
            tmpVector.set(camera.direction).crs(camera.up).nor();
            camera.rotateAround(around, tmpVector, amount);
        } else {
            if (camera.direction.y < 0)
                camera.direction.y = -1f;
            else
                camera.direction.y = 1f;
            camera.direction.nor();
        }
    }

    /**
     * Translates along the full 3D view direction, so height changes when the camera looks up or
     * down. Example: with constrain, y 16900 becomes 16799 and y 100 becomes 129. Returns true in
     * every case.
     */
    public boolean moveCamera(float amount, boolean constrain) {
        camera.translate(translation.set(camera.direction).scl(amount));
        if (constrain) {
            if (camera.position.y >= MAX_HEIGHT) camera.position.y = MAX_HEIGHT - 1;
            if (camera.position.y <= MIN_HEIGHT) camera.position.y = MIN_HEIGHT + 1;
        }
        return true;
    }

    protected Vector3 moveBackward(float deltaTime) {
        tmpVector.set(camera.direction).crs(camera.up).nor().scl(-moveSpeed * deltaTime);
        camera.position.x += tmpVector.x;
        camera.position.z += tmpVector.z;
        return tmpVector;
    }

    public void stopMovingLeft() {
        movingLeft = false;
    }

    public void startMovingLeft(int keycode) {
        setMoveSpeed(keycode);
        movingLeft = true;
    }



    protected Vector3 moveForward(float deltaTime) {
        tmpVector.set(camera.direction).crs(camera.up).nor().scl(moveSpeed * deltaTime);
        camera.position.x += tmpVector.x;
        camera.position.z += tmpVector.z;
        return tmpVector;
    }

    public void stopMovingRight() {
        movingRight = false;
    }

    public void startMovingRight(int keycode) {
        setMoveSpeed(keycode);
        movingRight = true;
    }

    public void stopMovingBackward() {
        movingBackward = false;
    }

    public void moveVertical(float deltaY) {
        camera.position.y += deltaY;
    }



    public void startMovingBackward(int keycode) {
        setMoveSpeed(keycode);
        movingBackward = true;
    }

    public void stopMovingForward() {
        movingForward = false;
    }

    public void yaw(float amount) {
        yawCamera(camera, amount);
    }

    public void startMovingForward(int keycode) {
        setMoveSpeed(keycode);
        movingForward = true;
    }

    /**
     * Each call first multiplies both velocities by 0.98, then pans like panCamera, scaled by the
     * frame delta from Gdx.graphics rather than by update's argument. A velocity of 100 becomes
     * 98, and one below 0.01 is set to 0 so the drift ends.
     */
    protected void applyInertia() {
        if (inertiaEnabled) {
            panVelocityX *= 0.98f;
            panVelocityY *= 0.98f;
            tmpVector.set(camera.direction).crs(camera.up).nor().scl(-panVelocityX * Gdx.graphics.getDeltaTime());
            camera.position.add(tmpVector);
            tmpVector.set(camera.up).nor().scl(panVelocityY * Gdx.graphics.getDeltaTime());
            camera.position.x += tmpVector.x;
            camera.position.z += tmpVector.z;
            if (Math.abs(panVelocityX) < 0.01f)
                panVelocityX = 0;
            if (Math.abs(panVelocityY) < 0.01f)
                panVelocityY = 0;
        }
    }

    public void pitch(float amount) {
        pitchCamera(camera, amount);
    }

    /**
     * The back key goes to the listener when one exists, and movement keys are handled only while
     * NumberTool.reviewing is true. Returning false leaves the event unconsumed for any later
     * input processor.
     */
    @Override
    public boolean keyDown(int keycode) {

        if(backKeyListener != null && keycode == Input.Keys.BACK){
            backKeyListener.onBackKey();
        }

        if(NumberTool.reviewing){
            handleKey(keycode);
        }

        return false;
    }

    @Override
    public boolean touchDown(float x, float y, int pointer, int button) {
        pinchDistance = 0f;
        return false;
    }

    @Override
    public boolean tap(float x, float y, int count, int button) {
        return false;
    }

    @Override
    public boolean longPress(float x, float y) {
        return false;
    }

    @Override
    public boolean fling(float velocityX, float velocityY, int button) {
        return false;
    }

    @Override
    public boolean pan(float x, float y, float deltaX, float deltaY) {
        return false;
    }

    @Override
    public boolean panStop(float x, float y, int pointer, int button) {
        return false;
    }

    @Override
    public boolean zoom(float initialDistance, float distance) {
        return false;
    }

    @Override
    public boolean pinch(Vector2 initialFirstPointer, Vector2 initialSecondPointer, Vector2 firstPointer, Vector2 secondPointer) {
        return false;
    }

    @Override
    public void pinchStop() {
    }

    /**
     * Gdx.input deltas are pixels since the previous drag event. Both are negated and multiplied
     * by DRAG_SCALE before yaw and then pitch, so a 20-pixel drag gives -5 degrees.
     */
    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        float deltaX = -Gdx.input.getDeltaX(pointer) * DRAG_SCALE;
        float deltaY = -Gdx.input.getDeltaY(pointer) * DRAG_SCALE;
        yaw(deltaX);
        pitch(deltaY);
        return super.touchDragged(screenX, screenY, pointer);
    }

    /**
     * The steps run in a fixed order: inertia, speed ramps, movement flags, optional debug output,
     * then camera.update. camera.update must come last so the matrices include every change made
     * this frame, drags included.
     */
    public void update(float delta) {



        applyInertia();

        if (moveSpeed < MAX_MOVE_SPEED)
            moveSpeed += MOVE_ACCEL;

        if (rotateSpeed < MAX_ROTATE_SPEED)
            rotateSpeed += ROTATE_ACCEL;

        //움직임 유지
        if(movingRight) strafeRight(delta);

        if (movingBackward) moveBackward(delta);

        if(movingForward) moveForward(delta);

        if (movingLeft) strafeLeft(delta);

        if (movingUp) moveVertical(rotateSpeed);

        if (movingDown) moveVertical(-rotateSpeed);

        if(NumberTool.reviewing){
            DebugLogBuilder.getInstance()
                    .appendLine("camera position X:").appendFloat(camera.position.x)
                    .appendString(" Y: ").appendFloat(camera.position.y)
                    .appendString(" Z: ").appendFloat(camera.position.z);
        }

        camera.update();

    }



    public interface BackKeyListener {
        void onBackKey();
    }
}
