/*
 * Offers callers two places to run work: the shared pool from ExecutorFactory, and the main thread
 * through one Handler, which also serves delayed posts and their removal.
 */
package com.calvevik.base.executor;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

/**
 * Work executor (shared pool) and main-thread executor with delayed posts.
 */
public class TaskExecutor {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Executor mainExecutor = new Executor() {
        @Override
        public void execute(Runnable command) {
            // On the main thread the command runs at once, ahead of anything already posted; from
            // other threads it is queued on the main looper.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                command.run();
            } else {
                mainHandler.post(command);
            }
        }
    };

    private TaskExecutor() {
    }

    private static final class Holder {
        static final TaskExecutor INSTANCE = new TaskExecutor();
    }

    public static TaskExecutor getInstance() {
        return Holder.INSTANCE;
    }

    public ExecutorService getWorkExecutor() {
        return ExecutorFactory.getInstance().getExecutor();
    }

    public ExecutorService getExecutor() {
        // Returns the same pool as getWorkExecutor.
        return getWorkExecutor();
    }

    public Executor getMainExecutor() {
        return mainExecutor;
    }

    public void postToMain(Runnable task) {
        // Always queues the task, even when called on the main thread.
        mainHandler.post(task);
    }

    public void postToMainDelayed(Runnable task, long delayMillis) {
        mainHandler.postDelayed(task, delayMillis);
    }

    public void removeFromMain(Runnable task) {
        if (task != null) {
            // Removes only pending posts of this same Runnable instance; a post that has already
            // run is unaffected.
            mainHandler.removeCallbacks(task);
        }
    }
}
