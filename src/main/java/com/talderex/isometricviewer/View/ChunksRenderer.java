/*
 * Turns chunk geometry written by native code into GPU meshes and draws them with a fog shader.
 * buildChunk points native code at a pooled VertexBatch and records the start and end vertex
 * offsets written for each chunk key. Native code calls getFloatBuffer for space and moves to a
 * fresh batch once vertexLimit is reached. buildMeshes then runs BuildMeshesTask on the render
 * thread, which copies each recorded range into ChunkMesh objects, filling existing meshes before
 * creating new ones, and returns the batches to the pool. removeChunk, clearChunks and dispose
 * undo this, and visibleChunks tracks which keys have been built.
 */
package com.talderex.isometricviewer.View;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.BufferUtils;
import com.badlogic.gdx.utils.Pool;
import com.talderex.isometricviewer.Utils.LevelDB.DatabaseCorruptException;
import com.talderex.isometricviewer.Utils.LevelDB.InvalidArgumentException;
import com.talderex.isometricviewer.Utils.LevelDB.NotFoundException;
import com.talderex.isometricviewer.Utils.LevelDB.NotSupportedException;
import com.talderex.isometricviewer.util.AssetManager2;
import com.talderex.isometricviewer.util.GridPoint;
import com.talderex.isometricviewer.util.NativeResource;
import com.talderex.isometricviewer.util.VertexBatch;

import java.io.IOException;
import java.nio.FloatBuffer;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.FutureTask;

public class ChunksRenderer extends NativeResource {

    /**
     * Uniform names the shaders should declare. With pedantic off, setting one the shader lacks
     * does not throw.
     */
    private static final String UNIFORM_PROJ_VIEW_TRANS = "u_projViewTrans";
    private static final String UNIFORM_CAMERA_POSITION = "u_cameraPosition";
    private static final String UNIFORM_DIFFUSE_TEXTURE = "u_diffuseTexture";
    private static final String UNIFORM_PLAYER_RADIUS = "u_playerRadius";
    private static final String UNIFORM_FOG_COLOR = "u_fogColor";

    /**
     * renderType picks the native 2D or 3D builder and the vertex limit.
     */
    public static final int MODE_2D = 0;
    public static final int MODE_3D = 1;

    /**
     * Static, so every renderer instance shares it. buildMeshes waits on it and BuildMeshesTask
     * holds it while copying.
     */
    private static final Object LOCK = new Object();

    /**
     * Anisotropy support is probed once, on the first call made with a GL context, and cached in
     * these statics for every instance.
     */
    private static boolean anisotropySupported = false;
    private static boolean anisotropyChecked = false;
    private static float maxAnisotropy = 1.0f;

    private ShaderProgram shader;

    // Пул объектов Chunk для рендера
    private Array<ChunkMesh> chunks = new Array<ChunkMesh>();

    // Координаты видимых чанков
    public final Set<GridPoint> visibleChunks = Collections.newSetFromMap(new ConcurrentHashMap<GridPoint, Boolean>());

    // Пул обектов VertexBuffer для переиспользовния
    private BufferPool bufferPool;

    // Буфера, испольуемые на этапе генерации мешей для рендера
    private Array<VertexBatch> usedBuffers = new Array<VertexBatch>();
    /**
     * Holds every batch the pool ever created, including ones sitting free in the pool, so
     * dispose can dispose them all.
     */
    private Array<VertexBatch> pooledBuffers = new Array<VertexBatch>();

    /**
     * currentBuffer is the batch native code is writing into. cursor is the chunk key whose range
     * is being recorded.
     */
    private VertexBatch currentBuffer;
    private GridPoint cursor = new GridPoint();

    private Texture atlasTexture;

    /**
     * The latest mesh-building task, kept so cancelBuild can cancel it.
     */
    private FutureTask<Boolean> buildTask;

    private int renderType;

    /**
     * Slice bounds passed only to nativeBuildChunk3D. 2D builds ignore them.
     */
    private int sliceMin = 0;
    private int sliceMax = 255;

    /**
     * Filled on the first getPlayerPosition call and reused after that, so later native changes
     * are not reflected.
     */
    private Vector3 playerPosition;

    private final int vertexLimit;


    /**
     * Leaves nativePointer unset, so it is reached only through the public constructors, which set
     * the pointer right after.
     */
    private ChunksRenderer(String vShader, String fShader, int renderType) {
        this.renderType = renderType;
        // Equals six times (CAPACITY - 3) in 3D and five times (CAPACITY - 3) in 2D.
        this.vertexLimit = renderType == MODE_3D ? ChunkMesh.CAPACITY * 6 - 3 * 6 : ChunkMesh.CAPACITY * 5 - 3 * 5;
        bufferPool = new BufferPool();
        atlasTexture = AssetManager2.getInstance().getTexture();

        // The pedantic flag is global and affects every ShaderProgram created afterwards.
        ShaderProgram.pedantic = false;
        shader = new ShaderProgram(vShader, fShader);
        // A compile failure is logged, not thrown.
        if (!shader.isCompiled())
            Gdx.app.error("tester", "shader not compiled: " + shader.getLog());
    }

    public ChunksRenderer(String vShader, String fShader, int renderType, long nativePointer) {
        this(vShader, fShader, renderType);
        this.nativePointer = nativePointer;
        // Native code gets the limit as soon as the pointer is known, before any build can run.
        nativeSetVertexLimit(this.nativePointer, vertexLimit);
    }

    public ChunksRenderer(String vShader, String fShader, int renderType, long nativePointer, int sliceMin, int sliceMax) {
        this(vShader, fShader, renderType, nativePointer);
        this.sliceMin = sliceMin;
        this.sliceMax = sliceMax;
    }

    /**
     * Runs after meshes are copied or when a build is cancelled. The recorded ranges are no longer
     * used, and the next selectBuffer starts a fresh batch at position 0.
     */
    private void releaseBuffers() {
        bufferPool.freeAll(usedBuffers);
        usedBuffers.clear();
        currentBuffer = null;
        nativeSetVertexPosition(nativePointer, 0);
    }

    private void flushCurrentBuffer() {
        // Does nothing when no batch is selected, or after dispose has set cursor to null.
        if (currentBuffer == null || cursor == null) return;
        // Stores the current native position as the end of cursor's range in the current batch.
        currentBuffer.setMappedY(cursor, nativeGetVertexPosition(nativePointer));
    }

    /**
     * First fit: returns the first mesh in list order that has space, otherwise a new mesh
     * appended to chunks.
     */
    private ChunkMesh obtainChunk() {
        for (int i = 0; i < chunks.size; i++) {
            ChunkMesh chunk = chunks.get(i);
            if (chunk.hasSpace())
                return chunk;
        }
        return createChunk();
    }

    public static boolean supportsAnisotropy() {
        // Without a GL context it returns the cached false without marking the check done, so a
        // later call can still probe.
        if (anisotropyChecked || Gdx.gl == null)
            return anisotropySupported;
        if (Gdx.graphics.supportsExtension("GL_EXT_texture_filter_anisotropic")) {
            anisotropySupported = true;
            // The maximum is read from index 0 of the buffer.
            FloatBuffer buffer = BufferUtils.newFloatBuffer(16);
            Gdx.gl20.glGetFloatv(GL20.GL_MAX_TEXTURE_MAX_ANISOTROPY_EXT, buffer);
            maxAnisotropy = buffer.get(0);
        }
        anisotropyChecked = true;
        return anisotropySupported;
    }

    private ChunkMesh createChunk() {
        ChunkMesh chunk = new ChunkMesh(renderType);
        chunks.add(chunk);
        return chunk;
    }

    private void removeEmptyChunks() {
        // Runs backwards so that removing an element does not skip the next one. removeValue
        // compares by identity (true).
        for (int i = chunks.size - 1; i >= 0; i--) {
            ChunkMesh chunk = chunks.get(i);
            if (chunk.size() == 0) {
                chunks.removeValue(chunk, true);
                chunk.dispose();
            }
        }
    }

    private void markVisible(GridPoint key) {
        // Adds a new GridPoint with the same coordinates, not the caller's instance.
        visibleChunks.add(new GridPoint(key.x, key.y));
    }

    // Получить UV карту из текстурного атласа
    public static void uploadUVs() {
        // UVs are uploaded only while the native map is empty, so in practice once per process.
        if (nativeUVMapIsEmpty()) {
            Array<TextureAtlas.AtlasRegion> regions = AssetManager2.getInstance().getAtlas().getRegions();
            // Per region the array holds u, v, u2, v2, then 1 over the region width and 1 over the
            // whole texture width. The same array is refilled for each region.
            float[] uvs = new float[6];
            for (int i = 0; i < regions.size; i++) {
                TextureAtlas.AtlasRegion ar = regions.get(i);
                uvs[0] = ar.getU();
                uvs[1] = ar.getV();
                uvs[2] = ar.getU2();
                uvs[3] = ar.getV2();
                uvs[4] = 1f / ar.getRegionWidth();
                uvs[5] = 1f / AssetManager2.getInstance().getTexture().getWidth();
                nativeSetUV(ar.name, uvs);
            }
        }
    }

    /**
     * Only the first chunk of a build takes a batch and resets the native position. Later chunks
     * append to that batch, each range starting at the current position. For example, chunk A
     * records 0..120 and chunk B then starts at 120.
     */
    private void selectBuffer(GridPoint key) {
        cursor = key;
        if (currentBuffer == null) {
            currentBuffer = bufferPool.obtain();
            usedBuffers.add(currentBuffer);
            nativeSetVertexPosition(nativePointer, 0);
        }
        currentBuffer.putPoint(cursor, nativeGetVertexPosition(nativePointer));
    }

    public int getChunkCount() {
        return chunks.size;
    }

    public void clearChunks() {
        for (ChunkMesh chunk : chunks)
            chunk.dispose();
        chunks.clear();
        visibleChunks.clear();
    }

    /**
     * Order matters: selectBuffer records the start, the native builder writes vertices (possibly
     * calling getFloatBuffer), flushCurrentBuffer records the end, and the key is marked visible.
     * Nothing is drawn until buildMeshes copies the data into meshes.
     */
    public void buildChunk(int chunkX, int chunkZ) {
        GridPoint key = new GridPoint(chunkX, chunkZ);
        selectBuffer(key);
        if (renderType == MODE_3D) {
            nativeBuildChunk3D(nativePointer, chunkX, chunkZ, sliceMin, sliceMax);
        } else if (renderType == MODE_2D) {
            nativeBuildChunk2D(nativePointer, chunkX, chunkZ);
        }
        flushCurrentBuffer();
        markVisible(key);
    }

    public void putBuilding(long id, int chunkX, float botZ, int serverY, float y) throws IOException, DatabaseCorruptException, NotFoundException, NotSupportedException, InvalidArgumentException {
        // Pure pass-through. Any exception comes from the native call.
        nativePutBuildingInMinecraft(nativePointer, id, chunkX, botZ, serverY, y);
    }

    public void render(PerspectiveCamera cam, int playerRadius) {
        // Uses a fixed fog colour of (0.564, 0.792, 0.976, 1).
        renderWithFog(cam, playerRadius, 0.564f, 0.792f, 0.976f, 1.0f);
    }

    public void renderWithFog(PerspectiveCamera cam, int playerRadius, float fogR, float fogG, float fogB, float fogA) {
        // Depth test and back-face culling are on only for this draw and are switched off again at
        // the end.
        Gdx.gl.glEnable(GL20.GL_DEPTH_TEST);
        Gdx.gl.glEnable(GL20.GL_CULL_FACE);
        Gdx.gl.glCullFace(GL20.GL_BACK);
        Gdx.gl.glDepthFunc(GL20.GL_LESS);

        shader.begin();
        shader.setUniformMatrix(UNIFORM_PROJ_VIEW_TRANS, cam.combined);
        shader.setUniformf(UNIFORM_CAMERA_POSITION, cam.position.x, cam.position.y, cam.position.z, 1.1881f / cam.far * cam.far);
        shader.setUniformf(UNIFORM_PLAYER_RADIUS, playerRadius);

        atlasTexture.bind(0);

        // Applies the maximum anisotropy to the atlas texture just bound to unit 0.
        if (supportsAnisotropy()) {
            Gdx.gl20.glTexParameterf(GL20.GL_TEXTURE_2D, GL20.GL_TEXTURE_MAX_ANISOTROPY_EXT, maxAnisotropy);
        }
        shader.setUniformi(UNIFORM_DIFFUSE_TEXTURE, 0);
        shader.setUniformf(UNIFORM_FOG_COLOR, fogR, fogG, fogB, fogA);

        // Each mesh is drawn whole, as vertexCount vertices of triangles.
        for (ChunkMesh chunk : chunks) {
            chunk.bind(shader);
            Gdx.gl20.glDrawArrays(GL20.GL_TRIANGLES, 0, chunk.vertexCount);
            chunk.unbind(shader);
        }

        shader.end();

        Gdx.gl.glDisable(GL20.GL_CULL_FACE);
        Gdx.gl.glDisable(GL20.GL_DEPTH_TEST);
    }

    public void removeChunk(GridPoint key) {
        // Does nothing once the shared pool has shut down.
        if (com.talderex.isometricviewer.util.Pool.isShutdown()) return;
        visibleChunks.remove(key);
        // A key's vertices can be spread over several meshes, so every mesh is checked. Meshes
        // left empty are then disposed.
        for (int i = 0; i < chunks.size; i++) {
            ChunkMesh chunk = chunks.get(i);
            if (chunk.contains(key))
                chunk.remove(key);
        }
        removeEmptyChunks();
    }

    // Проверить загружен ли чанк
    public boolean isChunkLoaded(int cX, int cZ) {
        // The lookup matches only if GridPoint.of gives a point equal to the copies stored by
        // markVisible.
        return visibleChunks.contains(GridPoint.of(cX, cZ));
    }

    // Очистить временные буфера и тормознуть поток генерации мешей
    public void cancelBuild() {
        // Cancels any pending build and drops the recorded ranges, so a following buildMeshes has
        // nothing to copy.
        if (buildTask != null)
            buildTask.cancel(true);
        releaseBuffers();
    }

    public void setSliceMin(int min) {
        this.sliceMin = min;
    }

    /**
     * Blocks the caller until the render thread has run the task. It is meant to be called off the
     * render thread, because the posted runnable runs there.
     */
    public void buildMeshes() {
        BuildMeshesTask meshesTask = new BuildMeshesTask();
        buildTask = new FutureTask<>(meshesTask);
        // When the pool is shut down, nothing is posted and buildTask is never run.
        if (com.talderex.isometricviewer.util.Pool.isShutdown()) return;
        synchronized (LOCK) {
            // wait releases LOCK so the posted task can enter it. A notify or the 500 ms timeout
            // only rechecks: the call returns once this task has built the meshes (or was
            // cancelled or failed) or the pool shuts down.
            Gdx.app.postRunnable(buildTask);
            try {
                while (!meshesTask.built && !buildTask.isDone() && !com.talderex.isometricviewer.util.Pool.isShutdown()) LOCK.wait(500);
            } catch (InterruptedException e) {
                Gdx.app.error("tester", "interrupt createMeshesFromTempBuffers");
            }
        }
    }


    @Override
    protected void releaseNative(long nativeHandle) {
        nativeDispose(nativeHandle);
    }

    /**
     * Нативная секция вызывает этот метод, чтобы получить буфер для вершин.
     * При переполнении текущего буфера берётся новый из пула.
     */
    public FloatBuffer getFloatBuffer() {
        // Returns null after the pool has shut down.
        if (com.talderex.isometricviewer.util.Pool.isShutdown()) return null;
        // When the position reaches vertexLimit, cursor's range in the old batch ends there, a new
        // batch is taken, and cursor's range restarts at 0 in it. This way one chunk can span
        // several batches, with one pointMap entry in each.
        if (nativeGetVertexPosition(nativePointer) >= vertexLimit) {
            if (currentBuffer != null)
                currentBuffer.setMappedY(cursor, nativeGetVertexPosition(nativePointer));
            currentBuffer = bufferPool.obtain();
            usedBuffers.add(currentBuffer);
            nativeSetVertexPosition(nativePointer, 0);
            currentBuffer.putPoint(cursor, nativeGetVertexPosition(nativePointer));
        }
        return currentBuffer.getFloatBuffer();
    }

    public void setSliceMax(int max) {
        this.sliceMax = max;
    }

    /**
     * Stops any build, disposes the meshes, then the batches and the shader, and finally closes
     * the native resource.
     */
    public void dispose() {
        cancelBuild();
        clearChunks();
        // The pool resets the batches it drops, so it is cleared before they are disposed.
        bufferPool.clear();
        for (VertexBatch vb : pooledBuffers) vb.dispose();
        currentBuffer = null;
        cursor = null;
        usedBuffers.clear();
        pooledBuffers.clear();
        shader.dispose();
        close();
    }

    public int getPlayerChunkX() {
        return nativeGetPlayerChunkX(nativePointer);
    }

    public int getPlayerChunkZ() {
        return nativeGetPlayerChunkZ(nativePointer);
    }

    public Vector3 getPlayerPosition() {
        if (playerPosition == null) {
            // The divisions and the multiplier cancel to a factor of 32 overall, and y also gets
            // +32. For example, a native x of 1.5 gives 1.5 / 512 * 16384 = 48.
            int scale = 512 * 32;
            playerPosition = new Vector3(
                    nativeGetPlayerX(nativePointer) / 32F / 16F * scale,
                    nativeGetPlayerY(nativePointer) / 32F / 16F * scale + 32,
                    nativeGetPlayerZ(nativePointer) / 32F / 16F * scale
            );
        }
        return playerPosition;
    }

    public int getVisibleChunkCount() {
        return visibleChunks.size();
    }

    public int getTopY() {
        return nativeGetTopY(nativePointer);
    }

    public int getWorldTop() {
        return nativeGetWorldTop(nativePointer);
    }

    private native void nativeBuildChunk2D(long nativePointer, int cX, int cZ);

    private native void nativeBuildChunk3D(long nativePointer, int cX, int cZ, int min, int max);

    private native void nativeDispose(long nativePointer);

    public static native void nativeSetUV(String uvName, float[] arr);

    private native void nativeSetVertexLimit(long nativePointer, int limit);

    private native int nativeGetVertexPosition(long nativePointer);

    private native void nativeSetVertexPosition(long nativePointer, int vertexPosition);

    private native int nativeGetPlayerChunkX(long nativePointer);

    private native int nativeGetPlayerChunkY(long nativePointer);

    private native int nativeGetPlayerChunkZ(long nativePointer);

    private native float nativeGetPlayerX(long nativePointer);

    private native float nativeGetPlayerY(long nativePointer);

    private native float nativeGetPlayerZ(long nativePointer);

    private native int nativeGetTopY(long nativePointer);

    private native int nativeGetWorldTop(long nativePointer);

    private native void nativePutBuildingInMinecraft(long nativePointer, long id, int chunkX, float botZ, int serverY, float y) throws IOException, DatabaseCorruptException, NotFoundException, NotSupportedException, InvalidArgumentException;

    public static native boolean nativeUVMapIsEmpty();

    /**
     * Pool of vertex batches. newObject runs only when no free batch is available.
     */
    class BufferPool extends Pool<VertexBatch> {

        @Override
        protected VertexBatch newObject() {
            VertexBatch vb = new VertexBatch(1);
            // Every batch created is recorded so dispose can reach it.
            pooledBuffers.add(vb);
            return vb;
        }

    }

    /**
     * Copies every recorded range from the used batches into meshes, then releases the batches and
     * wakes buildMeshes.
     */
    class BuildMeshesTask implements Callable<Boolean> {
        // Set under LOCK before notify: the FutureTask counts as done only after call returns.
        boolean built;

        @Override
        public Boolean call() throws Exception {
            synchronized (LOCK) {
                for (VertexBatch buffer : usedBuffers) {
                    Set<Map.Entry<GridPoint, GridPoint>> pointSet = buffer.getPointMap().entrySet();
                    for (Map.Entry<GridPoint, GridPoint> o : pointSet) {
                        GridPoint key = o.getKey();
                        GridPoint value = o.getValue();
                        // value.x is the start offset and value.y the end offset of this key's
                        // range. limit is the vertex count left to copy.
                        int offset = value.x;
                        int limit = value.y - offset;
                        // chunk.add returns how many vertices it took, and the loop moves on to
                        // further meshes until the range is used up. For example, range 100..400
                        // gives limit 300: a mesh with room for 120 takes 120, offset becomes 220
                        // and limit 180, and the next mesh takes the rest.
                        while (true) {
                            ChunkMesh chunk = obtainChunk();
                            // Seeks the batch to offset before each add, so every pass reads from
                            // where the previous one stopped.
                            buffer.setPosition(offset);
                            int consumed = chunk.add(key, buffer.getFloatBuffer(), limit);
                            offset += consumed;
                            limit -= consumed;
                            if (limit == 0) break;
                        }
                    }
                }
                // Batches go back to the pool only after all ranges have been copied out of them.
                releaseBuffers();
                built = true;
                LOCK.notify();
                return true;
            }
        }
    }
}
