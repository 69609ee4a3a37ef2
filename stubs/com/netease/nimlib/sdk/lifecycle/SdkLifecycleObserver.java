// Stand-in for NetEase NIM's SdkLifecycleObserver: reports that the in-memory IM stand-in is ready
// (right away, since NIMClient.init has already run).
package com.netease.nimlib.sdk.lifecycle;

import android.os.Handler;
import android.os.Looper;

import com.netease.nimlib.sdk.Observer;

public class SdkLifecycleObserver {
    SdkLifecycleObserver() {
    }

    public void observeMainProcessInitCompleteResult(final Observer<Boolean> observer, boolean register) {
        if (!register || observer == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                observer.onEvent(Boolean.TRUE);
            }
        });
    }
}
