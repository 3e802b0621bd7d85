/*
 * Base screen that sets up a perspective camera and each frame keeps a square of chunks around it
 * loaded. render runs updateChunks, then the input handler's update, then the renderer's draw with
 * the current radius. updateChunks drops visible chunks outside the square and, if any chunk
 * inside it is missing, schedules one background build through Pool. The volatile building flag
 * stops a second build from being scheduled until the running task clears it. adjustRadius widens
 * or narrows the square based on frame rate. Subclasses supply the input handler, overlay view,
 * listener and advance step, and the ChunkFactory movement calls are passed on to inputHandler.
 */
package com.talderex.isometricviewer.Screen;

import android.util.Log;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.TimeUtils;
import com.badlogic.gdx.utils.viewport.FillViewport;
import com.talderex.isometricviewer.DebugLogBuilder;
import com.talderex.isometricviewer.GameController;
import com.talderex.isometricviewer.NumberTool;
import com.talderex.isometricviewer.Utils.LevelDB.LevelDatabase;
import com.talderex.isometricviewer.View.ChunksRenderer;
import com.talderex.isometricviewer.View.overlay.RenderOverlay;
import com.talderex.isometricviewer.camera.CameraController;
import com.talderex.isometricviewer.input.listener.ChunkFactory;
import com.talderex.isometricviewer.util.GridPoint;
import com.talderex.isometricviewer.util.Pool;

import java.util.concurrent.FutureTask;

public abstract class WorldScreen implements Screen, ChunkFactory {

    public static final Vector3 DEFAULT_DIRECTION = new Vector3(0, 0, -1);
    public static final Vector3 DEFAULT_UP = new Vector3(0, 1, 0);

    /**
     * Above 40 fps the radius may grow and below 20 it may shrink; from 20 to 40 it stays as it
     * is.
     */
    private static final int MAX_FPS = 40;
    private static final int MIN_FPS = 20;

    /**
     * Lower bound for radius and also its starting value, so a new screen begins with a 5 by 5
     * square of chunks.
     */
    private static final int MIN_RADIUS = 2;

    protected GestureDetector gestureDetector;
    protected CameraController inputHandler;

    /**
     * Latest scheduled build; loadChunks polls it to stop early and cancelBuild cancels it.
     */
    protected FutureTask<Boolean> buildTask;

    /**
     * Upper bound that adjustRadius grows radius to; the top-view subclasses raise it to 25.
     */
    protected int maxRadius = 15;
    protected int radius = MIN_RADIUS;

    /**
     * Integer.MAX_VALUE acts as a sentinel that no ordinary camera range equals, so the first
     * updateChunks gets past its early return.
     */
    protected int loadedMinX = Integer.MAX_VALUE;
    protected int loadedMaxX = Integer.MAX_VALUE;

    protected int loadedMinZ = Integer.MAX_VALUE;
    protected int loadedMaxZ = Integer.MAX_VALUE;

    /**
     * Written by the build task on a pool thread and read on the render thread, hence volatile.
     */
    protected volatile boolean building = false;

    protected GameController game;
    protected PerspectiveCamera camera;
    private FillViewport viewport;

    protected RenderOverlay view;
    protected ChunksRenderer chunksRenderer;

    protected Vector3 spawnPosition;

    /** Time of the last radius adjustment check. */
    private long lastAdjustNanos;

    /**
     * The view is created and given its listener before it is passed to the game as overlay, and
     * the spawn point is read from the renderer once it exists.
     */
    public WorldScreen(GameController game, boolean firstTime, int renderType, String vertexShader, String fragmentShader) {
        this.game = game;

        camera = new PerspectiveCamera();
        camera.near = 10;
        camera.far = 30000;
        camera.fieldOfView = 67;

        // The camera renders to a 1280x720 virtual area that is scaled to fill the screen.
        viewport = new FillViewport(1280, 720, camera);
        viewport.apply();

        view = createView();
        view.setListener(createInputListener());

        game.setOverlay(view);

        chunksRenderer = new ChunksRenderer(vertexShader, fragmentShader, renderType, createWorld());

        // Copied so that later changes to spawnPosition don't alter the renderer's vector.
        spawnPosition = new Vector3(chunksRenderer.getPlayerPosition());

        // Starting the timer here means the first radius change waits its full interval.
        lastAdjustNanos = TimeUtils.nanoTime();
    }

    /** Adjust the chunk radius based on FPS to avoid performance drops. */
    protected void adjustRadius() {
        // Growth is allowed at most every 0.25 s and shrinking every 0.5 s. Example: at 45 fps
        // with 0.3 s since the last check, radius goes from 2 to 3; at 15 fps after 0.4 s nothing
        // changes yet.
        int fps = Gdx.graphics.getFramesPerSecond();

        if (fps > MAX_FPS && TimeUtils.nanoTime() - lastAdjustNanos > 250000000L) {
            lastAdjustNanos = TimeUtils.nanoTime();

            // The timestamp is refreshed before the bound check, so even at the limit the next
            // attempt has to wait again.
            if (radius >= maxRadius) return;
            radius++;
        } else if (fps < MIN_FPS && TimeUtils.nanoTime() - lastAdjustNanos > 500000000L) {
            lastAdjustNanos = TimeUtils.nanoTime();

            if (radius <= MIN_RADIUS) return;
            radius--;
        }
    }

    /** Creates a native world. */
    protected long createWorld() {
        // Returns 0 when the level database is closed; otherwise the native world is built from
        // the database pointer.
        return LevelDatabase.getInstance().isOpen() ? nativeCreateWorld(LevelDatabase.getInstance().getPointer()) : 0;
    }

    private native long nativeCreateWorld(long levelDBbHandle);

    protected abstract CameraController createInputHandler();
    protected abstract RenderOverlay createView();

    protected abstract ChunkFactory createInputListener();

    public abstract void advance();

    @Override
    public void show() {
        if (game != null) {
            // Both processors are created lazily once and reused, so repeated hide and show cycles
            // add and remove the same objects.
            if (inputHandler == null) inputHandler = createInputHandler();

            if (gestureDetector == null) {
                // libGDX arguments: half tap square size 20, tap count interval 0.5 s, long press
                // 0.4 s, max fling delay 0.15 s, with inputHandler acting as the gesture listener.
                gestureDetector = new GestureDetector(20, 0.5f, 0.4f, 0.15f, inputHandler);
            }

            game.addInputProcessor(inputHandler);
            game.addInputProcessor(gestureDetector);
        }

        // Runs even when game is null; subclasses override resetCamera to set a top-down view.
        resetCamera();
    }

    protected void detachInput() {

        Log.d("===bbb===", "detachInput()");

        // gestureDetector is only created in show after inputHandler, so its presence means both
        // were added.
        if (game != null && gestureDetector != null) {
            game.removeInputProcessor(gestureDetector);
            game.removeInputProcessor(inputHandler);
        }
    }

    @Override
    public void hide() {
        detachInput();
    }

    /**
     * Example: camera in region (3, -1) with radius 2 gives x 1..5 and z -3..1, which is 25
     * chunks.
     */
    protected void updateChunks() {
        if (building) return;

        adjustRadius();

        int centerX = NumberTool.regionOf(camera.position.x);
        int centerZ = NumberTool.regionOf(camera.position.z);

        int minX = centerX - radius;
        int maxX = centerX + radius;

        int minZ = centerZ - radius;
        int maxZ = centerZ + radius;

        // Same square as last time means nothing changed, so no scan is needed.
        if (loadedMinX == minX && loadedMaxX == maxX && loadedMinZ == minZ && loadedMaxZ == maxZ) return;

        loadedMinX = minX;
        loadedMaxX = maxX;

        loadedMinZ = minZ;
        loadedMaxZ = maxZ;

        // GridPoint.y holds the z coordinate of the chunk.
        for (GridPoint pos : chunksRenderer.visibleChunks) {
            // Keep chunks in range
            if (pos.x >= minX && pos.x <= maxX && pos.y >= minZ && pos.y <= maxZ) continue;

            chunksRenderer.removeChunk(pos);
        }

        // Check if all chunks in range are loaded
        for (int x=minX;x<=maxX;x++) {
            for (int z=minZ;z<=maxZ;z++) {
                if (chunksRenderer.isChunkLoaded(x, z)) continue;

                scheduleBuild(minX, maxX, minZ, maxZ);
                return;
            }
        }
    }

    /**
     * Runs on the build task's thread. Before each chunk it checks for pool shutdown, task
     * cancellation and a closed database, so a stop request takes effect between chunks.
     */
    protected void loadChunks(int minX, int maxX, int minZ, int maxZ) {
        for (int x=minX;x<=maxX;x++) {
            for (int z=minZ;z<=maxZ;z++) {
                if (!chunksRenderer.isChunkLoaded(x, z) && !Pool.isShutdown() && !buildTask.isCancelled()
                        && LevelDatabase.getInstance().isOpen()) {
                    chunksRenderer.buildChunk(x, z);
                }
            }
        }

        // Meshes are built only if the thread was not interrupted and the task not cancelled, for
        // example by cancelBuild during dispose.
        if (chunksRenderer != null && !Thread.currentThread().isInterrupted() && !buildTask.isCancelled()) {
            chunksRenderer.buildMeshes();
        }
    }

    /**
     * building is set before the task is handed to Pool and cleared by the task at its end, so
     * updateChunks skips work until the build finishes.
     */
    protected void scheduleBuild(int minX, int maxX, int minZ, int maxZ) {
        if (building) return;
        building = true;

        // buildTask is assigned before Pool receives the task, so loadChunks and cancelBuild can
        // reach it.
        Pool.add(buildTask = new FutureTask<>(()-> {
            long t1 = System.nanoTime();
            loadChunks(minX, maxX, minZ, maxZ);
            // Nanoseconds are divided by 1,000,000 to get ms, e.g. 42,000,000 ns is logged as 42
            // ms.
            Gdx.app.log("tester", "build took " + (System.nanoTime() - t1)/1000000 + " ms");

            building = false;
            return true;
        }));
    }

    @Override
    public void render(float delta) {
        viewport.apply();

        if (chunksRenderer != null) updateChunks();

        if (inputHandler != null) inputHandler.update(delta);

        if (chunksRenderer != null) chunksRenderer.render(camera, radius);

        // When NumberTool.reviewing is set, the chunk count and radius are added to the debug log
        // each frame.
        if (NumberTool.reviewing && chunksRenderer != null) {
            DebugLogBuilder.getInstance()
                    .appendLine("Rendered chunks: ")
                    .appendInt(chunksRenderer.getVisibleChunkCount())
                    .appendLine("Radius around player: ")
                    .appendInt(radius);
        }
    }

    @Override
    public void resize(int width, int height) {
        viewport.update(width, height);
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    /**
     * inputHandler is only created in show, so these forwards expect show to have run first.
     */
    @Override
    public void stopMovingUp() {
        inputHandler.stopMovingUp();
    }
    @Override
    public void stopMovingLeft() {
        inputHandler.stopMovingLeft();
    }
    @Override
    public void stopMovingBackward() {
        inputHandler.stopMovingBackward();
    }
    @Override
    public void stopMovingDown() {
        inputHandler.stopMovingDown();
    }
    @Override
    public void stopMovingForward() {
        inputHandler.stopMovingForward();
    }
    @Override
    public void stopMovingRight() {
        inputHandler.stopMovingRight();
    }
    @Override
    public void startMovingBackward(int pointer) {
        inputHandler.startMovingBackward(pointer);
    }
    @Override
    public void startMovingForward(int pointer) {

        inputHandler.startMovingForward(pointer);
    }
    @Override
    public void startMovingDown(int pointer) {
        inputHandler.startMovingDown(pointer);
    }
    @Override
    public void startMovingUp(int pointer) {
        inputHandler.startMovingUp(pointer);
    }
    @Override
    public void startMovingRight(int pointer) {
        inputHandler.startMovingRight(pointer);
    }
    @Override
    public void startMovingLeft(int pointer) {
        inputHandler.startMovingLeft(pointer);
    }

    /**
     * Default orientation looks along -Z with +Y up.
     */
    public void resetCamera() {
        camera.position.set(spawnPosition);
        camera.direction.set(DEFAULT_DIRECTION);
        camera.up.set(DEFAULT_UP);

        camera.update();
    }

    protected void cancelBuild() {
        // cancel(true) interrupts a running build, which loadChunks detects through isInterrupted
        // and isCancelled.
        if (buildTask != null) buildTask.cancel(true);
    }

    @Override
    public void dispose() {
        // Pool.await is called before the build is cancelled. The renderer is disposed last and
        // set to null, which the null checks in render then respect.
        Log.d("===ccc===", "dispose()");

        Pool.await();
        cancelBuild();

        detachInput();

        if (chunksRenderer != null) {
            chunksRenderer.dispose();
            chunksRenderer = null;
        }
    }
}
