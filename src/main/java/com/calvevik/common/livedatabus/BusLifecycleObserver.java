/*
 * Ties a bus wrapper to a lifecycle owner: on destroy it unregisters itself from both the live
 * data and the owner's lifecycle, and it reports owner identity for removeObservers.
 */
package com.calvevik.common.livedatabus;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.lifecycle.OnLifecycleEvent;

public class BusLifecycleObserver<T> extends BaseBusObserverWrapper<T> implements LifecycleObserver {

    private LifecycleOwner owner;

    BusLifecycleObserver(Observer<? super T> observer, BusLiveData<T> busLiveData, LifecycleOwner owner) {
        super(observer, busLiveData);
        this.owner = owner;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        // Passes the caller's original observer, so BusLiveData also drops its map entry.
        liveData.removeObserver(observer);
        owner.getLifecycle().removeObserver(this);
    }

    @Override
    public boolean matchesOwner(LifecycleOwner owner) {
        return owner == this.owner;
    }

}
