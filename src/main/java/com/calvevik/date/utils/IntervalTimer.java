/*
 * Runs a repeating tick on the main thread every given number of seconds until stopped, keeping
 * the single active subscription so that start replaces any running timer. The first tick arrives
 * after one full interval, and tick values count up from 0.
 */
package com.calvevik.date.utils;

import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

/**
 * 时间间隔定时器
 */
public class IntervalTimer {
    private Disposable subscription;

    /**
     * The interval is in seconds; Observable.interval ticks on a background scheduler and
     * observeOn moves each tick to the main thread before the listener runs.
     */
    public void start(long interval, final TickListener listener) {
        // 如果已有定时器 先销毁
        stop();
        Observable.interval(interval, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // onSubscribe runs during subscribe, before any tick, so stop can cancel
                        // the timer as soon as start returns.
                        subscription = d;
                    }

                    @Override
                    public void onNext(Long aLong) {
                        onTick(aLong);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }

                    void onTick(Long aLong) {
                        if (listener != null) {
                            listener.action(aLong);
                        }
                    }
                });
    }

    public void stop() {
        if (subscription != null) {
            subscription.dispose();
            subscription = null;
        }
    }

    public interface TickListener {
        public void action(long tick);
    }
}
