/*
 * Declares a parameterless action that callers hand over and later invoke through run.
 */
package com.talderex.isometricviewer;

public interface Callback {
        void run();
}
