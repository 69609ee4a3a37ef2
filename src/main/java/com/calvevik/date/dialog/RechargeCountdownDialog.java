/*
 * An alert whose message counts down once per second from the given number of seconds to zero.
 * When the count ends it calls the listener's negative callback and dismisses. Dismissing at any
 * time stops the timer.
 */
package com.calvevik.date.dialog;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import androidx.core.content.ContextCompat;

import com.calvevik.date.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.Flowable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

public class RechargeCountdownDialog extends BaseAlertDialog {

    private long remainingSeconds;
    private Disposable countdownDisposable;

    public RechargeCountdownDialog(Context context, long remainingSeconds) {
        // The base constructor calls setContent, which does nothing here, before remainingSeconds
        // is assigned, so the message is first filled by updateContent.
        super(context, null);
        this.remainingSeconds = remainingSeconds;
        updateContent();
    }

    @Override
    protected void setContent(CharSequence content) {

    }

    private void updateContent() {
        // Negative input is clamped because intervalRange rejects a negative count; at 0 the count
        // is 1, so one tick shows 0 and then the countdown completes.
        if (remainingSeconds < 0) {
            remainingSeconds = 0;
        }
        setMessage(buildMessage(remainingSeconds));
        startCountdown(remainingSeconds);
    }

    private CharSequence buildMessage(long seconds) {
        String title = getContext().getString(R.string.flower_not_enough_need_to_recharge);
        String subtitle = getContext().getString(R.string.remaining_host_time, seconds);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(title).append("\n").append(subtitle);
        // The span runs from the end of the title to the end, so the newline and the
        // remaining-time line are tinted.
        builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.color_fb)),
                title.length(), builder.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        return builder;
    }

    private void startCountdown(final long seconds) {
        if (countdownDisposable != null) {
            countdownDisposable.dispose();
        }
        // 每秒刷新剩余时间，倒计时结束后按取消处理
        countdownDisposable = io.reactivex.Flowable.intervalRange(0L, seconds + 1, 0L, 1L, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        setMessage(buildMessage(seconds - aLong));
                    }
                })
                .doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        // Without a listener nothing happens at the end, and the dialog stays open
                        // showing 0.
                        if (listener != null) {
                            listener.onNegativeClick();
                            dismiss();
                        }
                    }
                })
                .subscribe();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Disposing here stops the ticks when the dialog is closed early by a button; after a
        // natural finish it disposes an already completed subscription.
        if (countdownDisposable != null) {
            countdownDisposable.dispose();
        }
    }
}
