// Stand-in for NetEase NIM's AuthServiceObserver: tells the app's observers of login state changes.
package com.netease.nimlib.sdk.auth;

import android.os.Handler;
import android.os.Looper;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A class here, built by NIMClient.getService; in NIM it is an interface the SDK implements.
 */
public class AuthServiceObserver {
    private final List<Observer<StatusCode>> statusObservers = new CopyOnWriteArrayList<>();

    AuthServiceObserver() {
    }

    public void observeOnlineStatus(Observer<StatusCode> observer, boolean register) {
        if (register) {
            if (!statusObservers.contains(observer)) statusObservers.add(observer);
        } else {
            statusObservers.remove(observer);
        }
    }

    void notifyStatus(final StatusCode code) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (Observer<StatusCode> o : statusObservers) {
                    o.onEvent(code);
                }
            }
        });
    }
}
