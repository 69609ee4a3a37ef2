/*
 * Holds one ThreadPoolExecutor shared by the whole app, created when getInstance first loads the
 * holder class.
 */
package com.calvevik.base.executor;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The app's shared worker pool (a ThreadPoolExecutor, as SVGA's executor setter needs).
 */
public class ExecutorFactory {

    private final ThreadPoolExecutor executor;

    private ExecutorFactory() {
        // Keeps at least two threads, even on a single-core device.
        int cores = Math.max(2, Runtime.getRuntime().availableProcessors());
        final AtomicInteger count = new AtomicInteger();
        // Because the queue is unbounded, tasks wait in it once the core threads are busy, so the
        // pool does not grow past cores threads.
        executor = new ThreadPoolExecutor(cores, cores * 2, 30, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "app-worker-" + count.incrementAndGet());
                // Daemon workers don't keep the JVM from exiting.
                t.setDaemon(true);
                return t;
            }
        });
        // Idle core threads also end after 30 seconds, so an unused pool holds no threads.
        executor.allowCoreThreadTimeOut(true);
    }

    private static final class Holder {
        static final ExecutorFactory INSTANCE = new ExecutorFactory();
    }

    public static ExecutorFactory getInstance() {
        return Holder.INSTANCE;
    }

    public ThreadPoolExecutor getExecutor() {
        return executor;
    }
}
