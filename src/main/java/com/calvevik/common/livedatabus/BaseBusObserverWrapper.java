/*
 * Wraps a bus observer so it only receives values set after it subscribed, by comparing a snapshot
 * of the live data's version with the current version.
 */
package com.calvevik.common.livedatabus;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

public class BaseBusObserverWrapper<T> implements Observer<T> {

    private int version;
    Observer<? super T> observer;
    BusLiveData<T> liveData;

    BaseBusObserverWrapper(Observer<? super T> observer, BusLiveData<T> busLiveData) {
        this.observer = observer;
        this.liveData = busLiveData;
        this.version = busLiveData.getVersion();
    }

    /**
     * 只分发订阅之后设置的新值
     */
    @Override
    public void onChanged(T t) {
        // Equal means the value was current at subscription or already delivered; with snapshot 1
        // and version 1, the value LiveData replays on observe is skipped.
        if (version >= liveData.getVersion()) {
            return;
        }
        version = liveData.getVersion();
        // The version advances before delivery, so a value whose observer threw is not retried.
        try {
            observer.onChanged(t);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Forever wrappers match no owner, so removeObservers(owner) keeps their map entries.
     */
    public boolean matchesOwner(LifecycleOwner owner) {
        return false;
    }
}
