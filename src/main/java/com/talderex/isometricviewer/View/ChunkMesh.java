package com.talderex.isometricviewer.View;

import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.talderex.isometricviewer.util.GridPoint;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * One GL mesh holding the vertices of several chunks, each chunk a range of floats. Vertices are
 * position, texture coordinates and, in 3D, light: 6 floats a vertex, 5 in 2D. A range is taken in
 * whole triangles where it must be split, and a chunk split over batches may hold several ranges.
 */
public class ChunkMesh {

    public static final int CAPACITY = 6000;

    public int vertexCount;

    private final int floatsPerVertex;
    private final float[] vertices;
    private final List<Range> ranges = new ArrayList<>();
    private int used;
    private boolean dirty;
    private final Mesh mesh;

    public ChunkMesh(int renderType) {
        boolean is3D = renderType == ChunksRenderer.MODE_3D;
        floatsPerVertex = is3D ? 6 : 5;
        vertices = new float[CAPACITY * floatsPerVertex];
        VertexAttributes attributes = is3D
                ? new VertexAttributes(VertexAttribute.Position(), VertexAttribute.TexCoords(0),
                        new VertexAttribute(VertexAttributes.Usage.Generic, 1, "a_light"))
                : new VertexAttributes(VertexAttribute.Position(), VertexAttribute.TexCoords(0));
        mesh = new Mesh(false, CAPACITY, 0, attributes);
    }

    private int triangleFloats() {
        return 3 * floatsPerVertex;
    }

    public boolean hasSpace() {
        return vertices.length - used >= triangleFloats();
    }

    public int size() {
        return used;
    }

    /**
     * Copies up to limit floats from the buffer's position and returns how many it took: all of
     * them when they fit, else as many whole triangles as fit.
     */
    public int add(GridPoint key, FloatBuffer buffer, int limit) {
        int space = vertices.length - used;
        int consumed = limit <= space ? limit : space - space % triangleFloats();
        if (consumed == 0) return 0;
        buffer.get(vertices, used, consumed);
        ranges.add(new Range(new GridPoint(key.x, key.y), used, consumed));
        used += consumed;
        vertexCount = used / floatsPerVertex;
        dirty = true;
        return consumed;
    }

    public boolean contains(GridPoint key) {
        for (Range range : ranges) {
            if (range.key.equals(key)) return true;
        }
        return false;
    }

    /**
     * Drops every range of the chunk and closes the gaps.
     */
    public void remove(GridPoint key) {
        List<Range> kept = new ArrayList<>();
        int write = 0;
        for (Range range : ranges) {
            if (range.key.equals(key)) continue;
            System.arraycopy(vertices, range.start, vertices, write, range.length);
            range.start = write;
            write += range.length;
            kept.add(range);
        }
        ranges.clear();
        ranges.addAll(kept);
        used = write;
        vertexCount = used / floatsPerVertex;
        dirty = true;
    }

    public void bind(ShaderProgram shader) {
        if (dirty) {
            mesh.setVertices(vertices, 0, used);
            dirty = false;
        }
        mesh.bind(shader);
    }

    public void unbind(ShaderProgram shader) {
        mesh.unbind(shader);
    }

    public void dispose() {
        mesh.dispose();
        ranges.clear();
        used = 0;
        vertexCount = 0;
    }

    private static class Range {
        final GridPoint key;
        int start;
        final int length;

        Range(GridPoint key, int start, int length) {
            this.key = key;
            this.start = start;
            this.length = length;
        }
    }
}
