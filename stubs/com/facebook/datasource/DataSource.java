// Stand-in for Fresco DataSource: the result of one pipeline request, which can be closed (cancelled).
package com.facebook.datasource;

public interface DataSource<T> {
    boolean isClosed();

    boolean isFinished();

    boolean hasFailed();

    T getResult();

    Throwable getFailureCause();

    boolean close();
}
