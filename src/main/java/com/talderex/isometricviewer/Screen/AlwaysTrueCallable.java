/*
 * A raw Callable whose call always returns Boolean true, boxed as Object.
 */
package com.talderex.isometricviewer.Screen;

import java.util.concurrent.Callable;

public final class AlwaysTrueCallable implements Callable {

    @Override
    public final Object call() {
        return true;
    }
}
