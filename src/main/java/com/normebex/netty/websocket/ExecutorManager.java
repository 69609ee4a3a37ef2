/*
 * Owns two independent single-thread executors. Each executor is created on first use and replaced
 * on restart, so the tasks on one executor run one at a time in the order they were submitted.
 * ImsConnection queues reconnect work on the primary executor, and HeartbeatHandler queues
 * heartbeat sends on the secondary one. Every method is synchronized, so a start, a submit and a
 * shutdown on the same manager never interleave.
 */
package com.normebex.netty.websocket;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 线程池管理
 */
public class ExecutorManager {

    private ExecutorService primaryExecutor;
    private ExecutorService secondaryExecutor;

    /**
     * Restarting first discards the old executor, which interrupts its running task and drops its
     * queued ones.
     */
    public synchronized void startPrimary() {
        shutdownPrimary();
        primaryExecutor = Executors.newSingleThreadExecutor();
    }

    public synchronized void startSecondary() {
        shutdownSecondary();
        secondaryExecutor = Executors.newSingleThreadExecutor();
    }

    /**
     * A null executor, whether before any start or after a shutdown, is created on demand.
     */
    public synchronized void executePrimary(Runnable runnable) {
        if (primaryExecutor == null) {
            startPrimary();
        }
        primaryExecutor.execute(runnable);
    }

    public synchronized void executeSecondary(Runnable runnable) {
        if (secondaryExecutor == null) {
            startSecondary();
        }
        secondaryExecutor.execute(runnable);
    }

    /**
     * The field is nulled even if shutdownNow throws, so the next executePrimary builds a fresh
     * executor.
     */
    public synchronized void shutdownPrimary() {
        if (primaryExecutor != null) {
            try {
                primaryExecutor.shutdownNow();
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                primaryExecutor = null;
            }
        }
    }

    public synchronized void shutdownSecondary() {
        if (secondaryExecutor != null) {
            try {
                secondaryExecutor.shutdownNow();
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                secondaryExecutor = null;
            }
        }
    }
}
