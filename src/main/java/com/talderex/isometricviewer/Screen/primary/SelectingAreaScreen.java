/*
 * Second selection step. It takes the points picked earlier and derives region bounds, a vertical
 * layer range and a spawn from them. It then loads the matching chunk regions in the background
 * through the native world and lets the user trim the upper and lower layers before saving. show
 * starts loading: one pooled task builds a load mask per region, and a second waits for it, then
 * sets the layers on the overlay, schedules a mesh build and places the camera. Layer presses set
 * pending flags that render steps every CHUNKS_PER_STEP frames, and each release turns into a
 * rebuild. advance flags a screenshot that render takes before saving the chunks and reporting the
 * area.
 */
package com.talderex.isometricviewer.Screen.primary;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.BufferUtils;
import com.badlogic.gdx.utils.ScreenUtils;
import com.talderex.isometricviewer.GameController;
import com.talderex.isometricviewer.NumberTool;
import com.talderex.isometricviewer.Screen.SelectingScreen;
import com.talderex.isometricviewer.Screen.WorldScreen;
import com.talderex.isometricviewer.Screen.topview.Selecting3DScreen;
import com.talderex.isometricviewer.Utils.LevelDB.LevelDatabase;
import com.talderex.isometricviewer.View.ChunksRenderer;
import com.talderex.isometricviewer.View.overlay.RenderOverlay;
import com.talderex.isometricviewer.View.overlay.SelectingAreaOverlay;
import com.talderex.isometricviewer.input.camera.AreaCameraController;
import com.talderex.isometricviewer.camera.CameraController;
import com.talderex.isometricviewer.input.listener.ChunkFactory;
import com.talderex.isometricviewer.input.listener.SelectingAreaListener;
import com.talderex.isometricviewer.util.AssetManager2;
import com.talderex.isometricviewer.util.Pool;
import com.talderex.isometricviewer.util.ZipUtils;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public class SelectingAreaScreen extends SelectingScreen implements SelectingAreaListener, CameraController.BackKeyListener {

    /**
     * Region bounds start at the opposite extremes so the first point in computeBounds replaces
     * them.
     */
    private int minChunkX = Integer.MAX_VALUE;
    private int maxChunkX = Integer.MIN_VALUE;
    private int minChunkZ = Integer.MAX_VALUE;
    private int maxChunkZ = Integer.MIN_VALUE;

    private SelectingAreaOverlay areaOverlay;
    /**
     * Set by advance and consumed in render, so the screenshot and save run after a frame has been
     * drawn.
     */
    private boolean screenshotPending = false;
    /**
     * Tasks the waiting task in completeChunkLoading blocks on. cancelTasks cancels and clears
     * them on dispose.
     */
    private Array<FutureTask<Boolean>> loadTasks = new Array<>();

    // ── Deferred layer navigation state ─────────────────────────────────────
    // A press sets one of these flags; render() then steps the layer once
    // every CHUNKS_PER_STEP frames until the matching release clears it.
    private static final int CHUNKS_PER_STEP = 8;
    private boolean lowerUpperPending = false; // upper layer steps down
    private boolean raiseUpperPending = false; // upper layer steps up
    private boolean raiseLowerPending = false; // lower layer steps up
    private boolean lowerLowerPending = false; // lower layer steps down
    /**
     * Frames since the last step. Presses set it to CHUNKS_PER_STEP so the first applyPendingMove
     * reaches 9 and steps at once, then resets to 0 and waits 8 more frames.
     */
    private int stepCounter = 0;

    public SelectingAreaScreen(GameController game, Array<Vector3> points) {
        // Passes true and the area shaders to SelectingScreen, where SelectingPointScreen passes
        // false.
        super(game, true, ChunksRenderer.MODE_3D, AssetManager2.getInstance().getAreaVertexShader(), AssetManager2.getInstance().getAreaFragmentShader());
        selectionPoints.addAll(points);
        // computeBounds reads selectionPoints, so they are added first.
        computeSelectedBlocks();
        computeBounds();

        game.showMessageFor(AssetManager2.getInstance().getString("removeunwanted"), 5122);
    }

    // ── Layer navigation ─────────────────────────────────────────────────────

    private void updateCamera() {
        // Integer division halves the layer sum before scaling: layers 3 and 10 give 6 × 32 = 192.
        spawnPosition.y = ((upperLayer + lowerLayer) / 2) * 32;
        camera.position.set(spawnPosition);
        camera.direction.set(WorldScreen.DEFAULT_DIRECTION);
        camera.up.set(WorldScreen.DEFAULT_UP);
        // Tilts the view 45 degrees down from the default direction.
        camera.rotate(Vector3.X, -45);

        // Negated span of the wider axis. Example: X regions -2..1 and Z regions 0..0 give 512 ×
        // (-2 - 1) = -1536.
        int maxLengthXZ = (maxChunkX - minChunkX > maxChunkZ - minChunkZ) ?
                512 * (minChunkX - maxChunkX) : 512 * (minChunkZ - maxChunkZ);
        // lowerLayer minus 32 × upperLayer. The more negative of the two values becomes the move:
        // layers 0 and 10 give -320, so against -1536 the camera moves by -1536.
        int maxLengthY = lowerLayer - (32 * upperLayer);
        int valueHit = maxLengthY < maxLengthXZ ? maxLengthY : maxLengthXZ;
        if (inputHandler != null) {
            inputHandler.moveCamera((int) valueHit, false);
        }
        camera.update();
    }

    private boolean canLowerUpper() {
        return upperLayer > lowerLayer;
    }

    private int setUpperLayer(int value) {
        this.upperLayer = value;
        return value;
    }

    private boolean canRaiseLower() {
        // The lower layer may rise only while it stays below both the upper layer and the
        // renderer's top.
        return lowerLayer < upperLayer && lowerLayer < chunksRenderer.getTopY();
    }

    private boolean canLowerLower() {
        // Zero is the floor for lowerLayer.
        return lowerLayer > 0;
    }

    private boolean canRaiseUpper() {
        return upperLayer < chunksRenderer.getTopY();
    }

    private int getUpperLayerValue() {
        return upperLayer;
    }

    private int getLowerLayer() {
        return lowerLayer;
    }

    private int getUpperLayer() {
        return upperLayer;
    }

    // ── Native world ─────────────────────────────────────────────────────────

    @Override
    protected long createWorld() {
        // Creates the native selected-area world over the open LevelDatabase handle and returns
        // its pointer.
        return nativeCreateSelectedArea(LevelDatabase.getInstance().getPointer());
    }

    // ── Input / View ─────────────────────────────────────────────────────────

    @Override
    protected CameraController createInputHandler() {
        // Only the scene camera is passed here, with the spawnPosition set in computeBounds.
        return new AreaCameraController(camera, spawnPosition, this);
    }

    @Override
    protected ChunkFactory createInputListener() {
        return this;
    }

    @Override
    protected RenderOverlay createView() {
        // Keeps the overlay in a field so loading and layer steps can update its layer values
        // later.
        areaOverlay = new SelectingAreaOverlay();
        areaOverlay.setup();
        areaOverlay.setUpperLayer(upperLayer);
        areaOverlay.setLowerLayer(lowerLayer);
        return areaOverlay;
    }

    // ── Lifecycle ────────────────────────────────────────────────────────────

    protected void completeChunkLoading() {
        // Queues the mask task first so loadTasks already holds it when the waiting task below
        // iterates the list.
        startChunkLoading();
        Pool.add(new FutureTask<>(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                if (!Pool.isShutdown()) {
                    // Blocks this pool thread until each queued load finishes. An interruption or
                    // failure is logged and the loop carries on.
                    for (FutureTask task : loadTasks) {
                        try {
                            task.get();
                        } catch (InterruptedException e) {
                            Gdx.app.error("tester", e.getMessage());
                        } catch (ExecutionException e) {
                            Gdx.app.error("tester", e.getMessage());
                        }
                    }

                    // A zero upper layer is replaced by the renderer's top Y.
                    if (getUpperLayer() == 0) {
                        setUpperLayer(getChunkView().getTopY());
                    }

                    areaOverlay.finishLoading();

                    // Schedules the build over the full region bounds only after all loads have
                    // finished.
                    scheduleBuild(minChunkX, maxChunkX, minChunkZ, maxChunkZ);

                    if (areaOverlay != null) {
                        areaOverlay.setUpperLayer(getUpperLayerValue());
                        areaOverlay.setLowerLayer(getLowerLayer());
                    }
                    updateCamera();
                }
                return true;
            }
        }));
    }

    private void startChunkLoading() {
        FutureTask<Boolean> generateTask = new FutureTask<>(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Selection polygon vertices, used as the fallback containment test below.
                float[] coords = buildVertexArray();

                // Each region is 16 × 16 chunks of 32 units, 512 per side. Example: region 2,
                // chunk 3 starts at 512 × 2 + 3 × 32 = 1120.
                for (int chunkRegX = minChunkX; chunkRegX <= maxChunkX; chunkRegX++) {
                    for (int chunkRegZ = minChunkZ; chunkRegZ <= maxChunkZ; chunkRegZ++) {

                        // Shutdown is checked per region and per chunk, so a pool shutdown ends
                        // the task early with false.
                        if (Pool.isShutdown()) return false;

                        boolean[][] loadArea = new boolean[16][16];

                        for (int chunkX = 0; chunkX < 16; chunkX++) {
                            int valueChunkX = 512 * chunkRegX + chunkX * 32;

                            for (int chunkZ = 0; chunkZ < 16; chunkZ++) {
                                int valueChunkZ = 512 * chunkRegZ + chunkZ * 32;

                                if (Pool.isShutdown()) return false;

                                // A chunk is loaded if its centre, 16 units in, lies in the
                                // selection, or failing that, if the point one unit inside its
                                // corner lies in the polygon.
                                if (containsXZ(valueChunkX + 16, valueChunkZ + 16)) {
                                    loadArea[chunkX][chunkZ] = true;
                                } else if (Intersector.isPointInPolygon(coords, 0, coords.length, (valueChunkX + 1), (valueChunkZ + 1))) {
                                    loadArea[chunkX][chunkZ] = true;
                                }
                            }
                        }
                        // Sends one 16 × 16 mask per region to the native side.
                        nativeLoadChunkArea(getChunks().getPointer(), chunkRegX, chunkRegZ, loadArea);
                    }
                }
                return true;
            }
        });
        // Added to loadTasks before it is pooled, so the waiting task sees it.
        loadTasks.add(generateTask);
        Pool.add(generateTask);
    }

    @Override
    protected void rebuildBoxes() {
    }

    private void computeBounds() {
        Vector3 firstPoint = selectionPoints.first();
        float maxX = firstPoint.x;
        float maxZ = firstPoint.z;
        float minX = firstPoint.x;
        float minZ = firstPoint.z;
        // The cast applies before the division, so y 100.7 becomes 100 / 32 = 3.
        upperLayer = lowerLayer = (int) firstPoint.y / 32;

        for (Vector3 vec : selectionPoints) {
            if (vec.x < minX) {
                minX = vec.x;
            }

            if (vec.x > maxX) {
                maxX = vec.x;
            }

            if (vec.z < minZ) {
                minZ = vec.z;
            }

            if (vec.z > maxZ) {
                maxZ = vec.z;
            }

            // Comparisons work in units of 32. Example: with lowerLayer 3 (96), a point at y 70
            // lowers it to 70 / 32 = 2.
            if (vec.y < lowerLayer * 32) {
                lowerLayer = (int) vec.y / 32;
            }

            if (vec.y > upperLayer * 32) {
                upperLayer = (int) vec.y / 32;
            }

            // The minimum and maximum region indices set here bound the loading, build and save
            // calls.
            int chunkRegionX = NumberTool.regionOf(vec.x);
            int chunkRegionZ = NumberTool.regionOf(vec.z);

            if (chunkRegionX < minChunkX) {
                minChunkX = chunkRegionX;
            }

            if (chunkRegionX > maxChunkX) {
                maxChunkX = chunkRegionX;
            }

            if (chunkRegionZ > maxChunkZ) {
                maxChunkZ = chunkRegionZ;
            }

            if (chunkRegionZ < minChunkZ) {
                minChunkZ = chunkRegionZ;
            }
        }

        // Spawn sits at the centre of the XZ box, at the same layer-midpoint height that
        // updateCamera uses.
        spawnPosition = new Vector3((minX + maxX) / 2f, ((upperLayer + lowerLayer) / 2) * 32, (maxZ + minZ) / 2f);
    }

    private ChunksRenderer getChunks() {
        return chunksRenderer;
    }

    private ChunksRenderer getChunkView() {
        return chunksRenderer;
    }

    // ── Save / world finalization ─────────────────────────────────────────────

    private void saveSelectedChunks() {
        long s = System.nanoTime();

        // The existing world directory is deleted before the native save writes to the same path.
        File level = game.getWorldDirectory();
        if (level.exists()) {
            ZipUtils.deleteRecursively(level);
        }

        // Only the minimum region corner goes to the save, along with the layer range.
        nativeSaveSelectedChunksOnDisk(chunksRenderer.getPointer(), game.getWorldDirectory().getAbsolutePath(), game.getWorldDirectory().getName(),
                minChunkX, minChunkZ, lowerLayer, upperLayer);

        long e = System.nanoTime();
        Gdx.app.log("tester", "nativeSaveSelectedChunksOnDisk took " + (e - s) / 1000000 + " ms");
    }

    @Override
    public void advance() {
        // Does nothing while building is true; otherwise the next render takes the screenshot and
        // saves.
        if (!building) {
            screenshotPending = true;
        }
    }

    // ── SelectingAreaListener callbacks ──────────────────────────────────────
    // Each flags a deferred layer step; actual work runs in render().

    @Override
    public void onLowerUpperPressed() {
        if (canLowerUpper()) {
            // Each press stops any running build on the renderer and on the screen before flagging
            // its step.
            chunksRenderer.cancelBuild();
            cancelBuild();
            lowerUpperPending = true;
            stepCounter = CHUNKS_PER_STEP;
        }
    }

    @Override
    public void onRaiseUpperPressed() {
        if (canRaiseUpper()) {
            chunksRenderer.cancelBuild();
            cancelBuild();
            raiseUpperPending = true;
            stepCounter = CHUNKS_PER_STEP;
        }
    }

    @Override
    public void onLowerLowerPressed() {
        if (canLowerLower()) {
            chunksRenderer.cancelBuild();
            cancelBuild();
            lowerLowerPending = true;
            stepCounter = CHUNKS_PER_STEP;
        }
    }

    @Override
    public void onRaiseLowerPressed() {
        if (canRaiseLower()) {
            chunksRenderer.cancelBuild();
            cancelBuild();
            raiseLowerPending = true;
            stepCounter = CHUNKS_PER_STEP;
        }
    }

    // ── Deferred move executor ───────────────────────────────────────────────

    private void applyPendingMove() {
        // The four flags share stepCounter, and each steps its layer at most once per
        // CHUNKS_PER_STEP frames. The can check is repeated because the limit may have been
        // reached since the press. The camera moves 16 units per step, matching the half-layer
        // change of the spawn midpoint.
        if (lowerUpperPending && ++stepCounter >= CHUNKS_PER_STEP) {
            stepCounter = 0;
            if (canLowerUpper()) {
                upperLayer--;
                camera.position.y -= 16f;
                areaOverlay.setUpperLayer(upperLayer);
            }
        }
        if (raiseUpperPending && ++stepCounter >= CHUNKS_PER_STEP) {
            stepCounter = 0;
            if (canRaiseUpper()) {
                upperLayer++;
                camera.position.y += 16f;
                areaOverlay.setUpperLayer(upperLayer);
            }
        }
        if (raiseLowerPending && ++stepCounter >= CHUNKS_PER_STEP) {
            stepCounter = 0;
            if (canRaiseLower()) {
                lowerLayer++;
                camera.position.y += 16f;
                areaOverlay.setLowerLayer(lowerLayer);
            }
        }
        if (lowerLowerPending && ++stepCounter >= CHUNKS_PER_STEP) {
            stepCounter = 0;
            if (canLowerLower()) {
                lowerLayer--;
                camera.position.y -= 16f;
                areaOverlay.setLowerLayer(lowerLayer);
            }
        }
    }

    @Override
    public void onLowerUpperReleased() {
        // Release commits the steps. It recomputes the spawn height, clears the built chunks, sets
        // the renderer slice to the new upper layer and rebuilds the whole region.
        if (lowerUpperPending) {
            lowerUpperPending = false;
            spawnPosition.y = ((upperLayer + lowerLayer) / 2) * 32;
            chunksRenderer.clearChunks();
            chunksRenderer.setSliceMax(upperLayer);
            scheduleBuild(minChunkX, maxChunkX, minChunkZ, maxChunkZ);
        }

    }

    @Override
    public void onRaiseUpperReleased() {
        if (raiseUpperPending) {
            raiseUpperPending = false;
            spawnPosition.y = ((upperLayer + lowerLayer) / 2) * 32;
            chunksRenderer.clearChunks();
            chunksRenderer.setSliceMax(upperLayer);
            scheduleBuild(minChunkX, maxChunkX, minChunkZ, maxChunkZ);
        }

    }

    @Override
    public void onLowerLowerReleased() {
        if (lowerLowerPending) {
            lowerLowerPending = false;
            spawnPosition.y = ((upperLayer + lowerLayer) / 2) * 32;
            chunksRenderer.clearChunks();
            // Releases of the lower layer set the slice minimum instead of the maximum.
            chunksRenderer.setSliceMin(lowerLayer);
            scheduleBuild(minChunkX, maxChunkX, minChunkZ, maxChunkZ);
        }

    }

    @Override
    public void onRaiseLowerReleased() {
        if (raiseLowerPending) {
            raiseLowerPending = false;
            spawnPosition.y = ((upperLayer + lowerLayer) / 2) * 32;
            chunksRenderer.clearChunks();
            chunksRenderer.setSliceMin(lowerLayer);
            scheduleBuild(minChunkX, maxChunkX, minChunkZ, maxChunkZ);
        }
    }

    // ── Render ────────────────────────────────────────────────────────────────

    @Override
    public void render(float delta) {
        // applyPendingMove runs after the base frame, so a step shows on the next frame.
        super.render(delta);
        applyPendingMove();

        if (screenshotPending) {
            screenshotPending = false;
            // Redraws the chunks on a white clear just before the frame is read back.
            Gdx.gl.glClearColor(1f, 1f, 1f, 1f);
            Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);
            chunksRenderer.renderWithFog(camera, radius, 1f, 1f, 1f, 1f);

            takeScreenshot();

            // Region counts are inclusive: regions -1..1 give 3.
            int maxLengthX = maxChunkX;
            int minLengthX = minChunkX;
            int maxLengthZ = maxChunkZ;
            int minLengthZ = minChunkZ;

            saveSelectedChunks();
            // The Z count is passed before the X count.
            game.reportSelectedArea(lowerLayer, upperLayer, maxLengthZ - minLengthZ + 1, maxLengthX - minLengthX + 1, chunksRenderer.getWorldTop());
        }
    }

    // ── Helpers ──────────────────────────────────────────────────────────────

    private void takeScreenshot() {
        try {
            // Reads the back buffer, with true asking ScreenUtils to flip rows into top-down
            // order.
            byte[] pixelBuffer = ScreenUtils.getFrameBufferPixels(0, 0, Gdx.graphics.getBackBufferWidth(), Gdx.graphics.getBackBufferHeight(), true);

            Pixmap flippedPixmap = new Pixmap(Gdx.graphics.getBackBufferWidth(), Gdx.graphics.getBackBufferHeight(), Pixmap.Format.RGBA8888);
            BufferUtils.copy(pixelBuffer, 0, flippedPixmap.getPixels(), pixelBuffer.length);

            try {
                // Written to external storage as building.png. The pixmap is disposed even if
                // writing throws.
                PixmapIO.writePNG(Gdx.files.external("building.png"), flippedPixmap);
            } finally {
                flippedPixmap.dispose();
            }
        } catch (Exception e) {
            // A failure is logged, and render still goes on to save and report.
            Gdx.app.error("tester", "can't create screenshot with error:" + e);
        }
    }

    @Override
    protected void loadChunks(int minChunkX, int maxChunkX, int minChunkZ, int maxChunkZ) {
        // Builds missing chunks one X column at a time and rebuilds meshes after each column. New
        // builds stop once the pool shuts down or buildTask is cancelled.
        for (int chunkX = minChunkX; chunkX <= maxChunkX; chunkX++) {
            for (int chunkZ = minChunkZ; chunkZ <= maxChunkZ; chunkZ++) {
                if (!chunksRenderer.isChunkLoaded(chunkX, chunkZ) && !Pool.isShutdown() && !buildTask.isCancelled()) {
                    chunksRenderer.buildChunk(chunkX, chunkZ);
                }
            }

            if (!Thread.currentThread().isInterrupted() && !buildTask.isCancelled()) {
                chunksRenderer.buildMeshes();
            }
        }
    }

    private void cancelTasks() {
        for (FutureTask t : loadTasks) {
            // true lets running loads be interrupted.
            t.cancel(true);
        }
        loadTasks.clear();
    }

    // ── Input ─────────────────────────────────────────────────────────────────

    @Override
    public void show() {
        super.show();
        completeChunkLoading();
    }

    @Override
    public void dispose() {
        // Waits on the pool before cancelling the loads and disposing the base.
        Pool.await();
        cancelTasks();
        super.dispose();
    }

    @Override
    public void onBackKey() {
        GameController game;
        SelectingScreen screen;

        final Preferences prefs = Gdx.app.getPreferences("dimensionPrefs");
        // Defaults to true when unset. true returns to Selecting3DScreen and false to
        // SelectingPointScreen, both with the current points.
        boolean selection2dFlag = prefs.getBoolean("selecting2d", true);
        if (selection2dFlag) {
            game = this.game;
            screen =  new Selecting3DScreen(game, selectionPoints);
        } else {
            game = this.game;
            screen = new SelectingPointScreen(game, selectionPoints);
        }
        game.setCurrentScreen(screen);
    }
}
