package com.talderex.isometricviewer.View;

public class ViewConfig {
    /**
     * Vertices one VertexBatch holds; as many as a ChunkMesh, so a batch that the engine filled up
     * to its limit fits into one mesh.
     */
    public static final int MAX_VERTEX_COUNT = ChunkMesh.CAPACITY;
}
