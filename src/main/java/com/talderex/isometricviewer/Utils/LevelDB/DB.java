/*
 * Opens a native database in a "db" subfolder of the given path and reads player data through the
 * handle stored in nativePointer, which releaseNative later closes. open must succeed before
 * getPlayerData, which reads with a fixed key of 0.
 */
package com.talderex.isometricviewer.Utils.LevelDB;

import com.badlogic.gdx.Gdx;
import com.talderex.isometricviewer.util.NativeResource;

import java.io.IOException;
import java.util.Arrays;

public class DB extends NativeResource {

    private static native long nativeOpen(String path) throws IOException, DatabaseCorruptException, NotFoundException, NotSupportedException, InvalidArgumentException;

    private static native void nativeClose(long nativeHandle);

    private static native byte[] nativeGetPlayerFromDB(long nativeHandle, long key);

    /**
     * Logs both arrays element by element under the "tester" tag.
     */
    public static void logEntry(byte[] key, byte[] value) {
        Gdx.app.log("tester", "key: " + Arrays.toString(key) + " value: " + Arrays.toString(value));
    }

    public void open(final String path) throws IOException, DatabaseCorruptException, NotFoundException, NotSupportedException, InvalidArgumentException {
        // The suffix is appended as is, so "worlds/a" opens "worlds/a/db/".
        long nativeHandle = nativeOpen(path + "/db/");
        nativePointer = nativeHandle;
    }

    public byte[] getPlayerData() {
        byte[] playerIntoDB = nativeGetPlayerFromDB(nativePointer, 0);
        return playerIntoDB;
    }

    @Override
    protected void releaseNative(long nativeHandle) {
        nativeClose(nativeHandle);
    }

}
