/*
 * Runs a timed flower rain in a full-screen dialog that back and outside taps cannot close. After
 * the container's first layout it waits 500 ms, requests a first-click id from the server while a
 * loading animation plays, then adds the rain view, starts the rain animation and a 16-second
 * countdown. When the countdown ends the dialog closes and opens a reward dialog with the id from
 * the server. dismiss stops the animations, cancels the timer and clears the handler's pending
 * posts.
 */
package com.calvevik.date.dialog;

import android.app.Dialog;
import android.graphics.Typeface;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.calvevik.base.click.AppUtils;
import com.calvevik.base.click.SafeClickListener;
import com.calvevik.date.R;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.eventbus.MsgEvent;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.callback.ApiCallback;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.http.request.LiveDataRequest;
import com.calvevik.date.main.bean.FlowerRainFirstClickBean;
import com.calvevik.date.main.live.view.FlowerRainView;
import com.calvevik.date.tools.ToastUtils;
import com.opensource.svgaplayer.SVGAImageView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 直播间花雨
 */
public class FlowerRainDialog extends Dialog {

    private FragmentActivity activity;
    private SVGAImageView rainAnimView, loadingAnimView;
    private TextView countdownText;
    private ImageView closeButton;
    private FrameLayout rainContainer;
    private FlowerRainView flowerRainView;
    private CountDownTimer countDownTimer;
    private Handler handler;
    /**
     * Stays -1 until the first-click response supplies the id; the countdown that hands it to the
     * reward dialog starts only after that response.
     */
    private int flowerLoveId = -1;

    public FlowerRainDialog(FragmentActivity activity) {
        super(activity, R.style.flower_rain_dialog);
        this.activity = activity;
        setWindow();
        initViews();
    }

    private void setWindow() {
        Window window = this.getWindow();
        if (null != window) {
            window.setContentView(R.layout.dialog_flower_rain);
            WindowManager.LayoutParams attrs = window.getAttributes();
            attrs.width = WindowManager.LayoutParams.MATCH_PARENT;
            // Height is the value AppUtils gives for the screen, with the window pinned to the top
            // edge and stretched to full width.
            attrs.height = AppUtils.getScreenHeight(activity);
            attrs.gravity = Gravity.TOP;
            window.setAttributes(attrs);
        }
        // It ends only through the close button, a failed request or the countdown.
        this.setCancelable(false);
    }

    private void initViews() {
        rainAnimView = findViewById(R.id.svga_dialog_flower_rain);
        countdownText = findViewById(R.id.tv_flower_rain_time);
        closeButton = findViewById(R.id.iv_flower_rain_close);
        rainContainer = findViewById(R.id.fl_flower_rain);
        loadingAnimView = findViewById(R.id.svg_flower_rain_loading);

        initRainView();
        bindListeners();
    }

    private void initRainView() {
        EventBus.getDefault().register(this);

        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/Oswald_DemiBold.ttf");
        countdownText.setTypeface(typeface);

        // Bound to the constructing thread's looper, so its delayed posts run there.
        handler = new Handler();
        flowerRainView = new FlowerRainView(activity);

        rainContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed on the first layout pass so the request is sent once rather than on
                // every later layout.
                rainContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                rainContainer.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        requestFlowerRain();
                    }
                }, 500);
            }
        });
    }

    private void bindListeners() {
        closeButton.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View view) {
                MsgEvent msgEvent = new MsgEvent();
                msgEvent.setType(98);
                EventBus.getDefault().post(msgEvent);
                dismiss();
            }
        });
    }

    /**
     * 开始花雨动画
     */
    private void startRainAnim() {
        if (rainAnimView != null) {
            rainAnimView.startAnimation();
        }
    }

    /**
     * 开始倒计时
     */
    private void startCountDown() {
        // A timer that already exists is left alone, so a second call cannot start a second
        // countdown.
        if (countDownTimer == null) {
            // 16 000 ms with 1 000 ms ticks; the text shows timeUntil / 1000 truncated, e.g. 15
            // 999 ms shows 15.
            countDownTimer = new CountDownTimer(16 * 1000L, 1000) {
                @Override
                public void onTick(long timeUntil) {
                    // Once the host activity is finishing, ticks stop updating the text.
                    if (activity.isFinishing())
                        return;

                    int time = (int) (timeUntil / 1000);
                    countdownText.setText(time + "");
                    // A tick with under one second left, e.g. 800 / 1000 = 0, runs onFinish at
                    // once; its dismiss cancels the timer, which stops the timer's own later
                    // callbacks.
                    if (time == 0)
                        this.onFinish();
                }

                @Override
                public void onFinish() {
                    // A host that finished or was destroyed took the dialog's window with it:
                    // nothing is dismissed or shown on it.
                    if (activity.isFinishing() || activity.isDestroyed())
                        return;
                    dismiss();
                    // Shown on the activity because this dialog has just been dismissed;
                    // flowerLoveId is the id stored by the successful request.
                    new FlowerRainRewardDialog(activity, flowerLoveId).show();
                }
            };
            countDownTimer.start();
        }
    }

    /**
     * 花雨首次请求
     */
    private void requestFlowerRain() {
        startLoadingAnim();
        String token = PreferenceStore.getString2("access_token");
        LiveDataRequest request = (LiveDataRequest) HttpClient.post(ApiUrls.BASE_URL + ApiUrls.FLOWER_RAIN_FIRST_CLICK)
                .params("access_token", token);
        request.execute(new ApiCallback<FlowerRainFirstClickBean>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onError(ApiException apiException) {
                stopLoadingAnim();
                dismiss();
                // On failure the error message is toasted and the dialog closes with no rain,
                // countdown or reward.
                ToastUtils.show((Object) apiException.getMessage());
            }

            @Override
            public void onSuccess(FlowerRainFirstClickBean data) {
                handleFirstClick(data);
            }

            public void handleFirstClick(FlowerRainFirstClickBean data) {
                // Closed while the request was loading: no rain, countdown or reward follows.
                if (!isShowing()) {
                    return;
                }
                stopLoadingAnim();
                flowerLoveId = data.getFlower_love_id();
                // The rain view is attached 300 ms after the response while the animation and
                // countdown start at once; a dismiss within those 300 ms drops the pending attach.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        rainContainer.addView(flowerRainView);
                    }
                }, 300);

                startRainAnim();
                startCountDown();
            }

            @Override
            public void onCompleted() {

            }
        });
    }

    /**
     * 开始 loading
     */
    private void startLoadingAnim() {
        if (loadingAnimView != null) {
            loadingAnimView.startAnimation();
        }
    }

    /**
     * 停止 loading
     */
    private void stopLoadingAnim() {
        // The isAnimating check makes the second call, from dismiss after the success path, do
        // nothing.
        if (loadingAnimView != null && loadingAnimView.isAnimating()) {
            loadingAnimView.stopAnimation();
        }
    }

    @Override
    public void dismiss() {
        if (rainAnimView != null && rainAnimView.isAnimating())
            rainAnimView.stopAnimation();
        if (countDownTimer != null) {
            countDownTimer.cancel();
            // Nulled so a later startCountDown would build a fresh timer instead of finding the
            // cancelled one.
            countDownTimer = null;
        }
        if (handler != null) {
            // Passing null removes every pending runnable and message on this handler, including
            // the delayed addView.
            handler.removeCallbacksAndMessages(null);
        }

        stopLoadingAnim();
        super.dismiss();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgEvent(MsgEvent msgEvent) {
    }
}
