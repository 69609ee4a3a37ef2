/*
 * Splash advertisement screen. initData reads the cached ad list from PreferenceStore, keeps
 * entries whose time window contains the current time, and picks one by a rotating stored index.
 * It shows that ad as an image or a video while a countdown runs. When the countdown ends or the
 * user skips, navigateNext routes to quick login, login selection, profile completion or the main
 * screen, and a tap on the ad can open its URL instead. initData uses the views found in initView,
 * so it must run after it.
 */
package com.calvevik.date.login;

import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvevik.base.click.SafeClickListener;
import com.calvevik.common.config.FeatureFlags;
import com.calvevik.common.glide.ImageLoader;
import com.calvevik.common.log.Logger;
import com.calvevik.date.R;
import com.calvevik.date.base.BaseActivity;
import com.calvevik.date.business.download.VideoPlayer.PlayerCallbackAdapter;
import com.calvevik.date.login.bean.AdvertisingBean;
import com.calvevik.date.main.activity.MainActivity;
import com.calvevik.date.main.webview.WebViewActivity;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.utils.ActivityHelper;
import com.calvevik.date.utils.ActivityNavigator;
import com.calvevik.date.utils.QuickLoginHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * des:闪图
 */
public class AdvertisingActivity extends BaseActivity {

    /**
     * Ad being shown; openAdvertisement reads its URL, and it stays null when no ad is active.
     */
    private AdvertisingBean.ListBean currentAd;
    private List<AdvertisingBean.ListBean> adList;
    private TextView timeText;
    private LinearLayout jumpLayout;
    private CountDownTimer countDownTimer;
    /**
     * Created lazily by initDialogProvider, and only outside debug mode.
     */
    private QuickLoginHelper loadingDialog2;
    private RelativeLayout bgLayout;
    /**广告汇总布局*/
    private FrameLayout contentLayout;
    private ImageView picView;
    private VideoAds videoAds;

    /**
     * 初始化view
     */
    @Override
    protected void initView() {

        timeText = findViewById(R.id.tv_advertising_time);
        jumpLayout = findViewById(R.id.ll_advertising_jump);
        bgLayout = findViewById(R.id.rl_advertising_bg);
        contentLayout = findViewById(R.id.act_advertising_content_fl);
        picView = findViewById(R.id.iv_advertising_pic);
    }

    /**
     * 初始化data
     */
    @Override
    protected void initData() {

        adList = new ArrayList<>();
        String json = PreferenceStore.getString3("advertising_list", "");
        if (!TextUtils.isEmpty(json)) {
            Type listType = new TypeToken<List<AdvertisingBean.ListBean>>() {
            }.getType();
            List<AdvertisingBean.ListBean> beans = new Gson().fromJson(json, listType);
            for (int i = 0; i < beans.size(); i++) {
                //广告开始时间
                long startTime = beans.get(i).getStart_time();
                //结束时间
                long endTime = beans.get(i).getEnd_time();
                //当前时间
                long currentTime = System.currentTimeMillis();
                // Both bounds are inclusive and are compared with System.currentTimeMillis(), so
                // start_time and end_time are read as epoch milliseconds.
                if (currentTime >= startTime && currentTime <= endTime) {
                    adList.add(beans.get(i));
                }
            }

            // Rotation example: with three active ads and a stored index of 3, last wraps to 0, ad
            // 0 is shown, and 1 is stored for the next launch. The wrap also covers a list that
            // has shrunk since the index was saved.
            int last = PreferenceStore.getInt("advertising_last");
            if (adList.size() > 0) {
                if (last >= adList.size()) {
                    last = 0;
                }
                currentAd = adList.get(last);
                // Type 1 shows the icon URL as an image; any other type plays the same icon field
                // as a video inside contentLayout.
                if (currentAd.getType() == 1) {//图片广告
                    picView.setVisibility(View.VISIBLE);
                    contentLayout.setVisibility(View.GONE);
                    ImageLoader.load(this, currentAd.getIcon(), picView);
                } else {//视频广告
                    picView.setVisibility(View.GONE);
                    contentLayout.setVisibility(View.VISIBLE);
                    // The player is built once and registered as a lifecycle observer of this
                    // activity.
                    if (null == videoAds) {
                        videoAds = new VideoAds();
                        getLifecycle().addObserver(videoAds);
                    }
                    videoAds.attachToContainer(this, contentLayout, new PlayerCallbackAdapter() {
                        @Override
                        public void onEnded() {
                            Logger.info("视频播放完成========>");
                        }
                    });
                    videoAds.play(currentAd.getIcon());
                }

                // The next index is stored before the countdown starts, so the rotation advances
                // even when the user skips or taps the ad.
                PreferenceStore.setInt("advertising_last", last + 1);
                if (null == countDownTimer){
                    // Runs for sec + 1 seconds with one-second ticks. For sec 3 that is 4000 ms,
                    // and truncating division shows a remaining 3999 ms as 3s.
                    countDownTimer = new CountDownTimer((currentAd.getSec() + 1) * 1000, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            if (!AdvertisingActivity.this.isFinishing()) {
                                int sec = (int) (millisUntilFinished / 1000);
                                timeText.setText(sec + "s");
                            }
                        }

                        @Override
                        public void onFinish() {
                            // Timeout path: leaves the screen the same way the skip button does.
                            navigateNext();
                        }
                    };
                    countDownTimer.start();
                }

            } else {
                // No ad is active now, so the screen moves on at once and the cached list is
                // cleared.
                navigateNext();
                PreferenceStore.setString("advertising_list", "");
            }
        } else {
            navigateNext();
            PreferenceStore.setString("advertising_list", "");
        }
    }

    private void initDialogProvider() {
        // Guarded so that repeated calls reuse one helper; in debug mode none is created, and
        // navigateNext opens the login selection screen instead.
        if (!FeatureFlags.isDebugMode && loadingDialog2 == null) {
            loadingDialog2 = new QuickLoginHelper(this, false, true, false, false);
        }
    }

    @Override
    protected void initListener() {

        jumpLayout.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                // Cancelling first stops onFinish from calling navigateNext a second time.
                if (null != countDownTimer) {
                    countDownTimer.cancel();
                }
                navigateNext();
            }
        });

        // The image and video areas share one action, so a tap on either opens the current ad.
        picView.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                openAdvertisement();
            }
        });

        contentLayout.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                openAdvertisement();
            }
        });
    }

    /**
     * 打开广告
     */
    private void openAdvertisement() {
        String token = PreferenceStore.getString3("access_token", "");
        // A tap does nothing without an access token or when the ad has no URL, and the countdown
        // then keeps running.
        if (!TextUtils.isEmpty(token)) {
            if (null != currentAd && !TextUtils.isEmpty(currentAd.getUrl())) {
                // The timer is cancelled before leaving so that its onFinish cannot also navigate.
                if (null != countDownTimer) {
                    countDownTimer.cancel();
                }
                WebViewActivity.startWebViewWithAd(context, currentAd.getUrl(), "", true, true);
                finish();
            }
        }
    }

    /**
     * 跳转下一页面
     */
    private void navigateNext() {
        // Routing: with no token and no temporary login id, the user goes to quick login, or to
        // login selection in debug mode. Otherwise the incomplete-profile flag picks
        // RegisterInfoActivity, else MainActivity.
        String token = PreferenceStore.getString3("access_token", "");
        String tempId = PreferenceStore.getString3("login_temp_id", "");
        if (TextUtils.isEmpty(token) && TextUtils.isEmpty(tempId)) {
            if (!FeatureFlags.isDebugMode) {
                initDialogProvider();
                // loadingDialog2 is non-null here because initDialogProvider creates it under the
                // same non-debug condition. This branch does not finish the activity; it registers
                // it with ActivityHelper, and onDestroy undoes that registration.
                loadingDialog2.startQuickLogin();
                ActivityHelper.register(this);
            } else {
                ActivityNavigator.startActivity(AdvertisingActivity.this, LoginSelectActivity.class);
                finish();
            }
        } else {
            if (PreferenceStore.getBoolean2("login_not_complete_user_info", false)) {
                ActivityNavigator.startActivity(AdvertisingActivity.this, RegisterInfoActivity.class);
            } else {
                ActivityNavigator.startActivity(AdvertisingActivity.this, MainActivity.class);
            }
            finish();
        }
    }

    @Override
    public void finish() {
        // Cleanup runs after super.finish(): the video is paused, the timer is cancelled and
        // cleared, and the quick login helper is released.
        super.finish();

        if (null != videoAds){
            videoAds.pause();
        }

        if (null != countDownTimer) {
            countDownTimer.cancel();
            // Clearing the field lets the null check in initData build a fresh timer if initData
            // runs again.
            countDownTimer = null;
        }

        if (null != loadingDialog2){
            loadingDialog2.release();
        }

        // Zero resource ids suppress the exit transition animation.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {
        ActivityHelper.unregister(this);
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_advertising;
    }
}
