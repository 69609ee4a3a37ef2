/*
 * A LiveData that delivers each set value to at most one observer call: setValue clears a shared
 * flag, and the first wrapped observer to flip it receives the value. Later observers, and replays
 * to re-activated ones, are skipped until the next setValue.
 */
package com.calvevik.common.livedatabus;

import android.os.Looper;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.util.concurrent.atomic.AtomicBoolean;

public class SingleLiveData<T> extends MutableLiveData<T> {

    private final AtomicBoolean pending = new AtomicBoolean(false);

    @MainThread
    @Override
    public void observe(@NonNull LifecycleOwner owner, @NonNull final Observer<? super T> observer) {
        super.observe(owner, new Observer<T>() {
            @Override
            public void onChanged(@Nullable T t) {
                if (pending.compareAndSet(false, true)) {
                    observer.onChanged(t);
                }
            }
        });
    }

    @MainThread
    @Override
    public void setValue(@Nullable T t) {
        pending.set(false);
        super.setValue(t);
    }

    @Override
    public void postValue(T value) {
        // On the main thread this sets the value directly; elsewhere LiveData's posting later
        // calls the overridden setValue, so the flag is still reset.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            setValue(value);
        } else {
            super.postValue(value);
        }
    }

}
