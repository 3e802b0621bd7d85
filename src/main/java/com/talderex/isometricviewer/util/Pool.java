/*
 * Runs tasks on one fixed thread pool, sized to the processor count, created on first use and held
 * in static state. add drops a task without notice once the pool is shut down or the calling
 * thread is interrupted. await shuts the pool down, waits up to five seconds, cancels what remains
 * and clears the field so the next add builds a new pool.
 */
package com.talderex.isometricviewer.util;

import com.badlogic.gdx.Gdx;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class Pool {

    private static ExecutorService executorService;

    public static void add(Runnable one) {
        if (!isShutdown()) {
            if (executorService == null)
                executorService = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());

            executorService.submit(one);
        }
    }

    public static boolean isShutdown() {

        boolean shutdown = executorService != null && executorService.isShutdown()
                || Thread.currentThread().isInterrupted();

        return shutdown;

    }

    public static void await() {
        if (executorService != null) {
            executorService.shutdown();
            try {
                executorService.awaitTermination(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Gdx.app.error("tester", "shutDownMultiThread interruption");
            }
            executorService.shutdownNow();
            executorService = null;
        }
    }
}
