/*
 * Waits out a short one-shot countdown and then asks its RefreshListener to refresh the chat room
 * users on the Android main thread. The countdown emits eight ticks one second apart, the first at
 * once, so the refresh comes about seven seconds after start. start cancels any pending run, so
 * repeated calls push the refresh back. stop cancels it and, when asked, also drops the listener.
 * The listener is read only at completion, so it can be set after start.
 */
package com.calvevik.date.main.live.room2;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.Flowable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

public class ChatRoomUserRefreshTimer {

    /**
     * Number of emitted ticks: indices 0 to 7, the last at about 7 s, and completion follows it.
     */
    public final int tickCount = 8;
    private Disposable disposable;
    private RefreshListener listener;

    public void start() {
        // Disposing the earlier run first keeps at most one countdown alive and restarts the full
        // delay.
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
        // Ticks once per second on the main thread and asks for a refresh after the last tick
        disposable = Flowable.intervalRange(0L, tickCount, 0L, 1L, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {

                    }
                })
                .doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        if (listener != null) {
                            listener.refreshChatRoomUser();
                        }
                    }
                })
                .subscribe();
    }

    public void stop(boolean clear) {
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
        // stop(false) keeps the listener, so a later start will notify it again.
        if (listener != null && clear) {
            listener = null;
        }
    }


    public void setListener(RefreshListener listener) {
        this.listener = listener;
    }


    public interface RefreshListener {
        void refreshChatRoomUser();
    }
}
