package com.calvevik.date.im;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The IM pipeline's worker: one thread, so pushes are parsed and handed on in arrival order.
 */
public final class ImExecutor {

    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "im-executor");
        thread.setDaemon(true);
        return thread;
    });

    private ImExecutor() {
    }

    public static void execute(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }
}
