/*
 * Holds a direct float buffer sized for ViewConfig.MAX_VERTEX_COUNT vertices, together with a map
 * from grid points to mutable per-point values, for use in a libGDX pool. reset zeroes the buffer
 * and rewinds both positions so a pooled instance can be reused. dispose frees the native memory
 * and nulls both buffers.
 */
package com.talderex.isometricviewer.util;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.BufferUtils;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.talderex.isometricviewer.View.ViewConfig;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.HashMap;

public class VertexBatch implements com.badlogic.gdx.utils.Pool.Poolable{

    private HashMap<GridPoint, GridPoint> pointMap = new HashMap<>();

    private int bufferSize;
    private ByteBuffer byteBuffer;
    private FloatBuffer floatBuffer;

    public VertexBatch(int dimension) {

        int floatCapacity;

        // Dimension 0 gives 5 floats per vertex, 1 gives 6, and any other value throws.
        if (dimension == 0)
            floatCapacity = ViewConfig.MAX_VERTEX_COUNT * 5;
        else if (dimension == 1) {
            floatCapacity = ViewConfig.MAX_VERTEX_COUNT * 6;
        } else
            throw new GdxRuntimeException("Wrong dimension!");

        // Four bytes per float: 1000 vertices of dimension 1 give 6000 floats, or 24000 bytes.
        bufferSize = 4 * floatCapacity;
        byteBuffer = BufferUtils.newUnsafeByteBuffer(bufferSize);
        floatBuffer = byteBuffer.asFloatBuffer();
    }

    public void dispose() {
        try {
            BufferUtils.disposeUnsafeByteBuffer(byteBuffer);
            byteBuffer = null;
            floatBuffer = null;
        } catch (IllegalArgumentException e) {
            Gdx.app.error("tester", "dispose tempBuf: " + e.getMessage());
        }

        pointMap.clear();
    }

    public void setPosition(int position) {
        ((Buffer) floatBuffer).position(position);
    }

    public void setMappedY(GridPoint point, int y) {
        // The point must already be mapped; otherwise get returns null and the call throws
        // NullPointerException.
        pointMap.get(point).setY(y);
    }

    public HashMap<GridPoint, GridPoint> getPointMap() {
        return pointMap;
    }

    public void putPoint(GridPoint point, int localY) {
        // Copies the key so later changes to the caller's point, such as the shared GridPoint.of
        // instance, cannot alter the map key.
        pointMap.put(new GridPoint(point.x, point.y), new GridPoint(localY, localY));
    }

    public FloatBuffer getFloatBuffer() {
        return floatBuffer;
    }

    @Override
    public void reset() {

        BufferUtils.clear(byteBuffer, bufferSize);
        ((Buffer) floatBuffer).position(0);
        ((Buffer) byteBuffer).position(0);

        pointMap.clear();
    }
}
