/*
 * Debounces reward-progress requests. Each startProgress call restarts a two-tick countdown, and
 * getAnchorRewardProgressCallback fires with the latest call's styleType and key once calls pause
 * for about a second, or at once on the call that finds a countdown pending and brings the counter
 * to 5. Delivery happens on the Android main thread.
 */
package com.calvevik.date.main.live.room2;

import java.util.concurrent.TimeUnit;

public class RewardProgressTimer {

    /**
     * Early-fire threshold, compared with == against the call counter.
     */
    private int limitCount = 5;
    public final int periodSeconds = 2;
    private int tickCount;
    private RewardProgressCallback callback;
    /**
     * 定时器
     */
    private io.reactivex.disposables.Disposable timerBar;

    public RewardProgressTimer() {
    }

    /**
     * Example: five quick calls; the fifth finds the fourth's countdown pending, disposes it and
     * fires immediately with its own arguments. A call that finds no countdown skips this check.
     */
    public void startProgress(int styleType, int key) {
        tickCount += 1;
        if (timerBar != null) {
            timerBar.dispose();
            timerBar = null;
            if (tickCount == limitCount) {
                if (callback != null) {
                    callback.getAnchorRewardProgressCallback(styleType, key);
                }
                tickCount = 0;
                return;
            }
        }

        // Emits at zero and one second, then completes. The disposed subscription stays in
        // timerBar, so the following call goes through the dispose branch.
        timerBar = io.reactivex.Flowable.intervalRange(0L, 2L, 0L, 1L, TimeUnit.SECONDS)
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
                        disposeTimer(timerBar);
                        if (callback != null) {
                            callback.getAnchorRewardProgressCallback(styleType, key);
                            // The counter resets only when a callback is set.
                            tickCount = 0;
                        }
                    }
                })
                .subscribe();
    }


    protected void disposeTimer(io.reactivex.disposables.Disposable timerBar) {
        if (timerBar != null) {
            timerBar.dispose();
        }
    }

    public void setCallback(RewardProgressCallback callback) {
        this.callback = callback;
    }


    public interface RewardProgressCallback {
        void getAnchorRewardProgressCallback(int type, int id);
    }

}
