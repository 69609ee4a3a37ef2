/*
 * Wrapper for observeForever that keeps the version filter and, having no owner, matches none in
 * removeObservers.
 */
package com.calvevik.common.livedatabus;

import androidx.lifecycle.Observer;

class ForeverBusObserverWrapper<T> extends BaseBusObserverWrapper<T> {

    ForeverBusObserverWrapper(Observer<? super T> observer, BusLiveData<T> busLiveData) {
        super(observer, busLiveData);
    }
}
