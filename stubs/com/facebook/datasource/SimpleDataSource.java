// Stand-in for Fresco SimpleDataSource: a DataSource whose result or failure is set by its producer.
package com.facebook.datasource;

public class SimpleDataSource<T> implements DataSource<T> {
    private boolean closed;
    private boolean finished;
    private T result;
    private Throwable failure;

    public static <T> SimpleDataSource<T> create() {
        return new SimpleDataSource<>();
    }

    public synchronized boolean setResult(T value) {
        if (closed || finished) {
            return false;
        }
        result = value;
        finished = true;
        return true;
    }

    /**
     * Fresco rejects a null throwable with a NullPointerException. Here null is stored, so the
     * source is finished but hasFailed gives false.
     */
    public synchronized boolean setFailure(Throwable throwable) {
        if (closed || finished) {
            return false;
        }
        failure = throwable;
        finished = true;
        return true;
    }

    @Override
    public synchronized boolean isClosed() {
        return closed;
    }

    @Override
    public synchronized boolean isFinished() {
        return finished;
    }

    @Override
    public synchronized boolean hasFailed() {
        return failure != null;
    }

    @Override
    public synchronized T getResult() {
        return result;
    }

    @Override
    public synchronized Throwable getFailureCause() {
        return failure;
    }

    @Override
    public synchronized boolean close() {
        if (closed) {
            return false;
        }
        closed = true;
        result = null;
        return true;
    }
}
