/*
 * Turns a chain of selection points into a set of marked block positions and draws them as boxes
 * over the world. computeSelectedBlocks joins each point to the next, and the last to the first,
 * with a stepped line on the x-z plane. It collects block positions without repeats into
 * selectedBlocks. rebuildBoxes then packs their x and z into a float array and hands it to
 * BoxMeshRenderer with the y range of the points. updateCenter and containsXZ read the same
 * selectedBlocks list.
 */
package com.talderex.isometricviewer.Screen;

import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;
import com.talderex.isometricviewer.GameController;
import com.talderex.isometricviewer.View.BoxMeshRenderer;
import com.talderex.isometricviewer.View.overlay.RenderOverlay;
import com.talderex.isometricviewer.input.listener.ChunkFactory;
import com.talderex.isometricviewer.camera.CameraController;

public abstract class SelectingScreen extends WorldScreen
{
    protected Array<Vector3> selectionPoints;
    protected Array<Vector3> selectedBlocks;
    protected FloatArray vertexData;
    protected BoxMeshRenderer boxRenderer;
    protected int upperLayer = 0;
    protected int lowerLayer = 0;

    protected native long nativeCreateSelectedArea(long terrain);
    protected native void nativeLoadChunkArea(long areaHandle, int chunkX, int chunkZ, boolean[][] blocks);
    protected native void nativeSaveSelectedChunksOnDisk(long terrain, String dirPath, String archiveName,
                                                         int minX, int minZ, int maxX, int maxZ);

    public SelectingScreen(GameController game, boolean swipeMode, int renderType, String vertexShader, String fragmentShader)
    {
        super(game, swipeMode, renderType, vertexShader, fragmentShader);

        this.boxRenderer = new BoxMeshRenderer();
        this.selectionPoints = new Array<>();
        this.selectedBlocks = new Array<>(Vector3.class);
        this.vertexData = new FloatArray();
    }

    private void addLineBlocks(int x1, int y1, int z1, int x2, int z2)
    {
        // The deltas are in 32-unit blocks, and integer division truncates toward zero.
        int dx = (x2-x1)/32;
        int dz = (z2-z1)/32;

        int xd1 = dx < 0 ? -32 : dx > 0 ?  32 : 0;
        int zd1 = dz < 0 ? -32 : dz > 0 ?  32 : 0;

        int xd2 = dx < 0 ? -32 : dx > 0 ?  32 : 0;
        int zd2 = 0;

        int longest = Math.abs(dx);
        int shortest = Math.abs(dz);

        if (!(longest > shortest))
        {
            // z is the longer axis: swap the lengths and step along z on non-diagonal moves
            longest = Math.abs(dz);
            shortest = Math.abs(dx);

            if (dz < 0) zd2 = -32;
            else if (dz > 0) zd2 = 32;
            else zd2 = 0;

            xd2 = 0;
        }

        // Error accumulator for a Bresenham-style walk. Each step adds the shorter length, and
        // reaching the longer length triggers a diagonal step.
        int half = longest >> 1;

        // Visits longest + 1 positions, so both ends are included. For example, dx 3 and dz 1 step
        // straight, diagonal, straight and give four blocks.
        for (int p = 0; p <= longest; p++)
        {
            int startX = x1;

            // Shifts the corner 16 units toward zero on each axis, so 64 becomes 48, -64 becomes
            // -48 and 0 becomes 16.
            int xv = x1 > 0 ? -16 : 16;
            int zv = z1 > 0 ? -16 : 16;

            Vector3 block = new Vector3(startX + xv, y1, z1 + zv);

            // contains with identity false compares with equals, so a block already added by an
            // earlier segment is not added again.
            if (!this.selectedBlocks.contains(block, false))
                this.selectedBlocks.add(block);

            half += shortest;

            if (half >= longest)
            {
                half -= longest;
                x1 += xd1;
                z1 += zd1;
            }
            else
            {
                x1 += xd2;
                z1 += zd2;
            }
        }
    }

    protected void computeSelectedBlocks()
    {
        this.selectedBlocks.clear();

        for (int i = 0; i < selectionPoints.size; i++)
        {
            Vector3 start = selectionPoints.get(i);

            // get the next vector
            Vector3 dest;
            if (i < selectionPoints.size - 1)
                dest = selectionPoints.get(i+1);
            else if (selectionPoints.size > 1)
                dest = selectionPoints.get(0);
            else
            {
                int xv = start.x > 0 ? -16 : 16;
                int zv = start.z > 0 ? -16 : 16;

                selectedBlocks.add(new Vector3(start.x+xv, start.y, start.z+zv));
                return;
            }

            addLineBlocks((int)start.x, (int)start.y, (int)start.z, (int)dest.x, (int)dest.z);
        }
    }

    protected float[] buildVertexArray()
    {
        vertexData.clear();

        for (int i = 0; i < selectedBlocks.size; i++)
        {
            Vector3 position = selectedBlocks.get(i);
            // Two floats per block, x then z, so n blocks give 2n values. The buffer is reused
            // between calls.
            vertexData.add(position.x);
            vertexData.add(position.z);
        }

        return vertexData.toArray();
    }

    protected void rebuildBoxes()
    {
        buildBoxesAuto(buildVertexArray());
    }

    protected void updateCenter(Array<Vector3> blocks)
    {
        if (blocks.size > 0)
        {
            float left = blocks.first().x;
            float up = blocks.first().z;
            float right = left;
            float down = up;

            for (Vector3 block : blocks)
            {
                if (block.x < left) left = block.x;
                if (block.x > right) right = block.x;
                if (block.z < up) up = block.z;
                if (block.z > down) down = block.z;
            }

            // Moves the spawn to the middle of the blocks' x-z bounding rectangle and keeps its y.
            // For example, x from 16 to 80 gives 48. An empty list leaves the spawn unchanged.
            spawnPosition.x = (left + right)/2;
            spawnPosition.z = (up + down)/2;
        }
    }

    protected void buildBoxesAuto(float[] vertexData)
    {
        if (selectionPoints.size > 0)
        {
            // The vertical range comes from the selection points, not the selected blocks. With no
            // points the boxes get 0 to 0.
            float high = selectionPoints.first().y;
            float low = selectionPoints.first().y;

            for (Vector3 block : selectionPoints)
            {
                if (block.y < low) low = block.y;
                if (block.y > high) high = block.y;
            }

            buildBoxes(vertexData, low, high);
        }
        else
        {
            buildBoxes(vertexData, 0, 0);
        }
    }

    protected void buildBoxes(float[] data, float low, float high)
    {
        boxRenderer.buildMesh(selectedBlocks, data, low, high);
    }

    protected boolean containsXZ(float x, float z)
    {
        // Linear scan that ignores y and needs an exact float match on x and z.
        for (int i = 0; i < selectedBlocks.size; i++)
        {
            Vector3 block = selectedBlocks.get(i);
            if (block.x == x && block.z == z)
                return true;
        }
        return false;
    }

    @Override
    public void dispose()
    {
        super.dispose();
        boxRenderer.dispose();
    }

    @Override
    public void render(float delta)
    {
        super.render(delta);
        // The boxes are drawn with the player camera after the world, so they appear over it.
        boxRenderer.render(camera);
    }

    @Override
    protected ChunkFactory createInputListener()
    {
        return null;
    }

    @Override
    protected RenderOverlay createView()
    {
        return null;
    }

    @Override
    protected CameraController createInputHandler()
    {
        return null;
    }
}
