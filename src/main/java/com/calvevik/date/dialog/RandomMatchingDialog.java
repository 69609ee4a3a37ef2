/*
 * Bottom sheet shown while a random PK match is found, then briefly showing the matched pair.
 * Building it draws the user's own avatar and at once sends step 2 to the PK match endpoint. On
 * success it schedules handler message 100 five seconds later. Each poll cancels the previous
 * poll's request, queries the match-result endpoint and schedules the next poll. Polling stops on
 * cancel, on dismiss, on a poll error, or when a result with non-zero rid and pkId is passed to
 * listener.onMatched. showMatchResult switches to the result view and chains slide, progress and
 * fade animations, and the last one closes the dialog.
 */
package com.calvevik.date.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.calvevik.date.R;
import com.calvevik.date.callback.AnimationEndListener;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.callback.HttpCallback2;
import com.calvevik.date.http.callback.ResponseCallback;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.http.loading.DialogProvider;
import com.calvevik.date.http.request.LiveDataRequest;
import com.calvevik.date.login.bean.CommonBean;
import com.calvevik.date.main.http.user.model.UserInfo;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.utils.ScreenUtils;
import com.calvevik.date.view.CircleImageView;
import com.opensource.svgaplayer.SVGAImageView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.vellarex.live.agora.rtm.model.PeerMessageData.PeerMessage;

import io.reactivex.disposables.Disposable;

/**
 * 随机匹配时的等待页面
 */
public class RandomMatchingDialog extends Dialog implements View.OnClickListener {

    private RelativeLayout matchingLayout;
    private SVGAImageView matchAnimation;
    private LinearLayout resultLayout;
    private CircleImageView matchingAvatar;
    private RelativeLayout myAvatarLayout;
    private CircleImageView myAvatar;
    private ImageView vsImage;
    private RelativeLayout otherAvatarLayout;
    private CircleImageView otherAvatar;
    private ImageView progressImage;

    private RandomMatchingListener listener;
    private int roomId;
    // 轮询的handler
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    pollMatchResult();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Starts true and is only ever set to false, so once polling stops it cannot restart in this
     * instance.
     */
    private boolean polling = true;
    /**
     * Holds the latest result request so it can be cancelled before the next poll is sent.
     */
    private Disposable requestDisposable;

    public RandomMatchingDialog(Context context, int roomId) {
        super(context, R.style.BottomPopupDialog);
        this.roomId = roomId;
        setupWindow();
        // bindViews must run before loadSelfAvatar, which draws into matchingAvatar and also
        // starts the match request.
        bindViews();
        //加载自己头像
        loadSelfAvatar();
        bindClickListeners();
    }
    private void setupWindow() {
        Window win = getWindow();
        if (win != null) {
            win.setContentView(R.layout.dialog_personal_live_reward_pk_random_match);
            WindowManager.LayoutParams lp = win.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.gravity = Gravity.BOTTOM;
            win.setAttributes(lp);
        }
    }

    /**
     * 加载自己头像
     */
    private void loadSelfAvatar() {
        // The session must hold a user here, since getAvatar() is called on it directly.
        UserInfo user = UserSession.getInstance().getUser();
        Glide.with(getContext()).load(user.getAvatar()).placeholder(R.drawable.icon_user_default_avatar).circleCrop().into(matchingAvatar);
        //请求匹配数据
        requestMatch();
    }

    private void bindViews() {
        matchingLayout = findViewById(R.id.rl_personal_live_reward_pk_random_match_matching);
        matchAnimation = findViewById(R.id.iv_personal_live_reward_pk_random_match_anim);
        resultLayout = findViewById(R.id.ll_personal_live_reward_pk_random_match_result);
        matchingAvatar = findViewById(R.id.iv_personal_live_reward_pk_random_matching_avatar);
        myAvatarLayout = findViewById(R.id.rl_personal_live_reward_pk_random_result_my_avatar);
        myAvatar = findViewById(R.id.iv_personal_live_reward_pk_random_result_my_avatar);
        vsImage = findViewById(R.id.iv_personal_live_reward_pk_random_result_vs);
        otherAvatarLayout = findViewById(R.id.rl_personal_live_reward_pk_random_result_other_avatar);
        otherAvatar = findViewById(R.id.iv_personal_live_reward_pk_random_result_other_avatar);
        progressImage = findViewById(R.id.iv_personal_live_reward_pk_random_result_progress);
    }

    private void bindClickListeners() {
        findViewById(R.id.tv_personal_live_reward_pk_random_match_cancel).setOnClickListener(this);
        findViewById(R.id.tv_personal_live_reward_pk_random_match_hide).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_personal_live_reward_pk_random_match_cancel:
                //取消
                stopPolling();
                dismiss();
                if (listener != null) {
                    listener.onCancelClick();
                }
                break;
            case R.id.tv_personal_live_reward_pk_random_match_hide:
                //隐藏
                if (listener != null) {
                    listener.onHideClick();
                }
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);

    }

    //请求第二步匹配
    private void requestMatch() {
        DialogProvider dialogProvider = new DialogProvider() {
            @Override
            public Dialog getDialog() {
                return new LoadingDialog(getContext());
            }
        };
        String accessToken = PreferenceStore.getString2("access_token");
        String url = ApiUrls.apiBaseUrl + ApiUrls.pkMatchPath;
        LiveDataRequest request = HttpClient.request(url)
                .addParam("access_token", accessToken)
                .addParam("rid", roomId + "")
                .addParam("step", "2");
        request.requestResult(new ResponseCallback<CommonBean>(dialogProvider, false, false) {
            @Override
            public void onSuccess(CommonBean result) {
                handleResult(result);
            }

            @Override
            public void onError(ApiException e) {
                super.onError(e);
                // A failed step-2 request closes the dialog, and that also stops polling.
                RandomMatchingDialog.this.dismiss();
            }

            public void handleResult(CommonBean result) {
                //发送轮询轮询结果
                handler.sendEmptyMessageDelayed(100, 5000);
            }
        });
    }

    /**
     * 显示匹配结果
     *
     * @param targetUserAvater 对方用户头像
     */
    public void showMatchResult(String targetUserAvater) {
        // Polling stops before the view switches, so no queued poll fires while the result is
        // shown.
        stopPolling();
        matchingLayout.setVisibility(View.GONE);
        resultLayout.setVisibility(View.VISIBLE);
        //加载头像
        loadResultAvatars(targetUserAvater);
        // 开启头像动画
        playResultAnimations();
    }

    private void loadResultAvatars(String targetUserAvater) {
        UserInfo user = UserSession.getInstance().getUser();
        Glide.with(getContext()).load(user.getAvatar()).placeholder(R.drawable.icon_user_default_avatar).circleCrop().into(myAvatar);
        Glide.with(getContext()).load(targetUserAvater).placeholder(R.drawable.icon_user_default_avatar).circleCrop().into(otherAvatar);
    }

    private void playResultAnimations() {
        int screenWidth = ScreenUtils.getScreenWidth(getContext());
        // Each avatar slides in from a quarter of the screen width. With a 1080 px screen the left
        // one starts 270 px to the left and the right one 270 px to the right, and both reach
        // their layout position in 800 ms.
        TranslateAnimation leftIn = new TranslateAnimation(-screenWidth / 4, 0, 0, 0);
        leftIn.setDuration(800);
        leftIn.setAnimationListener(new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                myAvatarLayout.clearAnimation();
                myAvatarLayout.setSelected(true);
                // Only the left avatar's end drives the sequence: 200 ms later the progress and VS
                // animations start. The right avatar's listener only settles its own state.
                myAvatarLayout.postDelayed(this::onFinished, 200);
            }

            public void onFinished() {
                playVsAnimation();
            }
        });
        myAvatarLayout.startAnimation(leftIn);

        TranslateAnimation rightIn = new TranslateAnimation(screenWidth / 4, 0, 0, 0);
        rightIn.setDuration(800);
        rightIn.setInterpolator(new DecelerateInterpolator());
        rightIn.setAnimationListener(new AnimationEndListener() {

            @Override
            public void onAnimationEnd(Animation animation) {
                otherAvatarLayout.clearAnimation();
                otherAvatarLayout.setSelected(true);
            }
        });
        otherAvatarLayout.startAnimation(rightIn);
    }

    // 播放进度条与VS动画效果
    private void playVsAnimation() {
        progressImage.setVisibility(View.VISIBLE);
        // Scales X from 0 to 1 while Y stays at 1, pivoting on the view's centre, so the bar grows
        // outward from its middle.
        ScaleAnimation progressAnim = new ScaleAnimation(0, 1, 1, 1, Animation.RELATIVE_TO_SELF, 0.5F,
                Animation.RELATIVE_TO_SELF, 0.5F);
        progressAnim.setDuration(800);
        progressAnim.setAnimationListener(new AnimationEndListener() {

            @Override
            public void onAnimationEnd(Animation animation) {
                // The end of the progress animation closes the whole dialog, about 1800 ms after
                // the avatars start sliding (800 + 200 + 800).
                dismiss();
            }
        });
        progressImage.startAnimation(progressAnim);
        vsImage.setVisibility(View.VISIBLE);
        AlphaAnimation vsAnim = new AlphaAnimation(0F, 1F);
        vsAnim.setDuration(800);
        vsImage.startAnimation(vsAnim);
    }

    private void pollMatchResult() {
        // Returns before any network call or rescheduling once polling has stopped, which ends the
        // 5-second cycle.
        if (!polling) {
            return;
        }
        String accessToken = PreferenceStore.getString2("access_token");
        String url = ApiUrls.apiBaseUrl + ApiUrls.pkMatchResultPath;
        // Cancels the previous poll's request before sending a new one.
        HttpClient.cancelRequest(requestDisposable);
        LiveDataRequest request = HttpClient.request(url)
                .addParam("access_token", accessToken)
                .addParam("rid", roomId + "");
        requestDisposable = request.requestResult(new HttpCallback2<PeerMessage>() {
            @Override
            public void onSuccess(PeerMessage result) {
                handleMatch(result);
            }

            @Override
            public void onError(ApiException e) {
                // Any poll error ends polling for good but leaves the dialog open.
                stopPolling();
            }

            public void handleMatch(PeerMessage peerMessage) {
                // A match counts only when both rid and pkId are non-zero. The polling flag is
                // checked again because a response can arrive after cancel or dismiss; such a late
                // result is ignored.
                if (polling && peerMessage != null && peerMessage.rid != 0 && peerMessage.pkId != 0) {
                    stopPolling();
                    if (listener != null) {
                        listener.onMatched(peerMessage);
                    }
                }
            }
        });
        // 轮询，直到匹配结果返回
        handler.sendEmptyMessageDelayed(100, 5000);
    }

    // 停止轮询
    private void stopPolling() {
        polling = false;
        // Removing queued message 100 drops the pending poll. Repeated calls are harmless, and
        // cancel followed by dismiss makes them.
        handler.removeMessages(100);
    }

    /**
     * 展示
     */
    @Override
    public void show() {
        super.show();
    }

    /**
     * 隐藏
     */
    @Override
    public void dismiss() {
        // Every dismissal stops the waiting animation and polling before the window closes,
        // whether it comes from cancel, a failed match request or the end of the result animation.
        matchAnimation.stopAnimation();
        stopPolling();
        super.dismiss();
    }

    public void setListener(RandomMatchingListener listener) {
        this.listener = listener;
    }

    public interface RandomMatchingListener {
        void onCancelClick();

        void onMatched(PeerMessage peerMessage);

        void onHideClick();
    }
}
