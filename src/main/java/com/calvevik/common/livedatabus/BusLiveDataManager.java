/*
 * Process-wide registry that hands out one BusLiveData per name, created on the first request for
 * that name.
 */
package com.calvevik.common.livedatabus;

import java.util.concurrent.ConcurrentHashMap;

public class BusLiveDataManager {

    /**
     * Package-visible so BusLiveData can remove its own entry when it loses all observers.
     */
    final ConcurrentHashMap<String, BusLiveData<?>> liveDataMap = new ConcurrentHashMap<>(10);

    private BusLiveDataManager() {
    }

    private static final class InstanceHolder {
        static final BusLiveDataManager instance = new BusLiveDataManager();
    }

    public static BusLiveDataManager getInstance() {
        return InstanceHolder.instance;
    }

    @SuppressWarnings("unchecked")
    public <T> BusLiveData<T> getLiveData(String name) {
        BusLiveData<T> data = (BusLiveData<T>) liveDataMap.get(name);
        if (data == null) {
            BusLiveData<T> created = new BusLiveData<>(name);
            // putIfAbsent lets concurrent first callers share one instance; the loser's new object
            // is dropped.
            data = (BusLiveData<T>) liveDataMap.putIfAbsent(name, created);
            if (data == null) {
                data = created;
            }
        }
        return data;
    }

}
