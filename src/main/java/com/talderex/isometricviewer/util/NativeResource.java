package com.talderex.isometricviewer.util;

/**
 * A handle owned by the native world engine, which this class loads on first use. close()
 * releases the handle once and leaves 0 behind.
 */
public abstract class NativeResource {

    static {
        System.loadLibrary("worldengine");
    }

    protected long nativePointer;

    public long getPointer() {
        return nativePointer;
    }

    protected abstract void releaseNative(long nativeHandle);

    public void close() {
        if (nativePointer != 0) {
            releaseNative(nativePointer);
            nativePointer = 0;
        }
    }
}
