/*
 * Activity base that sets the subclass layout, attaches optional floating plugins as lifecycle
 * observers, and runs a one-time initialization through loadInitialData. That initialization runs
 * directly in onCreate or, when deferInit returns true, on the first window focus. When
 * requiresUserInfo is true and UserSession has no user, it observes the user info LiveData, starts
 * a refresh and retries once an update with content arrives. Initialization then wires the
 * optional top bar and calls initViews, initData and initListeners, guarded by initialized so they
 * run once. After a restore from saved state, onResume may show a white-screen dialog and send a
 * request, based on a stored call time.
 */
package com.calvevik.date.base;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;

import com.device.rom.RomUtils;
import com.calvevik.base.ActivityStack;
import com.calvevik.base.click.AppUtils;
import com.calvevik.common.livedatabus.Event;
import com.calvevik.common.log.Logger;
import com.calvevik.date.R;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.dialog.HWWhiteScreenDialog;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.callback.HttpCallback2;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.login.bean.CommonBean;
import com.calvevik.date.main.http.user.model.UserInfo;
import com.calvevik.date.main.live.floatingview.InvitationLayout;
import com.calvevik.date.main.me.CommActivity;
import com.calvevik.date.main.plugin.AppFloatingPlugin;
import com.calvevik.date.main.plugin.AudioVideoCallingPlugin;
import com.calvevik.date.main.plugin.PanelPluginLayout;
import com.calvevik.date.main.plugin.SpeedMatchInvitePlugin;
import com.calvevik.date.main.plugin.UnreadMsgPlugin;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.view.dialog.LoadingDialogFragment;
import com.gyf.immersionbar.ImmersionBar;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

public abstract class BaseLazyActivity extends AppCompatActivity {

    public Context context;
    /**
     * Set before the init steps run, so any later path into loadInitialData, the observer retry or
     * the focus callback, returns without repeating them.
     */
    private boolean initialized;
    // 标志位，确保窗口焦点只处理一次
    private boolean windowFocusInitialized;
    private ImageView leftIconView;
    public TextView titleView;
    public ImageView rightIconView;
    private TextView rightTextView;
    private View dividerLine;
    protected UnreadMsgPlugin unreadMsgPlugin;
    private InvitationLayout invitationLayout;
    private PanelPluginLayout speedMatchPlugin;
    /**
     * True once onPause sees the activity finishing or destroyed, and always from onDestroy on;
     * subclasses can read it to tell leaving apart from backgrounding.
     */
    protected boolean finishing;
    private PanelPluginLayout audioVideoPlugin;
    private PanelPluginLayout appFloatingPlugin;
    private boolean restoredFromState;
    private HWWhiteScreenDialog whiteScreenDialog;
    private LoadingDialogFragment loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 初始化上下文
        context = this;

        // 预处理钩子
        onPreCreate();

        // 页面不要求用户信息且当前无用户时，先触发刷新
        if (!requiresUserInfo() && UserSession.getInstance().getUser() == null) {
            // Here the refresh is only started and creation goes on without it; pages that need
            // the user refresh and wait inside loadInitialData instead.
            UserSession.getInstance().refreshUser(false);
        }

        // Inflated with a null parent, so layout_* attributes on the layout's root element are not
        // applied; setContentView(View) gives it match-parent size.
        setContentView(LayoutInflater.from(context).inflate(getLayoutId(), null));
        if (useImmersionBar()) {
            ImmersionBar.with(this).statusBarDarkFont(isStatusBarDark()).init();
        }
        if (hasInvitation()) {
            invitationLayout = new InvitationLayout();
            invitationLayout.attachToActivity(this);
            invitationLayout.slideFloatY(getResources().getDimension(R.dimen.home_bottom_nav_height));
            invitationLayout.setOnInvitationSelectListener((viewId, bean) -> {
                // A bean mediaType of 2 becomes 1 and any other value becomes 0, e.g. 2 gives 1
                // and 1 gives 0.
                int mediaType = bean.mediaType == 2 ? 1 : 0;
                CommActivity.startSpeedMatchList(this, mediaType);
            });
            invitationLayout.releaseFloating();
            // Each created plugin is registered as a lifecycle observer so it follows this
            // activity's lifecycle, and onDestroy removes it again.
            getLifecycle().addObserver(invitationLayout);
        }

        if (hasSpeedMatchPlugin()) {
            speedMatchPlugin = createSpeedMatchPlugin();
            getLifecycle().addObserver(speedMatchPlugin);
        }

        if (hasAudioVideoPlugin()) {
            audioVideoPlugin = createAudioVideoPlugin();
            getLifecycle().addObserver(audioVideoPlugin);
        }

        if (hasFloatingPlugin()) {
            appFloatingPlugin = new AppFloatingPlugin(this);
            getLifecycle().addObserver(appFloatingPlugin);
        }

        if (hasUnreadMsgPlugin()) {
            unreadMsgPlugin = new UnreadMsgPlugin(this);
            getLifecycle().addObserver(unreadMsgPlugin);
        }

        // 未延迟到窗口获得焦点时，直接在此处加载
        if (!deferInit()) {
            // Without deferral, initialization runs inside onCreate, before the window is shown.
            loadInitialData();
        }

        // 恢复状态标记，用于确保白屏对话框只在恢复场景出现一次
        if (savedInstanceState != null) {
            // Set only when the activity is recreated from saved state; onResume clears it on
            // first use.
            restoredFromState = true;
        }
    }

    /**
     * Default true; also decides whether onKeyDown may swallow the back key.
     */
    protected boolean hasSpeedMatchPlugin() {
        return true;
    }

    protected PanelPluginLayout createAudioVideoPlugin() {
        return new AudioVideoCallingPlugin(this);
    }

    protected PanelPluginLayout createSpeedMatchPlugin() {
        return new SpeedMatchInvitePlugin(this);
    }

    protected <T extends View> T findViewOf(int id) {
        return findViewById(id);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // 仅在首次获得窗口焦点且页面启用延迟初始化时执行
        if (hasFocus && !windowFocusInitialized && deferInit()) {
            // Set before loading so later focus gains, such as returning from a dialog, do not run
            // loading again, even if loadInitialData ends up waiting for the user.
            windowFocusInitialized = true;
            loadInitialData();
        }
    }

    /**
     * 加载初始化数据：
     * 1. 若需用户信息但尚未获取，则监听更新完成后重试。
     * 2. 用户信息就绪或无需用户信息时执行界面初始化、数据加载与监听注册。
     */
    protected void loadInitialData() {
        // 若本页面需要用户信息但当前无用户 → 监听一次用户信息更新
        if (requiresUserInfo() && UserSession.getInstance().getUser() == null) {
            UserSession.getInstance().getUserInfoLive().observe(this, new Observer<Event<UserInfo>>() {
                @Override
                public void onChanged(Event<UserInfo> userInfoEvent) {
                    // 监听用户信息更新，更新完成后执行后续操作
                    UserInfo userInfo = userInfoEvent != null ? userInfoEvent.peekContent() : null;
                    // An event without content is ignored and the observer stays registered until
                    // one with a user arrives.
                    if (userInfo != null) {
                        // 移除观察者避免重复回调
                        UserSession.getInstance().getUserInfoLive().removeObserver(this);
                        Logger.debug("act userInfo update prepared========>" + initialized);
                        // 用户信息加载完成后重试初始化流程
                        if (!initialized) {
                            // The retry checks UserSession.getUser() again; if it is still null,
                            // another observer is registered and another refresh started.
                            loadInitialData();
                        }
                    }
                }
            });
            UserSession.getInstance().refreshUser(false);
            return; // 等待用户信息就绪后继续
        }

        // 若已经执行过初始化则直接返回，防止重复
        if (initialized) return;

        // 标记已初始化，并开始加载顺序
        initialized = true;

        // 连接顶部栏容器与按钮监听
        initTopBar();
        // 初始化视图
        initViews();
        // 初始化数据
        initData();
        // 注册监听器
        initListeners();
    }

    private void initTopBar() {
        if (hasTopBar()) {
            int topBarContainerId = getTopBarContainerId();
            // A subclass can return 0 or a negative id to skip the ImmersionBar call, which
            // offsets that container below the status bar.
            if (topBarContainerId > 0) {
                ImmersionBar.setTitleBar(this,
                        findViewOf(topBarContainerId));
            }
            // The layout must contain the left icon, right icon and right text views when
            // hasTopBar is true, since listeners are set on them without a null check.
            leftIconView = findViewOf(R.id.top_bar_left_iv);
            leftIconView.setOnClickListener(this::onLeftIconClick);
            titleView = findViewOf(R.id.top_bar_title_tv);
            dividerLine = findViewOf(R.id.top_bar_bottom_line);
            rightIconView = findViewOf(R.id.top_bar_right_iv);
            rightIconView.setOnClickListener(this::onRightIconClick);
            rightTextView = findViewOf(R.id.top_bar_right_tv);
            rightTextView.setOnClickListener(this::onRightTextClick);
        }
    }

    private void onLeftIconClick(View view) {

        onLeftIconAction();

        // The overridable action runs first, then the click is reported to Sensors tracking; the
        // other two handlers follow the same order.
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    private void onRightIconClick(View view) {

        onRightIconAction();

        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    private void onRightTextClick(View view) {

        onRightTextAction();

        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    protected void setDividerVisible(boolean visible) {

        // Like the other top-bar setters, this does nothing when the top bar was never set up,
        // either because hasTopBar is false or initialization has not run yet.
        if (dividerLine != null) {
            dividerLine.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    protected void setDividerColor(int color) {

        if (dividerLine != null) {
            dividerLine.setBackgroundColor(color);
        }
    }

    protected void setTitleText(String title) {

        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public void setTitleColor(int color) {

        if (titleView != null) {
            titleView.setTextColor(color);
        }
    }

    protected int getTopBarContainerId() {
        return R.id.top_bar_container_fl;
    }

    protected void setRightTextEnabled(boolean enabled) {

        if (rightTextView != null) {
            rightTextView.setEnabled(enabled);
        }
    }

    protected void setRightIconEnabled(boolean enabled) {

        if (getRightIconView() != null) {
            getRightIconView().setEnabled(enabled);
        }
    }

    protected void setRightTextVisible(boolean visible) {

        if (rightTextView != null) {
            rightTextView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    protected void setRightIconRes(int resId) {

        if (rightIconView != null) {
            rightIconView.setImageResource(resId);
        }
    }

    protected View getRightIconView() {
        return rightIconView;
    }

    protected void setRightIconTint(int color) {

        if (rightIconView != null) {
            rightIconView.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    protected void setRightIconVisible(boolean visible) {

        if (rightIconView != null) {
            rightIconView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    protected void setLeftIconRes(int resId) {

        if (leftIconView != null) {
            leftIconView.setImageResource(resId);
        }
    }

    protected void showLoading(boolean cancelable) {
        // 先关闭，
        hideLoading();

        // hideLoading has just cleared loadingDialog, so a new fragment with the given cancelable
        // flag is created on every call.
        if (loadingDialog == null) {
            loadingDialog = LoadingDialogFragment.newInstance();
            loadingDialog.setCancelable(cancelable);
        }

        loadingDialog.show(getSupportFragmentManager(), "LoadingDialogFragment");
    }

    protected void hideLoading() {

        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    protected void onLeftIconAction() {
        // A tap that AppUtils reports as a fast double click is dropped, so finish is not called
        // twice.
        if (AppUtils.isFastDoubleClick()) return;
        finish();
    }

    protected void onRightIconAction() {

    }

    protected void onRightTextAction() {

    }

    protected void initViews() {
    }

    protected void initData() {
    }

    protected void initListeners() {
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (isFinishing() || isDestroyed()) {
            finishing = true;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the speed-match plugin reports isCancelable, the back key is consumed and nothing
        // else happens; otherwise normal back handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && hasSpeedMatchPlugin()
                && speedMatchPlugin != null && speedMatchPlugin.isCancelable()) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Set before super.onDestroy so code reacting to the destroy already sees the activity as
        // finishing.
        this.finishing = true;
        Logger.info("onDestroy ==>" + getClass().getSimpleName());
        super.onDestroy();

        if (invitationLayout != null) {
            getLifecycle().removeObserver(invitationLayout);
        }

        removeLifecycleObserver(speedMatchPlugin);
        removeLifecycleObserver(audioVideoPlugin);
        removeLifecycleObserver(appFloatingPlugin);
        removeLifecycleObserver(unreadMsgPlugin);
    }

    /**
     * Null-safe removal used for each plugin field, whichever ones were created.
     */
    private void removeLifecycleObserver(PanelPluginLayout speedMatchPlugin) {
        if (speedMatchPlugin != null) {
            getLifecycle().removeObserver(speedMatchPlugin);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 在华为系统上，若视频通话/语音通话期间被系统回收后恢复，补偿白屏提示
        if (restoredFromState) {
            // Cleared first so only the first resume after a restore performs this check.
            restoredFromState = false;
            // The check applies on a Huawei ROM or when the channel meta-data equals "_huawei".
            if (RomUtils.isHuawei() || TextUtils.equals("_huawei", getChannel())) {
                long huaWeiTime = PreferenceStore.getLong2("join_video_voice_time", 0L);
                // 若在发起通话后的阈值内返回，视为需要提示
                if (System.currentTimeMillis() - huaWeiTime < 8000L) {
                    showWhiteScreenIfNeeded();
                }
            }
        }
    }

    private String getChannel() {
        String channel = "";
        try {
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(),
                    PackageManager.GET_META_DATA);
            // The meta-data key is read from a string resource; when the package lookup fails, the
            // empty string is returned.
            channel = appInfo.metaData.getString(getText(R.string.calvevik_channel).toString());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return channel;
    }

    private void showWhiteScreenIfNeeded() {
        // Resetting the stored time to 0 makes any later restore fail the 8000 ms check, so the
        // dialog appears once per stored call.
        PreferenceStore.setLong("join_video_voice_time", 0L);
        // The dialog goes on the activity at the top of ActivityStack, which may not be this one;
        // if that activity is not a FragmentActivity, neither the dialog nor the request happens.
        Activity topActivity = ActivityStack.getInstance().getTopActivity();
        if (topActivity instanceof FragmentActivity) {
            FragmentActivity activity = (FragmentActivity) topActivity;
            whiteScreenDialog = HWWhiteScreenDialog.newInstance();
            whiteScreenDialog.show(activity.getSupportFragmentManager(), "HWWhiteScreenDialog");

            requestWhiteScreenConfig();
        }
    }

    private void requestWhiteScreenConfig() {
        final String accessToken = PreferenceStore.getString2("access_token");
        // The request carries the stored access token; both callbacks are empty, so its result
        // does not change anything here.
        HttpClient.newRequest(ApiUrls.apiBaseUrl + "/msg/msg/huaweiWhiteScreen")
                .param("access_token", accessToken)
                .requestResult(new HttpCallback2<CommonBean>() {
                    @Override
                    public void onSuccess(CommonBean t) {

                    }

                    @Override
                    public void onError(ApiException e) {

                    }
                });
    }

    protected abstract int getLayoutId();

    protected void onPreCreate() {
    }

    protected boolean hasInvitation() {
        return false;
    }

    protected boolean hasUnreadMsgPlugin() {
        return false;
    }

    protected boolean hasFloatingPlugin() {
        return true;
    }

    protected boolean hasAudioVideoPlugin() {
        return true;
    }


    protected boolean hasTopBar() {
        return false;
    }

    protected boolean isStatusBarDark() {
        return true;
    }

    protected boolean useImmersionBar() {
        return true;
    }

    /**
     * Returning true makes loadInitialData wait until UserSession holds a user before any init
     * step runs.
     */
    protected boolean requiresUserInfo() {
        return false;
    }

    // 暴露钩子供子类按需选择延迟初始化
    protected boolean deferInit() {
        // When true, loadInitialData runs from onWindowFocusChanged on first focus instead of from
        // onCreate.
        return false;
    }
}
