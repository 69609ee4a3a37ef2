/*
 * Runs log tasks one at a time, in submission order, on a single "log-thread" worker with a
 * bounded queue of 500. When that queue is full, the rejection handler parks tasks in an overflow
 * queue capped at 200, evicting the oldest. After each wrapped task finishes, parked tasks are
 * moved back into the executor queue. All access to the overflow queue is synchronized on that
 * queue.
 */
package com.normebex.netty.log.core;

import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AsyncLogExecutor {
    /**
     * Cap on parked overflow tasks: when 200 are parked and a 201st is rejected, the oldest parked
     * one is dropped first.
     */
    private final static int MAX_PENDING_LOG_TASK = 200;
    private final static int MAX_LOG_QUEUE_SIZE = 500;
    private static AsyncLogExecutor instance = new AsyncLogExecutor();
    private final Queue<Runnable> pendingTasks = new LinkedList<>();

    /**
     * Poor's man cache strategy using a queue. If queue if full, the first item (oldest) is
     * evicted.
     */
    private final RejectedExecutionHandler rejectionHandler =new RejectedExecutionHandler() {
            @Override
            public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
                // Runs on the submitting thread, so this lock guards against a concurrent drain on
                // the worker thread.
                synchronized (pendingTasks) {
                    if (pendingTasks.size() >= MAX_PENDING_LOG_TASK) {
                        pendingTasks.poll();
                    }
                    pendingTasks.offer(r);
                }
            }
        };
    /**
     * using single thread pool  in order
     */
    private final ThreadPoolExecutor executor =
            new ThreadPoolExecutor(1, 1, 5000L, TimeUnit.MILLISECONDS,
                    new ArrayBlockingQueue<Runnable>(MAX_LOG_QUEUE_SIZE),
                    new ThreadFactory() {
                        @Override
                        public Thread newThread(Runnable r) {
                            return new Thread(r, "log-thread");
                        }
                    },rejectionHandler);
    private AsyncLogExecutor() {

    }

    private void drainPendingTasks() {
        synchronized (pendingTasks) {
            Runnable task;
            // Peek before poll keeps a task at the head if the executor queue refuses it, so order
            // is kept and nothing is lost when the loop stops at the first failed offer.
            while ((task = pendingTasks.peek()) != null && executor.getQueue().offer(task)) {
                pendingTasks.poll();
            }
        }
    }

    public static AsyncLogExecutor getInstance() {
        if (instance == null) {
            instance = new AsyncLogExecutor();
        }
        return instance;
    }
    /**
     * Null tasks are ignored; others are wrapped so that each run ends with a drain attempt, and
     * parked wrappers drain again in turn when they later run.
     */
    public void execute(Runnable runnable) {
        if (runnable != null) {
            final Runnable task = runnable;
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        task.run();
                    } finally {
                        // In finally so parked tasks still move forward when the task throws.
                        drainPendingTasks();
                    }
                }
            });
        }
    }

}
