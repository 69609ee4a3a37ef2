/*
 * Shows a full-width countdown panel pinned to the top of the screen and, when the count runs out,
 * replaces itself with a FlowerRainDialog on the same activity. The constructor sets the layout on
 * the window, then looks up the views. That step sets the font and starts the timer before the
 * close listener is bound, so the countdown begins at construction rather than at show(). Any
 * dismiss cancels and clears the timer, and the follow-up dialog is opened only from the timer's
 * finish step.
 */
package com.calvevik.date.dialog;

import android.app.Dialog;
import android.graphics.Typeface;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.calvevik.base.click.SafeClickListener;
import com.calvevik.date.R;

public class FlowerRainPrepareDialog extends Dialog {
    private ImageView closeView;
    private TextView timeText;
    /**
     * Created once by startCountdown and cleared in dismiss; the null check there keeps a second
     * call from starting a second timer.
     */
    private CountDownTimer countDownTimer;
    /**
     * Used to check whether the host is finishing before any text is updated, and to build the
     * next dialog on the same activity.
     */
    private FragmentActivity activity;

    public FlowerRainPrepareDialog(FragmentActivity context) {
        super(context, R.style.flower_rain_dialog);
        this.activity = context;
        initWindow();
        findViews();
    }

    private void initWindow() {
        Window window = getWindow();
        if (window != null) {
            // The content view goes on the window before findViews runs, because findViewById
            // searches this content.
            window.setContentView(R.layout.dialog_flower_rain_prepare);
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.TOP;
            window.setAttributes(params);
        }
    }

    private void findViews() {
        closeView = findViewById(R.id.iv_flower_rain_prepare_close);
        timeText = findViewById(R.id.tv_flower_rain_prepare_time);
        applyTypeface();
        bindListeners();
    }

    private void applyTypeface() {
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/Oswald_DemiBold.ttf");
        timeText.setTypeface(typeface);
        // Starting here makes the timer run from construction, even before show() is called.
        startCountdown();
    }

    private void bindListeners() {
        closeView.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                dismiss();
            }
        });
    }

    private void startCountdown() {
        if (countDownTimer == null) {
            // Four seconds in total with a tick about every second; each tick shows the remaining
            // whole seconds.
            countDownTimer = new CountDownTimer(4 * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    if (!activity.isFinishing()) {
                        // Integer division truncates the remaining milliseconds, so 1999 ms shows
                        // "1" and anything under 1000 ms shows "0".
                        int time = (int) (millisUntilFinished / 1000);
                        timeText.setText(time + "");
                        // A tick that truncates to 0 runs the finish step at once instead of
                        // waiting for the timer's own onFinish call.
                        if (time == 0) {
                            onFinish();
                        }
                    }
                }

                @Override
                public void onFinish() {
                    // A host that finished or was destroyed took the dialog's window with it:
                    // nothing is dismissed or shown on it.
                    if (!activity.isFinishing() && !activity.isDestroyed()) {
                        dismiss();
                        new FlowerRainDialog(activity).show();
                    }
                }
            };
            countDownTimer.start();
        }
    }

    @Override
    public void dismiss() {
        // Cancelling the timer and nulling the field stops later ticks from changing the text or
        // opening the next dialog, and lets startCountdown build a new timer if it is called
        // again.
        super.dismiss();
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }
}
