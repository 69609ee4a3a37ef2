/*
 * A named, non-sticky LiveData for the bus: each setValue bumps a version counter that wrappers
 * compare against. Each caller's observer is stored behind one wrapper in a map, and the instance
 * drops itself from BusLiveDataManager once no observers remain. Callers observe and remove with
 * their own observer objects, and the map translates them to the wrapper that LiveData actually
 * holds.
 */
package com.calvevik.common.livedatabus;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.calvevik.base.executor.TaskExecutor;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BusLiveData<T> extends MutableLiveData<T> {

    private String name;
    /**
     * Keyed by the caller's observer so repeated observe calls reuse one wrapper and
     * removeObserver can find what LiveData registered.
     */
    private Map<Observer<? super T>, BaseBusObserverWrapper<? super T>> wrappers = new ConcurrentHashMap<>();
    private int version;

    BusLiveData(String name) {
        this.name = name;
        // Starts at -1 so the first setValue yields 0; a wrapper made before any value holds -1
        // and still receives it.
        this.version = -1;
    }

    @MainThread
    @Override
    public void observe(@NonNull LifecycleOwner owner, @NonNull Observer<? super T> observer) {
        //不监听已经销毁的消息
        if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
            return;
        }
        BaseBusObserverWrapper<T> wrapper = (BaseBusObserverWrapper<T>) wrappers.get(observer);
        if (wrapper == null) {
            wrapper = new BusLifecycleObserver<>(observer, this, owner);
            wrappers.put(observer, wrapper);
            // Registers the wrapper for lifecycle events so its onDestroy clears the map entry.
            owner.getLifecycle().addObserver((LifecycleObserver) wrapper);
        }
        super.observe(owner, wrapper);
    }

    @MainThread
    @Override
    public void observeForever(@NonNull Observer<? super T> observer) {
        BaseBusObserverWrapper<T> wrapper = (BaseBusObserverWrapper<T>) wrappers.get(observer);
        if (wrapper == null) {
            wrapper = new ForeverBusObserverWrapper<>(observer, this);
            wrappers.put(observer, wrapper);
        }
        super.observeForever(wrapper);
    }

    @MainThread
    @Override
    public void removeObserver(@NonNull Observer<? super T> observer) {
        // Falls back to the raw argument when it is not a key, such as a wrapper passed in
        // directly.
        BaseBusObserverWrapper<? super T> wrapper = wrappers.remove(observer);
        if (wrapper != null) {
            super.removeObserver(wrapper);
        } else {
            super.removeObserver(observer);
        }
    }

    @MainThread
    @Override
    public void removeObservers(@NonNull LifecycleOwner owner) {
        // ConcurrentHashMap iteration tolerates removal during the loop.
        for (Observer<? super T> observer : wrappers.keySet()) {
            BaseBusObserverWrapper<? super T> wrapper = wrappers.get(observer);
            if (wrapper != null && wrapper.matchesOwner(owner)) {
                wrappers.remove(observer);
            }
        }
        super.removeObservers(owner);
    }

    @SuppressWarnings("unchecked")
    private void dispatchValue(Object obj) {
        setValue((T) obj);
    }

    @Override
    public void postValue(T value) {
        // Each post becomes its own setValue call through the executor.
        TaskExecutor.getInstance().getMainExecutor().execute(() -> dispatchValue(value));
    }

    @Override
    protected void onInactive() {
        super.onInactive();
        if (!hasObservers()) {
            BusLiveDataManager.getInstance().liveDataMap.remove(name);
        }
    }

    /**
     * @param value 值
     */
    @MainThread
    @Override
    public void setValue(T value) {
        //每次设置值时递增版本号
        version += 1;
        super.setValue(value);
    }

    int getVersion() {
        return version;
    }
}
