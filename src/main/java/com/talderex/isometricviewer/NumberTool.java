package com.talderex.isometricviewer;

/**
 * The mode handed between the activities as the intent extra "mode", the debug overlay switch and
 * the grid arithmetic of the 3D view: one block is 32 units, one region (a chunk) is 16 blocks,
 * 512 units.
 */
public class NumberTool {

    public enum mode {SELECTING, PLACING, REVIEWING, RESTORING}

    /**
     * Turns on the debug text of MainGame, the screens and the camera controllers.
     */
    public static boolean reviewing = false;

    public static final int BLOCK_SIZE = 32;
    public static final int REGION_SIZE = 16 * BLOCK_SIZE;

    /**
     * Index of the region that holds the coordinate, e.g. 600 gives 1 and -1 gives -1.
     */
    public static int regionOf(float value) {
        return (int) Math.floor(value / REGION_SIZE);
    }

    /**
     * Index of the block that holds the coordinate, e.g. 70 gives 2 and -1 gives -1.
     */
    public static int blockOf(float value) {
        return (int) Math.floor(value / BLOCK_SIZE);
    }

    /**
     * The block edge away from zero, e.g. 40 gives 64 and -40 gives -64; 64 stays 64.
     */
    public static float roundToBlockAway(float value) {
        return Math.signum(value) * (float) Math.ceil(Math.abs(value) / BLOCK_SIZE) * BLOCK_SIZE;
    }

    /**
     * The block edge below the coordinate, e.g. 70 gives 64 and -1 gives -32.
     */
    public static float floorToBlock(float value) {
        return blockOf(value) * (float) BLOCK_SIZE;
    }
}
