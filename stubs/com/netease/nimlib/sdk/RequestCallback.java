// Stand-in for NetEase NIM's RequestCallback: result of a call to the in-memory IM stand-in.
package com.netease.nimlib.sdk;

public interface RequestCallback<T> {
    void onSuccess(T param);

    void onFailed(int code);

    void onException(Throwable exception);
}
