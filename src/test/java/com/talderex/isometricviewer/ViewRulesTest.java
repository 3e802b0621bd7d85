/*
 * Checks the 3D view's grid arithmetic and mesh bookkeeping against fixed numbers. The last two
 * tests set Gdx.gl to HeadlessGL20, which hands out handles without drawing. They then run inside
 * a HeadlessApplication that they exit in a finally block, so its loop ends even when an assertion
 * fails.
 */
package com.talderex.isometricviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.talderex.isometricviewer.View.BoxMeshRenderer;
import com.talderex.isometricviewer.View.ChunkMesh;
import com.talderex.isometricviewer.View.ChunksRenderer;
import com.talderex.isometricviewer.util.GridPoint;
import com.talderex.isometricviewer.util.VertexBatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.gdx.HeadlessGL20;

/** The 3D view's arithmetic: NumberTool's grid and ChunkMesh's ranges. */
@RunWith(RobolectricTestRunner.class)
public class ViewRulesTest {

    @Test
    public void gridArithmeticOfBlocksAndRegions() {
        // -1 lands in region -1 and block -1, so both divisions floor instead of truncating toward
        // 0.
        assertEquals(1, NumberTool.regionOf(600));
        assertEquals(0, NumberTool.regionOf(511));
        assertEquals(-1, NumberTool.regionOf(-1));
        assertEquals(2, NumberTool.blockOf(70));
        assertEquals(-1, NumberTool.blockOf(-1));
        // roundToBlockAway moves away from zero to a block boundary, 40 to 64 and -40 to -64, and
        // leaves 64 and 0 as they are; the last argument is the float tolerance.
        assertEquals(64, NumberTool.roundToBlockAway(40), 0);
        assertEquals(-64, NumberTool.roundToBlockAway(-40), 0);
        assertEquals(64, NumberTool.roundToBlockAway(64), 0);
        assertEquals(0, NumberTool.roundToBlockAway(0), 0);
        // floorToBlock(-1) gives -32, not 0, so it floors below zero as blockOf does.
        assertEquals(64, NumberTool.floorToBlock(70), 0);
        assertEquals(-32, NumberTool.floorToBlock(-1), 0);
    }

    @Test
    public void aChunkRangeSplitsOverMeshesInWholeTrianglesAndRemovalCloses() throws Exception {
        Gdx.gl = Gdx.gl20 = HeadlessGL20.create();
        HeadlessApplication app = new HeadlessApplication(new ApplicationAdapter() {
        });
        try {
            VertexBatch batch = new VertexBatch(1);
            GridPoint a = new GridPoint(1, 2);
            GridPoint b = new GridPoint(3, 4);
            // The map pairs a with (0, 100): the 0 given to putPoint, with the y set after it.
            batch.putPoint(a, 0);
            batch.setMappedY(a, 100);
            assertEquals(new GridPoint(0, 100), batch.getPointMap().get(a));

            ChunkMesh first = new ChunkMesh(ChunksRenderer.MODE_3D);
            batch.setPosition(0);
            // 18 floats are three vertices of six floats each, as the CAPACITY - 3 vertex count
            // after removing b shows.
            assertEquals(18, first.add(b, batch.getFloatBuffer(), 18));
            int total = ChunkMesh.CAPACITY * 6;
            batch.setPosition(0);
            // With b holding 18 of the mesh's CAPACITY * 6 floats, a gets only the rest, total -
            // 18, in whole triangles, and the mesh is then full.
            int consumed = first.add(a, batch.getFloatBuffer(), total);
            assertEquals(total - 18, consumed);
            assertEquals(0, consumed % 18);
            assertFalse(first.hasSpace());
            // a's next 18 floats go to a fresh mesh, so one chunk can span meshes.
            ChunkMesh second = new ChunkMesh(ChunksRenderer.MODE_3D);
            assertEquals(18, second.add(a, batch.getFloatBuffer(), 18));

            // size counts floats and vertexCount counts vertices, so removing b's triangle leaves
            // total - 18 and CAPACITY - 3.
            first.remove(b);
            assertFalse(first.contains(b));
            assertTrue(first.contains(a));
            assertEquals(total - 18, first.size());
            assertEquals(ChunkMesh.CAPACITY - 3, first.vertexCount);
            first.remove(a);
            assertEquals(0, first.size());
            batch.dispose();
        } finally {
            app.exit();
        }
    }

    /** The selection's boxes are rebuilt with each point; the old model's meshes go. */
    @Test
    public void rebuildingTheBoxesKeepsOneModel() {
        Gdx.gl = Gdx.gl20 = HeadlessGL20.create();
        HeadlessApplication app = new HeadlessApplication(new ApplicationAdapter() {
        });
        try {
            BoxMeshRenderer boxes = new BoxMeshRenderer();
            Array<Vector3> points = new Array<>(new Vector3[]{new Vector3(0, 0, 0), new Vector3(64, 0, 0), new Vector3(64, 0, 64)});
            float[] polygon = {0, 0, 64, 0, 64, 64};
            boxes.buildMesh(points, polygon, -32, -32);
            // Two more builds must leave the managed-mesh status as it was after one, so each
            // rebuild must drop the meshes it replaces.
            String once = Mesh.getManagedStatus();
            boxes.buildMesh(points, polygon, -32, -32);
            boxes.buildMesh(points, polygon, -32, -32);
            assertEquals(once, Mesh.getManagedStatus());
            boxes.dispose();
        } finally {
            app.exit();
        }
    }
}
