// Stand-in for Play services com.google.android.gms.tasks.Task: an already-completed task that calls the
// listener matching its outcome when the listener is added.
package com.google.android.gms.tasks;

public class Task<TResult> {
    private final TResult result;
    private final Exception exception;
    private final boolean canceled;

    private Task(TResult result, Exception exception, boolean canceled) {
        this.result = result;
        this.exception = exception;
        this.canceled = canceled;
    }

    public static <T> Task<T> forResult(T result) {
        return new Task<>(result, null, false);
    }

    public static <T> Task<T> forException(Exception e) {
        return new Task<>(null, e, false);
    }

    public static <T> Task<T> forCanceled() {
        return new Task<>(null, null, true);
    }

    public boolean isComplete() {
        return true;
    }

    public boolean isSuccessful() {
        return !canceled && exception == null;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public TResult getResult() {
        if (exception != null) {
            // Play services throws RuntimeExecutionException here rather than
            // IllegalStateException.
            throw new IllegalStateException(exception);
        }
        return result;
    }

    public Exception getException() {
        return exception;
    }

    /**
     * Listeners run at once on the calling thread, while Play services delivers them later on the
     * main thread.
     */
    public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
        if (isSuccessful()) {
            listener.onSuccess(result);
        }
        return this;
    }

    public Task<TResult> addOnFailureListener(OnFailureListener listener) {
        if (exception != null) {
            listener.onFailure(exception);
        }
        return this;
    }

    public Task<TResult> addOnCanceledListener(OnCanceledListener listener) {
        if (canceled) {
            listener.onCanceled();
        }
        return this;
    }
}
