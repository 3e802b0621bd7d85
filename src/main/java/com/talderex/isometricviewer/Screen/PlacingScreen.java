/*
 * Lets the player position a saved building over the loaded world before it is written into it.
 * The constructor opens the building through native code, reads its block extents into
 * leftX..rightX, bottomY..topY and frontZ..rearZ, and builds a second renderer and camera for it.
 * Each frame, render draws the world, applies held raise or lower input, places buildCamera at the
 * player camera plus offsetX, heightOffset and offsetZ turned by rotation around center, then
 * loads missing building chunks on a pool thread. advance hands the final offsets, rotation and
 * level to the renderer's putBuilding, also on the pool.
 */
package com.talderex.isometricviewer.Screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.attributes.BlendingAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.IntAttribute;
import com.badlogic.gdx.graphics.g3d.utils.MeshPartBuilder;
import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder;
import com.badlogic.gdx.graphics.g3d.utils.shapebuilders.BoxShapeBuilder;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.BoundingBox;
import com.badlogic.gdx.utils.viewport.FillViewport;
import com.talderex.isometricviewer.DebugLogBuilder;
import com.talderex.isometricviewer.GameController;
import com.talderex.isometricviewer.NumberTool;
import com.talderex.isometricviewer.Utils.LevelDB.DatabaseCorruptException;
import com.talderex.isometricviewer.Utils.LevelDB.InvalidArgumentException;
import com.talderex.isometricviewer.Utils.LevelDB.NotFoundException;
import com.talderex.isometricviewer.Utils.LevelDB.NotSupportedException;
import com.talderex.isometricviewer.View.ChunksRenderer;
import com.talderex.isometricviewer.View.overlay.RenderOverlay;
import com.talderex.isometricviewer.generator.ChunkSource;
import com.talderex.isometricviewer.input.listener.ChunkFactory;
import com.talderex.isometricviewer.camera.CameraController;
import com.talderex.isometricviewer.util.GridPoint;
import com.talderex.isometricviewer.util.Pool;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public abstract class PlacingScreen extends WorldScreen implements ChunkSource
{
    protected String buildingDirectory;
    protected String buildingName;
    protected int bottomY;
    protected int topY;
    protected int sizeX;
    protected int sizeZ;
    protected int maxDepth;

    protected int leftX;
    protected int rightX;
    protected int frontZ;
    protected int rearZ;

    /**
     * Set from topY - bottomY + 1 once the native extents are known, and used by raiseLevel to
     * keep the whole building under the world top.
     */
    protected int heightLevels;         // number of height levels the model shows
    protected int level;                // the starting height level our model shows

    /**
     * Only the values 0, 90, 180 and 270 are produced by rotateQuarter, and advance compensates
     * the offsets only for those.
     */
    protected float rotation = 0f;
    protected FillViewport fillViewport;

    private ChunksRenderer buildingRenderer;
    protected PerspectiveCamera buildCamera;
    /**
     * Volatile because scheduleRebuild sets it on the render thread and the pool task clears it
     * when buildRegion returns, so at most one region build is queued at a time.
     */
    private volatile boolean rebuilding = false;
    private FutureTask<Boolean> buildFuture;

    private ModelBatch batch;

    /**
     * World-unit shift of buildCamera from the player camera. The constructor seeds it from the
     * player chunk, and shiftX and shiftZ then move it.
     */
    protected float offsetX = 0;
    protected float offsetZ = 0;

    /**
     * Vertical distance buildCamera sits below the player camera, kept at level*32 - bottomY*32 by
     * lowerLevel and raiseLevel.
     */
    protected float heightOffset;

    protected BoundingBox selectionBounds;
    protected ModelInstance selectionInstance;
    protected Vector3 center = new Vector3();

    /**
     * Integer.MAX_VALUE is never a clamped region bound, so the first updateVisible call always
     * counts as a change and fills the region.
     */
    private int visibleMinX = Integer.MAX_VALUE;
    private int visibleMaxX = Integer.MAX_VALUE;
    private int visibleMinZ = Integer.MAX_VALUE;
    private int visibleMaxZ = Integer.MAX_VALUE;

    protected boolean raising = false;
    protected boolean lowering = false;

    /**
     * Counts up by holdStep*2 per frame while raising or lowering, and one level is moved each
     * time it reaches 32.
     */
    private float holdProgress = 0;
    private int holdStep = 0;

    /**
     * Returns the handle that ChunksRenderer keeps. The getters below read the building's block
     * extents back through buildingRenderer.getPointer().
     */
    public static native long nativeCreateBuilding(String bdPath, String bdName, boolean isDirectory, int max_depth,
                                                   int surface_top, int surface_bottom, int width, int depth);
    public native int nativeGetBuildingLeftX(long handle);
    public native int nativeGetBuildingBottomY(long handle);
    public native int nativeGetBuildingRightX(long handle);
    public native int nativeGetBuildingTopY(long handle);
    public native int nativeGetBuildingFrontZ(long handle);
    public native int nativeGetBuildingRearZ(long handle);


    public PlacingScreen(GameController game, int renderType, String vertexShader, String fragmentShader, String buildingVertexShader,
                         String buildingFragmentShader, String buildingPath, String buildingName, int surface_bottom,
                         int surface_top, int width, int depth, int max_depth)
    {
        super(game, true, renderType, vertexShader, fragmentShader);

        this.buildingDirectory = buildingPath;
        this.buildingName = buildingName;
        this.topY = surface_top;
        this.bottomY = surface_bottom;
        this.sizeX = width;
        this.sizeZ = depth;
        this.maxDepth = max_depth;

        this.buildCamera = new PerspectiveCamera();
        this.buildCamera.near = camera.near;
        this.buildCamera.far = camera.far;
        this.buildCamera.fieldOfView = camera.fieldOfView;

        this.fillViewport = new FillViewport(1280, 720, buildCamera);
        fillViewport.apply();

        // renderer for the building's chunks
        File building = new File(buildingDirectory, buildingName);
        // topY and bottomY still hold the caller's surface values here, and the native call then
        // replaces them with the building's own extents.
        long buildingHandle = nativeCreateBuilding(buildingDirectory, buildingName, building.isDirectory(), max_depth,
                topY, bottomY, width, depth);
        this.buildingRenderer = new ChunksRenderer(buildingVertexShader, buildingFragmentShader, renderType, buildingHandle, surface_bottom,
                surface_top);

        // From here on bottomY and topY are the building's own extents, and the slice limits,
        // bounds and heightLevels all depend on them.
        this.bottomY = nativeGetBuildingBottomY(buildingRenderer.getPointer());
        this.topY = nativeGetBuildingTopY(buildingRenderer.getPointer());

        buildingRenderer.setSliceMin(bottomY);
        buildingRenderer.setSliceMax(topY);

        this.leftX = nativeGetBuildingLeftX(buildingRenderer.getPointer());
        this.rightX = nativeGetBuildingRightX(buildingRenderer.getPointer());

        this.frontZ = nativeGetBuildingFrontZ(buildingRenderer.getPointer());
        this.rearZ = nativeGetBuildingRearZ(buildingRenderer.getPointer());

        computeBounds();

        this.heightLevels = topY - bottomY + 1;

        this.batch = new ModelBatch();

        this.level = NumberTool.blockOf(spawnPosition.y);
        // Places the building's bottom level at the spawn block. For example, spawn block 64 and
        // bottomY 10 give 64*32 - 10*32 = 1728 units below the player camera.
        heightOffset = level*32 - this.bottomY*32;

        // 2*256 units span one chunk on these offsets. For example, player chunk (3, 1) with sizeZ
        // 4 gives offsetX = -1536 and offsetZ = 2048 - 512 = 1536.
        this.offsetX -= chunksRenderer.getPlayerChunkX()*(2*256);
        this.offsetZ += sizeZ*(2*256)  - chunksRenderer.getPlayerChunkZ()*(2*256);
    }

    private void computeBounds()
    {
        // Blocks are 32 units, so the box spans from the left or front face to the far face of the
        // last block. Every side except the bottom is padded by 0.1; for example, leftX 2 and
        // rightX 5 give x from 63.9 to 192.1.
        selectionBounds = new BoundingBox(new Vector3(leftX*32-0.1f, bottomY*32, frontZ*32-0.1f),
                new Vector3(rightX*32+32+0.1f, topY*32+32+0.1f, rearZ*32+32+0.1f));
        selectionBounds.getCenter(center);
        // Rounding the center through NumberTool gives updateCamera, rotateQuarter and advance the
        // pivot they all turn around.
        center.x = NumberTool.roundToBlockAway(center.x);
        center.z = NumberTool.roundToBlockAway(center.z);
    }

    private void updateCamera()
    {
        fillViewport.apply();

        // position the camera relative to player camera
        buildCamera.rotateAround(center, Vector3.Y, -rotation);
        buildCamera.position.set(camera.position.x + offsetX, camera.position.y - heightOffset, camera.position.z + offsetZ);
        buildCamera.rotateAround(center, Vector3.Y, rotation);
        buildCamera.update();
    }

    private void updateVisible()
    {
        if (!rebuilding)
        {
            // region of chunks around the building camera
            final int camCellX = NumberTool.regionOf(buildCamera.position.x);
            // The camera's region cell is used as a chunk coordinate of the building's grid. For
            // example, cell 3 with radius 2 and sizeX 4 gives minX 1 and a maxX of 5, clamped to
            // 3.
            final int camCellZ = NumberTool.regionOf(buildCamera.position.z);

            int minX = camCellX - radius;
            int maxX = camCellX + radius;
            int minZ = camCellZ - radius;
            int maxZ = camCellZ + radius;

            // The region is clamped to the building's chunk grid, 0..sizeX-1 and 0..sizeZ-1.
            if (minX < 0) minX = 0;
            if (maxX > sizeX - 1) maxX = sizeX - 1;

            if (minZ < 0) minZ = 0;
            if (maxZ > sizeZ - 1) maxZ = sizeZ - 1;

            // check if we need to update
            if (visibleMinX != minX || visibleMaxX != maxX || visibleMinZ != minZ || visibleMaxZ != maxZ)
            {
                visibleMinX = minX;
                visibleMaxX = maxX;
                visibleMinZ = minZ;
                visibleMaxZ = maxZ;

                // remove chunks outside the region
                for (GridPoint point : buildingRenderer.visibleChunks)
                {
                    // Removal and the build loops below treat maxX and maxZ as inside the region.
                    if (point.x < minX || point.x > maxX || point.y < minZ || point.y > maxZ)
                        buildingRenderer.removeChunk(point);
                }

                // check if we need to schedule a build
                for (int x = minX; x <= maxX; x++)
                    for (int z = minZ; z <= maxZ; z++)
                        if (!buildingRenderer.isChunkLoaded(x, z))
                        {
                            // One scheduled build covers the whole new region, so the scan stops
                            // at the first unloaded chunk.
                            scheduleRebuild(minX, maxX, minZ, maxZ);
                            return;
                        }
            }
        }
    }

    private void updateHold()
    {
        if (raising)
        {
            // With holdStep 4 each frame adds 8, so after a move the next level comes on the
            // fourth frame.
            this.holdProgress += holdStep*2;

            if (holdProgress >= 32)
            {
                this.holdProgress = 0;
                raiseLevel();
            }
        }
        else if (lowering)
        {
            this.holdProgress += holdStep*2;

            if (holdProgress >= 32)
            {
                this.holdProgress = 0;
                lowerLevel();
            }
        }
    }

    /**
     * Runs on a pool thread. The break leaves only the current z column, and every later column
     * meets the same check at its first unloaded chunk, so nothing more is built once the pool
     * shuts down or the task is cancelled.
     */
    private void buildRegion(int minX, int maxX, int minZ, int maxZ)
    {
        for (int x = minX; x <= maxX; x++)
        {
            for (int z = minZ; z <= maxZ; z++)
            {
                if (!buildingRenderer.isChunkLoaded(x, z))
                {
                    if (Pool.isShutdown() || buildFuture.isCancelled())
                        break;

                    buildingRenderer.buildChunk(x, z);
                }
            }
        }

        if (buildingRenderer == null || Thread.currentThread().isInterrupted() || buildFuture.isCancelled())
            return;

        // Meshes are built only once the chunk loop has finished without interruption or
        // cancellation.
        buildingRenderer.buildMeshes();
    }

    private void scheduleRebuild(final int minX, final int maxX, final int minZ, final int maxZ)
    {
        // Returns without doing anything while a build is pending, so updateVisible can call this
        // every frame.
        if (this.rebuilding) return;
        else rebuilding = true;

        this.buildFuture = new FutureTask<>(new Callable<Boolean>()
        {
            @Override
            public Boolean call()
            {
                buildRegion(minX, maxX, minZ, maxZ);
                rebuilding = false;
                return true;
            }
        });
        // buildFuture is stored before it is queued, so buildRegion's cancel checks and dispose's
        // cancel both refer to this task.
        Pool.add(buildFuture);
    }

    protected void buildSelectionBox()
    {
        if (selectionBounds != null)
        {
            ModelBuilder builder = new ModelBuilder();
            builder.begin();

            // Red at 0.3 alpha with standard alpha blending. Cull face 0 turns off face culling,
            // so the box's far sides also show through its near ones.
            MeshPartBuilder partBuilder = builder.part("box", GL20.GL_TRIANGLES, VertexAttributes.Usage.Position |
                    VertexAttributes.Usage.ColorPacked, new Material(ColorAttribute.createDiffuse(1, 0, 0, .3f),
                    new BlendingAttribute(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA),
                    new IntAttribute(IntAttribute.CullFace, 0)));

            // Must run after computeBounds. The resulting model is disposed in dispose.
            BoxShapeBuilder.build(partBuilder, selectionBounds);

            selectionInstance = new ModelInstance(builder.end());
        }
    }

    protected void stopLowering()
    {
        lowering = false;
        this.holdProgress = 0;
    }

    protected void stopRaising()
    {
        raising = false;
        this.holdProgress = 0;
    }

    protected boolean lowerLevel()
    {
        // Level 0 is the lowest placement; below it nothing moves and false is returned.
        if (level > 0)
        {
            level--;
            heightOffset -= 1*32;
            return true;
        }

        return false;
    }

    protected boolean raiseLevel()
    {
        // Keeps the building's top level below the world top. At the limit no move is made and
        // game.reportWorldTop receives the world top.
        if (level + heightLevels < chunksRenderer.getWorldTop())
        {
            level++;
            heightOffset += 1*32;
            return true;
        }
        else
        {
            game.reportWorldTop(chunksRenderer.getWorldTop());
        }

        return false;
    }

    /**
     * Tracks the angle that updateCamera reapplies each frame and that advance hands to
     * putBuilding. The camera is also turned at once so the change shows before the next update.
     */
    protected void rotateQuarter()
    {
        if (rotation == 0)
        {
            rotation = 90;
        }
        else if (rotation == 90)
        {
            rotation = 180;
        }
        else if (rotation == 180)
        {
            rotation = 270;
        }
        else if (rotation == 270)
        {
            rotation = 0;
        }

        buildCamera.rotateAround(center, Vector3.Y, 90.0f);
    }

    @Override
    public void advance()
    {
        // remove input while placing
        detachInput();

        // building is inherited from WorldScreen. Set with the progress view before the save task
        // is queued.
        building = true;
        view.showProgress();

        // save the building off the render thread
        Pool.add(new FutureTask<>(new Callable()
        {
            @Override
            public Object call() throws Exception
            {
                long time = System.nanoTime();

                // The offsets are copied to locals so the compensation below leaves offsetX and
                // offsetZ unchanged.
                float offX = offsetX;
                float offZ = offsetZ;

                // compensate the offsets for the building's rotation around its center
                if (rotation == 90)
                {
                    float X = center.x - (sizeZ*2*256 - center.z);
                    float Z = center.x - center.z;
                    offX -= X;
                    offZ -= Z;
                }
                else if (rotation == 180)
                {
                    // For example, at 180 degrees with sizeX 4 and center.x 800, X = 2048 - 1600 =
                    // 448 is taken from offX.
                    float X = sizeX*2*256 - center.x*2;
                    float Z = sizeZ*2*256 - center.z*2;
                    offX -= X;
                    offZ -= Z;
                }
                else if (rotation == 270)
                {
                    float X = center.z - center.x;
                    float Z = center.z - (sizeX*2*256 - center.x);
                    offX += X;
                    offZ -= Z;
                }

                try
                {
                    // Each of the five caught exception types is printed and passed to
                    // game.reportError, and finishBuilding runs after any of them.
                    buildingRenderer.putBuilding(chunksRenderer.getPointer(), (int)rotation,
                            offX, level, offZ);
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                    game.reportError(e);
                }
                catch (DatabaseCorruptException e)
                {
                    e.printStackTrace();
                    game.reportError(e);
                }
                catch (NotFoundException e)
                {
                    e.printStackTrace();
                    game.reportError(e);
                }
                catch (NotSupportedException e)
                {
                    e.printStackTrace();
                    game.reportError(e);
                }
                catch (InvalidArgumentException e)
                {
                    e.printStackTrace();
                    game.reportError(e);
                }


                // nanoTime difference divided by 1,000,000 gives milliseconds.
                long took = (System.nanoTime() - time)/1000000;
                Gdx.app.log("tester", "put took: " + took);
                game.finishBuilding();
                return true;
            }
        }));
    }

    @Override
    public void shiftX(float xShift)
    {
        // The shift is subtracted, so the building view moves opposite to the given amount.
        this.offsetX -= xShift;
    }

    @Override
    public void shiftZ(float zShift)
    {
        this.offsetZ -= zShift;
    }

    protected void moveSpawn(float xShift, float zShift)
    {
        // Applies the same player-chunk terms the constructor adds to offsetX and offsetZ. For
        // example, xShift 100 and player chunk X 3 lower spawnPosition.x by 100 + 1536.
        this.spawnPosition.x -= xShift + chunksRenderer.getPlayerChunkX()*(2*256);
        this.spawnPosition.z -= zShift - (sizeZ*2*256 - chunksRenderer.getPlayerChunkZ()*(2*256));
    }

    protected abstract void initScreen();

    @Override
    protected abstract ChunkFactory createInputListener();

    @Override
    protected abstract RenderOverlay createView();

    @Override
    protected abstract CameraController createInputHandler();

    @Override
    public void dispose()
    {
        // A running rebuild stops at its next chunk, and super.dispose waits on the pool for it.
        if (buildFuture != null) buildFuture.cancel(true);
        super.dispose();

        batch.dispose();

        if (selectionInstance != null)
            selectionInstance.model.dispose();
        buildingRenderer.close();
    }

    @Override
    public float getRotation()
    {
        return this.rotation;
    }

    protected void startLowering(int step)
    {
        this.holdStep = step;
        lowering = true;
        // Starting at the threshold makes the next updateHold move one level at once, before the
        // repeat delay begins.
        this.holdProgress = 32;
    }

    /**
     * Like startLowering, the first level change comes on the next frame, then one every
     * 32/(2*step) frames.
     */
    protected void startRaising(int step)
    {
        this.holdStep = step;
        raising = true;
        this.holdProgress = 32;
    }

    @Override
    public void render(float delta)
    {
        // The order matters: the level and heightOffset are updated before the camera is placed,
        // and the camera is placed before the visible region is computed from its position.
        super.render(delta);
        updateHold();
        updateCamera();
        updateVisible();
        buildingRenderer.render(buildCamera, radius);

        batch.begin(buildCamera);
        if (selectionInstance != null)
            batch.render(selectionInstance);
        batch.end();

        if (NumberTool.reviewing)
        {
            // Appends the building's chunk count to the shared debug log when NumberTool's flag is
            // set.
            DebugLogBuilder.getInstance()
                    .appendLine("building meshes: ")
                    .appendInt(buildingRenderer.getChunkCount());
        }
    }

    @Override
    public void resize(int width, int height)
    {
        super.resize(width, height);
        // The building camera has its own viewport, so it needs the new size as well as the world
        // camera.
        this.fillViewport.update(width, height);
    }

    @Override
    public void show()
    {
        super.show();
        // initScreen runs after WorldScreen has finished its own setup.
        initScreen();
    }
}
