/*
 * Shows the web page named by the "url" argument in a WebView, with a top bar and a progress bar,
 * and lets that page drive native screens through a JavaScript object registered as
 * "Android_Method". initData registers for EventBus messages, creates the WeChat API outside debug
 * mode, loads the page, attaches the view and chrome clients, and then requests sign-in records so
 * a daily sign-in dialog can appear. The page calls into JsBridge on a WebView background thread,
 * and each bridge method moves its work to the UI thread before touching views or starting
 * activities. Binding WeChat is a round trip: the page triggers an auth request, a type 39
 * MsgEvent brings back the code, and submitAuthCode sends it before asking the page to run
 * refreshGiftData(). onDestroy cancels the delayed WeChat launch, disposes pending requests and
 * unregisters from EventBus.
 */
package com.calvevik.date.main.webview;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.meldetro.thirdplatform.share.WechatApi;
import com.meldetro.thirdplatform.share.WechatApiFactory;
import com.calvevik.base.executor.TaskExecutor;
import com.calvevik.common.config.FeatureFlags;
import com.calvevik.common.log.Logger;
import com.calvevik.date.R;
import com.calvevik.date.account.AppFacade;
import com.calvevik.date.base.BaseDataFragment;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.dialog.SignInDialogFragment;
import com.calvevik.date.eventbus.MsgEvent;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.callback.HttpCallback2;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.http.request.LiveDataRequest;
import com.calvevik.date.login.bean.CommonBean;
import com.calvevik.date.main.bean.SignInNewBean;
import com.calvevik.date.main.dynamic.bean.TopicInfo;
import com.calvevik.date.main.dynamic.publish.PublishActivity;
import com.calvevik.date.main.dynamic.publish.TopicDynamicListActivity;
import com.calvevik.date.main.home.videorecord.VideoRecordActivity;
import com.calvevik.date.main.http.user.model.UserInfo;
import com.calvevik.date.main.me.CommActivity;
import com.calvevik.date.main.me.connection.MyConnectionActivity;
import com.calvevik.date.main.me.detail.UserDetailActivity;
import com.calvevik.date.main.me.nobility.NobilityActivity;
import com.calvevik.date.main.webview.keys.PageRoutes;
import com.calvevik.date.model.LiveDataRespData;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.utils.TimeUtils;
import com.calvevik.date.view.CommWebView;
import com.calvevik.date.view.WebViewWithProgress;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 连续签到等
 */
public class TaskCenterWebViewFragment extends BaseDataFragment {

    /**
     * Assigned in onContentReady from the composite WebViewWithProgress, and used directly by
     * initData, the bridge and the lifecycle methods.
     */
    private CommWebView webView;
    private ProgressBar progressBar;
    /**
     * Address of the page to load, and also the origin that getTokenInfo compares the current page
     * against before it hands out the token.
     */
    private String url;
    /**
     * When non-empty, this replaces every title the page reports in onReceivedTitle.
     */
    private String customTitle;
    /**
     * Lets onResume skip the page refresh on the first resume, because initData has only just
     * loaded the page.
     */
    private boolean firstResume = true;

    /**
     * Created only when not in debug mode, and used only by the meBindWechat and dateOpenWc
     * routes.
     */
    private WechatApi wxApi;

    /**
     * Stores the address under the "url" key, which parseArguments reads back.
     */
    public static TaskCenterWebViewFragment newInstance(String url) {
        Bundle args = new Bundle();
        args.putString("url", url);
        TaskCenterWebViewFragment fragment = new TaskCenterWebViewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected boolean hasTopBar() {
        return true;
    }

    @Override
    protected boolean hasLoadingPage() {
        return true;
    }

    @Override
    protected View createLoadingView(ViewGroup parent) {
        return inflateView(requireContext(), parent, R.layout.loading_comm_layout);
    }

    @Override
    protected void parseArguments(Bundle argument) {
        url = argument.getString("url");
        Logger.debug("initArgs mUrl =" + url);
    }

    @Override
    protected void exitPage() {
        super.exitPage();
    }

    @Override
    protected View createContentView(ViewGroup parent) {
        return inflateView(requireContext(), parent, R.layout.fragment_web_view);
    }

    @Override
    protected void onContentReady() {
        setTopBarLeftIconResource(R.drawable.back_black);
        setTopBarBottomLineVisible(true);
        setTopBarRightTextVisible(false);
        WebViewWithProgress webViewWithProgress = (WebViewWithProgress) findView(R.id.frag_web_view);
        progressBar = webViewWithProgress.getProgressBar_();
        webView = webViewWithProgress.getWebView();
    }

    @Override
    protected void onTopBarRightIconClick() {

    }

    @Override
    protected void initData() {
        // This must pair with the unregister in onDestroy, and without it onMsgEvent would never
        // receive the auth code or the close message.
        EventBus.getDefault().register(this);
        if (!FeatureFlags.isDebugMode) {
            wxApi = WechatApiFactory.create(requireActivity(), "YOUR_WECHAT_APP_ID", true);
        }
        webView.loadUrl(url);
        // Each loadUrl in this file is followed by loadUrl2 with the same string, which reports
        // the load to the analytics SDK.
        SensorsDataAutoTrackHelper.loadUrl2(webView, url);
        webView.setBrowserViewClient(new TaskViewClient());
        webView.setBrowserChromeClient(new TaskChromeClient(webView));
        // The page's script calls getTokenInfo and jumpAndroidPage on the object named
        // Android_Method.
        webView.addJavascriptInterface(new JsBridge(), "Android_Method");

        // Passing true shows the loading page while the request runs, and suppresses the dialog if
        // it was already shown today.
        loadSignRecords(true);
    }

    /**
     * Keeps the progress bar visible from page start until the page finishes.
     */
    private class TaskViewClient extends CommWebView.ViewClientBase {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        }


    }

    private class TaskChromeClient extends CommWebView.ChromeClientBase {
        private TaskChromeClient(CommWebView webView) {
            super(webView);
        }

        /**
         * A non-empty customTitle wins over the page title, and a null title leaves the top bar
         * unchanged.
         */
        @Override
        public void onReceivedTitle(WebView view, String title) {
            if (title != null) {
                if (TextUtils.isEmpty(customTitle)) {
                    setTopBarTitle(title);
                } else {
                    setTopBarTitle(customTitle);
                }
            }
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar is hidden, but the progress value is still set so the bar starts from
            // the right value when it is shown again.
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            }
            progressBar.setProgress(newProgress);
        }
    }

    class JsBridge {
        @JavascriptInterface
        public void getTokenInfo() {
            Logger._I("getTokenInfo");
            requireActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The token is answered only while the current page has the same scheme, host
                    // and port as the configured url. A different path on the same host passes,
                    // but a change of scheme or port makes the call return without a reply.
                    if (!isSameOrigin(webView.getUrl(), url)) {
                        Logger._I("getTokenInfo ignored for page outside of task center origin");
                        return;
                    }
                    // If the package lookup fails or returns null, an empty version string is sent
                    // instead.
                    String version;
                    try {
                        PackageInfo packageInfo = requireActivity().getPackageManager().getPackageInfo(requireActivity().getPackageName(), 0);
                        if (packageInfo == null) {
                            version = "";
                        } else {
                            version = packageInfo.versionName;
                        }
                    } catch (Exception e) {
                        version = "";
                    }
                    String token = PreferenceStore.getString2("access_token");
                    // This wraps the JSON in single quotes so the page function receives it as one
                    // string argument. For example, token t and version v give
                    // getUserInfoFromApp('{"token":"t","version":"v"}').
                    String data = "'{\"token\":" + "\"" + token + "\",\"version\":" + "\"" + version + "\"}" + "'";
                    Logger._I("getUserInfoFromApp version=" + version);
                    webView.loadUrl("javascript:getUserInfoFromApp(" + data + ")");
                    SensorsDataAutoTrackHelper.loadUrl2(webView, "javascript:getUserInfoFromApp(" + data + ")");
                }
            });
        }

        @JavascriptInterface
        public void jumpAndroidPage(String javascript) {
            // Posting to the WebView runs handlePageJump on the UI thread, which it needs because
            // it starts activities and reads views.
            webView.post(new Runnable() {
                @Override
                public void run() {
                    handlePageJump(javascript);
                }
            });
        }
    }


    /**
     * Returns false when either address is null or the base has no scheme or host. Scheme and host
     * are compared without regard to case, but ports are compared as getPort returns them, which
     * is -1 when none is written. So an explicit :443 does not match the same address written
     * without a port.
     */
    private static boolean isSameOrigin(String pageUrl, String baseUrl) {
        if (pageUrl == null || baseUrl == null) {
            return false;
        }
        Uri page = Uri.parse(pageUrl);
        Uri base = Uri.parse(baseUrl);
        String baseScheme = base.getScheme();
        String baseHost = base.getHost();
        return baseScheme != null && baseHost != null
                && baseScheme.equalsIgnoreCase(page.getScheme())
                && baseHost.equalsIgnoreCase(page.getHost())
                && base.getPort() == page.getPort();
    }

    /**
     * Parses the page's JSON and switches on its "pageName". Routes either post a type 92 MsgEvent
     * that carries the route name, sometimes also closing the host activity, or start an activity
     * directly, or act locally through sign-in and WeChat. A name that no branch matches does
     * nothing.
     */
    private void handlePageJump(String javascript) {
        Logger._I(javascript);
        JSONObject json = JSON.parseObject(javascript);
        if (json.containsKey("pageName")) {
            String pageName = json.getString("pageName");
            if (PageRoutes.taShow.equals(json.getString("pageName"))) {
                MsgEvent msg = new MsgEvent();
                // Type 92 events carry the route name as their content, so a subscriber can tell
                // which destination the page asked for.
                msg.setType(92);
                msg.setContent(PageRoutes.taShow);
                EventBus.getDefault().post(msg);
            } else if (PageRoutes.taShowShootVideo.equals(json.getString("pageName"))) {
                VideoRecordActivity.start(requireActivity());
            } else if (PageRoutes.taLive.equals(json.getString("pageName"))) {
                MsgEvent msg = new MsgEvent();
                msg.setType(92);
                msg.setContent(PageRoutes.taLive);
                EventBus.getDefault().post(msg);
            } else if (PageRoutes.squareDynamic.equals(json.getString("pageName"))) {//动态
                MsgEvent msg = new MsgEvent();
                msg.setType(92);
                msg.setContent(PageRoutes.squareDynamic);
                EventBus.getDefault().post(msg);
                // The host activity is closed after posting, so that whatever reacts to the event
                // is left showing.
                finishHostActivity();
            } else if (PageRoutes.squareEncounter.equals(json.getString("pageName"))) {//相遇
                MsgEvent msg = new MsgEvent();
                msg.setType(92);
                msg.setContent(PageRoutes.squareEncounter);
                EventBus.getDefault().post(msg);
                finishHostActivity();
            } else if (PageRoutes.squareDynamicRelease.equals(json.getString("pageName"))) {//发布动态
                PublishActivity.start(requireContext(), null);
            } else if (PageRoutes.squareDynamicTopic.equals(json.getString("pageName"))) {//话题动态
                // Both keys must be present. parseInt throws NumberFormatException when topicId is
                // not a whole number.
                if (json.containsKey("topicName") && json.containsKey("topicId")) {
                    TopicInfo topicInfo = new TopicInfo();
                    topicInfo.setId(Integer.parseInt(json.getString("topicId")));
                    topicInfo.setTopic(json.getString("topicName"));
                    TopicDynamicListActivity.start(requireContext(), topicInfo);
                }
            } else if (PageRoutes.mineMyConnections.equals(json.getString("pageName"))) {
                MyConnectionActivity.start(requireActivity());
            } else if (PageRoutes.mineBasicInformation.equals(json.getString("pageName"))) {
                CommActivity.startBasicInfo(requireActivity());
            } else if (PageRoutes.mineMyWallet.equals(json.getString("pageName"))) {
                CommActivity.startWallet(requireActivity());
            } else if (PageRoutes.mineNoble.equals(json.getString("pageName"))) {
                UserInfo userBean = UserSession.getInstance().getUser();
                // With no cached user, this branch starts a refresh and returns without opening
                // anything, so the page has to ask again.
                if (userBean == null) {
                    UserSession.getInstance().refreshUser(false);
                    return;
                }
                NobilityActivity.start(requireActivity(), userBean.getNoble_id());
            } else if (PageRoutes.mineTaskCenter.equals(json.getString("pageName"))) {
                CommActivity.startTaskCenter(requireActivity());
            } else if (PageRoutes.mineUserDetail.equals(json.getString("pageName"))) {
                if (json.containsKey("userId")) {
                    UserDetailActivity.start(requireActivity(), json.getString("userId"));
                }
            } else if (PageRoutes.mineMyInviteConnections.equals(pageName)) {
                InviteWebViewActivity.start(requireActivity(), ApiUrls.inviteBaseUrl + ApiUrls.invitePeopleUrl);
            } else if (PageRoutes.matchListVideo.equals(pageName)) {
                MsgEvent msg = new MsgEvent();
                msg.setType(92);
                msg.setContent(PageRoutes.matchListVideo);
                // The video route uses sendType 0 and the voice route uses sendType 1, with the
                // same event type 92.
                msg.setSendType(0);
                EventBus.getDefault().post(msg);
                finishHostActivity();
            } else if (PageRoutes.matchListVoice.equals(pageName)) {
                MsgEvent msg = new MsgEvent();
                msg.setType(92);
                msg.setContent(PageRoutes.matchListVoice);
                msg.setSendType(1);
                EventBus.getDefault().post(msg);
                finishHostActivity();
            } else if (PageRoutes.dailySignIn.equals(pageName)) {//每日签到
                // Passing false skips the loading page and shows the dialog on every successful
                // response, even if it was already shown today.
                loadSignRecords(false);
            } else if (PageRoutes.meBindWechat.equals(pageName)) {//绑定微信
                if (wxApi.isWechatInstalled()) {
                    // The authorisation result comes back as a type 39 MsgEvent, which onMsgEvent
                    // passes to submitAuthCode.
                    wxApi.sendAuthRequest("snsapi_userinfo", "sampleapp20200707");
                } else {
                    ToastUtils.showToast((Object) getText(R.string.pls_install_wechat).toString());
                }
            } else if (PageRoutes.dateOpenWc.equals(pageName)) {//打开微信
                if (wxApi.isWechatInstalled()) {
                    Logger.debug("add postDelayed task=========>");
                    // The launch is delayed by 500 ms through a field Runnable, so that onDestroy
                    // can remove it if the fragment goes away first.
                    TaskExecutor.getInstance().postToMainDelayed(launchWeChatTask, 500L);
                } else {
                    ToastUtils.showToast((Object) getText(R.string.pls_install_wechat).toString());
                }
            } else if (PageRoutes.recommendPage.equals(pageName)) {//去推荐
                MsgEvent msg = new MsgEvent();
                msg.setType(92);
                msg.setContent(PageRoutes.recommendPage);
                EventBus.getDefault().post(msg);
                finishHostActivity();
            } else if (PageRoutes.vipPage.equals(pageName)) {
                CommActivity.startVip(requireActivity());
                finishHostActivity();
            }
        }
    }

    private final Runnable launchWeChatTask = new Runnable() {
        @Override
        public void run() {
            // The delay can outlive the activity, so the task stops here if the activity is no
            // longer available.
            if (isActivityUnavailable()) {
                Logger.debug("isActFinished  true  postDelayed task=========>");
                return;
            }
            Intent intent = requireActivity().getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
            startActivity(intent);
        }
    };

    /**
     * Forwards resume to the WebView. From the second resume on, it calls the page's
     * refreshGiftData() so that data changed on screens opened from the page shows up.
     */
    @Override
    public void onResume() {
        super.onResume();
        Logger._I("onResume======================");
        webView.onResume();
        if (firstResume) {
            firstResume = false;
        } else {
            webView.loadUrl("javascript:refreshGiftData()");
            SensorsDataAutoTrackHelper.loadUrl2(webView, "javascript:refreshGiftData()");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.onPause();
    }

    @Override
    public void onDestroy() {
        // The pending WeChat launch is removed before anything else, so it cannot run against a
        // destroyed fragment.
        TaskExecutor.getInstance().removeFromMain(launchWeChatTask);
        super.onDestroy();
        webView.release();
        if (disposables != null) {
            disposables.dispose();
            disposables = null;
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * Does nothing when no user is cached or the user is female. Otherwise it fetches sign-in
     * records and observes the LiveData for this fragment's lifecycle.
     */
    private void loadSignRecords(boolean showLoading) {
        UserInfo userInfo = UserSession.getInstance().getUser();
        if (userInfo == null) {
            return;
        }
        if (userInfo.isFemale()) {//女性不弹签到
            return;
        }
        if (showLoading) {
            showLoading2();
        }
        // 每日签到
        LiveDataRequest request = (LiveDataRequest) HttpClient.request(ApiUrls.anchorBaseUrl + ApiUrls.signRecordListPath)
                .addParam("access_token", UserSession.getInstance().getAccessToken());

        LiveData liveData = request.requestLiveData(SignInNewBean.class, true);
        if (liveData != null) {
            liveData.observe(this, new Observer<LiveDataRespData>() {
                @Override
                public void onChanged(LiveDataRespData liveDataRespData) {
                    handleSignInResult(liveDataRespData);
                }

                public void handleSignInResult(LiveDataRespData<SignInNewBean> dataRespData) {
                    // The content is restored only when this call showed the loading page.
                    if (showLoading) {
                        showContent();
                    }
                    // The last time shown is stored per account under the account id plus
                    // "sign_in_time". If it is not today, the current time is stored and the
                    // dialog is shown; if it is today, the dialog appears only for the manual
                    // route (showLoading false). The default of 0 never counts as today, so an
                    // account seen for the first time gets the dialog.
                    if (dataRespData.success) {
                        SignInNewBean signInNewBean = dataRespData.mData;
                        long lastSignInTime = PreferenceStore.getLong2(AppFacade.getAccountId() + "sign_in_time", 0L);
                        boolean isSameDay = TimeUtils.isSameDay(System.currentTimeMillis(), lastSignInTime);
                        if (!isSameDay) {
                            PreferenceStore.setLong(AppFacade.getAccountId() + "sign_in_time", System.currentTimeMillis());
                            SignInDialogFragment signInDialogFragment = SignInDialogFragment.newInstance((ArrayList) signInNewBean.getUserSignVOList(), signInNewBean.getTodaySign(), signInNewBean.getSignDays(), true);
                            signInDialogFragment.show(getChildFragmentManager(), "SignInDialogFragment");
                        } else {
                            if (!showLoading) {
                                SignInDialogFragment signInDialogFragment = SignInDialogFragment.newInstance((ArrayList) signInNewBean.getUserSignVOList(), signInNewBean.getTodaySign(), signInNewBean.getSignDays(), true);
                                signInDialogFragment.show(getChildFragmentManager(), "SignInDialogFragment");
                            }
                        }
                    } else {
                        Logger.debug("接口请求失败===" + dataRespData.mException.getMessage());
                    }
                }
            });
        }
    }

    /**
     * Sends the WeChat auth code with the stored access token. The request is added to disposables
     * so onDestroy can cancel it. Either outcome dismisses the loading indicator, and errors
     * appear as a toast.
     */
    private void submitAuthCode(String code) {
        showLoading(true);
        String token = PreferenceStore.getString2("access_token");
        LiveDataRequest request = (LiveDataRequest) HttpClient.request(ApiUrls.apiBaseUrl + ApiUrls.authBindWxPath)
                .addParam("access_token", token)
                .addParam("code", code);
        getDisposables().add(request.execute(new HttpCallback2<CommonBean>() {

            @Override
            public void onSuccess(CommonBean data) {
                handleAuthResult((CommonBean) data);
            }

            @Override
            public void onError(ApiException e) {
                dismissLoading();
                ToastUtils.showToast((Object) e.getMessage());
            }

            public void handleAuthResult(CommonBean response) {
                dismissLoading();
                // The activity may be gone by the time the response arrives, so the WebView and
                // user refresh are skipped in that case.
                if (isActivityUnavailable()) {
                    return;
                }
                webView.loadUrl("javascript:refreshGiftData()");
                SensorsDataAutoTrackHelper.loadUrl2(webView, "javascript:refreshGiftData()");
                UserSession.getInstance().refreshUser(false);
            }
        }));
    }

    /**
     * Disposed and set to null in onDestroy.
     */
    private io.reactivex.disposables.CompositeDisposable disposables;

    /**
     * Runs on the main thread. Type 39 carries a WeChat auth code, type 121 closes the host
     * activity, and other types are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgEvent(MsgEvent event) {
        switch (event.getType()) {
            case 39:
                Logger._I("auth code received");
                submitAuthCode(event.getContent());
                break;
            case 121:
                finishHostActivity();
                break;
        }
    }
}
