/*
 * Runs a one-shot countdown of ten one-second ticks on the Android main thread and calls
 * OnCompleteListener.onComplete when it ends, about nine seconds after start because the first
 * tick fires at once. start restarts any pending countdown; stop cancels it and, when clear is
 * true, also drops the listener. isRunning lets callers avoid restarting a countdown that is
 * already underway. The listener is read only at completion, so it may be set before or after
 * start.
 */
package com.calvevik.date.main.live.room2;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.Flowable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

public class RoomCountdownTimer {

    /**
     * Ticks are indices 0 to 9, the last at about 9 s, and completion follows it.
     */
    public final int tickCount = 10;
    private Disposable disposable;
    private OnCompleteListener listener;

    public void start() {
        // Disposing the earlier run keeps at most one countdown active, so a second start resets
        // the delay instead of adding a second completion.
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
        // Ticks once per second on the main thread and notifies the listener after the last tick
        disposable = Flowable.intervalRange(0L, tickCount, 0L, 1L, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                    }
                }).doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        if (listener != null) {
                            listener.onComplete();
                        }
                    }
                })
                .subscribe();
    }

    public boolean isRunning() {
        // False before the first start and after stop, which nulls the field.
        return disposable != null && !disposable.isDisposed();
    }

    public void stop(boolean clear) {
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
        // stop(false) keeps the listener for a later start; stop(true) forgets it.
        if (listener != null && clear) {
            listener = null;
        }
    }

    public void setListener(OnCompleteListener listener) {
        this.listener = listener;
    }

    public interface OnCompleteListener {
        void onComplete();
    }
}
