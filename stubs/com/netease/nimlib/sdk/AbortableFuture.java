// Stand-in for NetEase NIM's AbortableFuture: an InvocationFuture whose callback can be called off.
package com.netease.nimlib.sdk;

public class AbortableFuture<T> extends InvocationFuture<T> {
    public AbortableFuture(int code, T result, Throwable exception) {
        super(code, result, exception);
    }

    public boolean abort() {
        boolean was = aborted;
        aborted = true;
        return !was;
    }
}
