// Stand-in helper (no NIM class): the observer lists that the in-memory NIM observer stand-ins share;
// events go to the registered observers on the main thread.
package com.netease.nimlib.sdk;

import android.os.Handler;
import android.os.Looper;

import java.util.List;

public abstract class StubObserverSupport {

    protected static <T> void toggle(List<Observer<T>> list, Observer<T> observer, boolean register) {
        if (observer == null) {
            return;
        }
        if (register) {
            if (!list.contains(observer)) list.add(observer);
        } else {
            list.remove(observer);
        }
    }

    protected static <T> void deliver(final List<Observer<T>> list, final T event) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (Observer<T> o : list) {
                    o.onEvent(event);
                }
            }
        });
    }
}
