// Stand-in for NetEase NIM's Observer: the callback the in-memory IM stand-in calls with each event.
package com.netease.nimlib.sdk;

import java.io.Serializable;

public interface Observer<T> extends Serializable {
    void onEvent(T t);
}
