/*
 * Debounces three independent streams of calls, one per stage, and reports each stage to a shared
 * CountdownCallback on the Android main thread. Each start call bumps that stage's counter and
 * restarts a ten-tick, one-second RxJava countdown. The stage callback fires when the countdown
 * completes with no further call, or at once on the call that finds a countdown pending and brings
 * the counter to 30. The stages keep separate counters and disposables but share one callback, and
 * stopAll cancels all three together.
 */
package com.calvevik.date.main.live.room2;

import java.util.concurrent.TimeUnit;

public class MultiCountdownTimer {

    /**
     * Threshold for an early callback; compared with ==, so it triggers only on the call that
     * lands exactly on 30 while a countdown is still pending.
     */
    private int limitCount = 30;
    public final int periodSeconds = 10;
    /**
     * Calls counted per stage since the last callback; reset on the early callback, on completion
     * when a callback is set, and by stopAll.
     */
    private int countA;
    private int countB;
    private int countC;
    private CountdownCallback callback;
    /**
     * Pending countdown per stage. After a normal completion the field still holds the disposed
     * subscription, so the next call takes the dispose branch instead of the fresh-start path.
     */
    private io.reactivex.disposables.Disposable timerA;
    private io.reactivex.disposables.Disposable timerB;
    private io.reactivex.disposables.Disposable timerC;

    public MultiCountdownTimer() {
    }

    /**
     * With force set, onStageOne fires immediately and neither the counter nor the countdown is
     * touched, so a pending countdown still fires later.
     */
    public void startOrNotify(String id, boolean force) {
        if (force) {
            if (callback != null) {
                callback.onStageOne(id);
            }
            return;
        }
        // Example: the 30th call in a row, each arriving before the previous countdown finished,
        // disposes that countdown and fires onStageOne now instead of waiting out another
        // countdown. A call that finds timerA null, such as the first one or one after stopAll,
        // skips the limit check.
        countA += 1;
        if (timerA != null) {
            timerA.dispose();
            timerA = null;
            if (countA == limitCount) {
                if (callback != null) {
                    callback.onStageOne(id);
                }
                countA = 0;
                return;
            }
        }

        // Emits ten values one second apart starting immediately, so completion comes about nine
        // seconds after the last call. Ticks are ignored and only completion matters; it runs on
        // the main thread because of observeOn.
        timerA = io.reactivex.Flowable.intervalRange(0L, 10L, 0L, 1L, TimeUnit.SECONDS)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnNext(new io.reactivex.functions.Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        onTick(aLong);
                    }

                    public void onTick(Long objectObservable) {
                    }
                })
                .doOnComplete(new io.reactivex.functions.Action() {
                    @Override
                    public void run() throws Exception {
                        // The counter is reset only when a callback is set, so calls made with no
                        // callback keep accumulating toward the limit.
                        disposeTimer(timerA);
                        if (callback != null) {
                            callback.onStageOne(id);
                            countA = 0;
                        }
                    }
                })
                .subscribe();
    }

    /**
     * Same debounce as startOrNotify for stage two, without a force option; it shares limitCount
     * but keeps its own counter and countdown.
     */
    public void startSecond(String id) {
        countB += 1;
        if (timerB != null) {
            timerB.dispose();
            timerB = null;
            if (countB == limitCount) {
                if (callback != null) {
                    callback.onStageTwo(id);
                }
                countB = 0;
                return;
            }
        }

        timerB = io.reactivex.Flowable.intervalRange(0L, 10L, 0L, 1L, TimeUnit.SECONDS)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnNext(new io.reactivex.functions.Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        onTick(aLong);
                    }

                    public void onTick(Long objectObservable) {
                    }
                })
                .doOnComplete(new io.reactivex.functions.Action() {
                    @Override
                    public void run() throws Exception {
                        disposeTimer(timerB);
                        if (callback != null) {
                            callback.onStageTwo(id);
                            countB = 0;
                        }
                    }
                })
                .subscribe();
    }

    /**
     * Stage-three variant of the same debounce, reporting through onStageThree.
     */
    public void startThird(String id) {
        countC += 1;
        if (timerC != null) {
            timerC.dispose();
            timerC = null;
            if (countC == limitCount) {
                if (callback != null) {
                    callback.onStageThree(id);
                }
                countC = 0;
                return;
            }
        }

        timerC = io.reactivex.Flowable.intervalRange(0L, 10L, 0L, 1L, TimeUnit.SECONDS)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnNext(new io.reactivex.functions.Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        onTick(aLong);
                    }

                    public void onTick(Long objectObservable) {
                    }
                })
                .doOnComplete(new io.reactivex.functions.Action() {
                    @Override
                    public void run() throws Exception {
                        disposeTimer(timerC);
                        if (callback != null) {
                            callback.onStageThree(id);
                            countC = 0;
                        }
                    }
                })
                .subscribe();
    }

    /**
     * Cancels every pending countdown without firing its callback and zeroes all counters. The
     * callback is dropped only when destroy is true, so a plain stop leaves the object reusable.
     */
    public void stopAll(boolean destroy) {
        if (timerA != null) {
            timerA.dispose();
            timerA = null;
        }
        if (timerB != null) {
            timerB.dispose();
            timerB = null;
        }
        if (timerC != null) {
            timerC.dispose();
            timerC = null;
        }
        countA = 0;
        countB = 0;
        countC = 0;
        if (callback != null && destroy) {
            callback = null;
        }
    }

    /**
     * Disposes without clearing the field, which is why a completed countdown's field stays
     * non-null.
     */
    protected void disposeTimer(io.reactivex.disposables.Disposable timerBar) {
        if (timerBar != null) {
            timerBar.dispose();
        }
    }

    public void setCallback(CountdownCallback callback) {
        this.callback = callback;
    }


    /**
     * The id passed to each method comes from the call that started the completed countdown, or
     * from the call that hit the limit.
     */
    public interface CountdownCallback {
        void onStageOne(String id);

        void onStageTwo(String id);

        void onStageThree(String id);
    }

}
