/*
 * Hosts an invite web page in a CommWebView and answers calls from the page's JavaScript. The url
 * argument becomes currentUrl in initData, which then loads it and registers two bridges: the
 * fragment itself under four names, and a JsBridge under Android_Method. Bridge calls arrive off
 * the UI thread, so view work is posted through InviteMessageHandler, which holds the fragment
 * weakly, or run with runOnUiThread. Sharing goes through WeChatShareHelper, saving an image asks
 * for storage permissions first, and load errors swap in the net-error view, whose reload button
 * retries. initData dereferences webView, which is assigned in onContentReady, so it relies on
 * that call having run first.
 */
package com.calvevik.date.main.webview;

import android.Manifest;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calvevik.base.click.AppUtils;
import com.calvevik.base.click.SafeClickListener;
import com.calvevik.common.config.FeatureFlags;
import com.calvevik.common.config.TrackConstants;
import com.calvevik.common.log.Logger;
import com.calvevik.date.R;
import com.calvevik.date.base.BaseDataFragment;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.callback.HttpCallback2;
import com.calvevik.date.http.request.LiveDataRequest;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.login.bean.CommonBean;
import com.calvevik.date.main.dynamic.view.TopBarHolder;
import com.calvevik.date.main.http.user.model.UserInfo;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.utils.AnalyticsUtils;
import com.calvevik.date.utils.BitmapUtils;
import com.calvevik.date.utils.LogHelper;
import com.calvevik.date.utils.WeChatShareHelper;
import com.calvevik.date.view.CommWebView;
import com.calvevik.date.view.WebViewWithProgress;
import com.gyf.immersionbar.ImmersionBar;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.lang.ref.WeakReference;

import io.reactivex.disposables.Disposable;

/**
 * 邀请有礼web
 */
public class InviteWebViewFragment extends BaseDataFragment {

    /**
     * Bound in onContentReady from the WebViewWithProgress at frag_web_view; the lifecycle methods
     * and clients below dereference it, so they need that to have happened.
     */
    private CommWebView webView;
    private LinearLayout noNetLayout;
    private TopBarHolder titleBar;
    private ProgressBar progressBar;
    private Button reloadButton;
    /**
     * The URL actually loaded: the launch url, or in debug mode the url with token and showBtn
     * appended; the reload button loads it again.
     */
    private String currentUrl;

    /**
     * Read once in parseArguments and used only to build the debug URL; requestShareReward and
     * getTokenInfo read the store again at call time.
     */
    private String accessToken;
    private String url;
    private UserInfo userInfo;

    /**
     * Created only outside debug mode. getShare_url returns early in debug mode, and the share
     * paths are reached only through it, so they always find this set.
     */
    private WeChatShareHelper shareHelper;
    /**
     * A Handler built with no looper argument binds to the looper of the thread that constructs
     * the fragment; bridge calls post their view work through it.
     */
    private InviteMessageHandler messageHandler = new InviteMessageHandler(this);

    /**
     * Stores url under the "url" key that parseArguments reads back.
     */
    public static InviteWebViewFragment newInstance(String url) {
        Bundle args = new Bundle();
        args.putString("url", url);
        InviteWebViewFragment fragment = new InviteWebViewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    protected View createContentView(@Nullable ViewGroup parent) {
        return inflateView(requireContext(), parent, R.layout.fragment_invite_web_view);
    }

    @Nullable
    @Override
    protected View createEmptyView(@Nullable ViewGroup parent) {
        return LayoutInflater.from(requireActivity()).inflate(R.layout.layout_net_error, parent, false);
    }

    @Override
    protected void parseArguments(Bundle arguments) {
        accessToken = PreferenceStore.getString2("access_token");
        url = arguments.getString("url");
    }

    @Override
    protected void initData() {
        if (FeatureFlags.isDebugMode) {
            currentUrl = url + "?token=" + accessToken + "&showBtn=1";
        } else {
            currentUrl = url;
        }
        webView.loadUrl(currentUrl);
        SensorsDataAutoTrackHelper.loadUrl2(webView, currentUrl);

        webView.setBrowserViewClient(new BrowserViewClient());
        webView.setBrowserChromeClient(new ProgressChromeClient(webView));

        // The same fragment object is registered under four names, so page script can reach
        // getShare_url, setTitleBackgroundColor and eventStatistics through any one of them.
        webView.addJavascriptInterface(this, "start_action");
        webView.addJavascriptInterface(this, "GET_SHARE_URL");
        webView.addJavascriptInterface(this, "SET_NAV_STYLE");
        webView.addJavascriptInterface(this, "statistics");

        webView.addJavascriptInterface(new JsBridge(), "Android_Method");

        if (!FeatureFlags.isDebugMode) {
            shareHelper = new WeChatShareHelper(activity);
        }

        userInfo = UserSession.getInstance().getUser();
    }

    @Override
    protected void onContentReady() {

        setupTopBar();

        // The layout's WebViewWithProgress supplies both the progress bar and the CommWebView that
        // the clients below update.
        WebViewWithProgress webViewWithProgress = (WebViewWithProgress) findView(R.id.frag_web_view);
        progressBar = webViewWithProgress.getProgressBar_();
        webView = webViewWithProgress.getWebView();
    }

    private void setupTopBar() {
        ImmersionBar.setTitleBar(this, new View[]{findView(R.id.fl_title_bar)});
        titleBar = new TopBarHolder(findView(R.id.fl_title_bar));
        titleBar.setTitleColor(Color.WHITE);
        titleBar.setLeftIcon(R.drawable.back_white);
        titleBar.setBottomLineVisible(false);
        titleBar.setBackgroundColor(Color.TRANSPARENT);

        titleBar.setLeftClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                // Back walks the web history first and closes the host activity only when there is
                // no history left.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finishHostActivity();
                }
            }
        });
    }

    @Override
    protected void onDataLoaded() {

    }

    @Override
    protected boolean hasEmptyPage() {
        return true;
    }

    @Override
    protected void onEmptyViewReady() {
        noNetLayout = (LinearLayout) findView(R.id.ll_no_net);
        reloadButton = (Button) findView(R.id.btn_no_net_reload);
        reloadButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 再次加载之前自动状态变化
                showContent();

                // With history present the WebView steps back; otherwise the start page is loaded
                // again. Here, as with every loadUrl in this class, the load is paired with
                // SensorsDataAutoTrackHelper.loadUrl2 using the same arguments.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    webView.loadUrl(currentUrl);
                    SensorsDataAutoTrackHelper.loadUrl2(webView, currentUrl);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    @Override
    protected boolean hasTopBar() {
        return false;
    }

    /**
     * Reads the token at call time and posts it to the share reward endpoint; both callbacks are
     * empty, so the outcome is not acted on.
     */
    private void requestShareReward() {
        String accessToken = PreferenceStore.getString2("access_token");
        LiveDataRequest request = HttpClient.<CommonBean>create(ApiUrls.apiBaseUrl + ApiUrls.shareRewardPath)
                .addParam("access_token", accessToken);
        request.requestResult(new HttpCallback2<CommonBean>() {

            @Override
            public void onSuccess(CommonBean result) {

            }

            @Override
            public void onError(ApiException error) {

            }
        });
    }

    @Override
    protected boolean hasBackHandler() {
        return true;
    }

    /**
     * Called from page script with a mode. Modes 1 and 2 share url as a web page to WeChat friends
     * or moments and then request the reward; 3 saves url as a base64 image; 4 and 5 share it as
     * an image. Any other mode does nothing, and debug mode only logs.
     */
    @JavascriptInterface
    public void getShare_url(String url, int model) {
        Logger.log(url + "&&&" + model);
        if (FeatureFlags.isDebugMode) {
            return;
        }

        String title = getString(R.string.connection_invite_web_title);
        // The launcher icon is decoded again on each call for use as the share thumbnail.
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        String description = getString(R.string.connection_invite_web_content);

        // 1：微信好友 2：微信朋友圈 3:保存图片
        if (1 == model) {
            shareHelper.shareWebPage(url, title, bmp, description, 0);
            requestShareReward();
        } else if (2 == model) {
            shareHelper.shareWebPage(url, title, bmp, description, 1);
            requestShareReward();
        } else if (3 == model) {
            // Saving needs a permission prompt, so it is posted to the handler instead of running
            // on the bridge thread.
            Message msg = messageHandler.obtainMessage(InviteMessageHandler.WHAT_SAVE_BASE64_IMAGE, url);
            messageHandler.sendMessage(msg);
        } else if (4 == model) {
            // 分享base64图片到微信好友
            shareBase64Image(url, 0);
        } else if (5 == model) {
            // 分享base64图片到微信朋友圈
            shareBase64Image(url, 1);
        }
    }

    /**
     * Only 0 (transparent) and 1 (color_b01f1a) are forwarded. The change goes through the handler
     * because it touches a view.
     */
    @JavascriptInterface
    public void setTitleBackgroundColor(int type) {
        if (type == 0) {
            Message msg = messageHandler.obtainMessage(InviteMessageHandler.WHAT_SET_TITLE_BAR_COLOR, 0);
            messageHandler.sendMessage(msg);
        } else if (type == 1) {
            Message msg = messageHandler.obtainMessage(InviteMessageHandler.WHAT_SET_TITLE_BAR_COLOR, 1);
            messageHandler.sendMessage(msg);
        }
    }

    /**
     * Forwards any id; onStatisticsEvent maps only ids 1 and 2.
     */
    @JavascriptInterface
    public void eventStatistics(int eventId) {
        Message msg = messageHandler.obtainMessage(InviteMessageHandler.WHAT_STATISTICS, eventId);
        messageHandler.sendMessage(msg);
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Clearing the handler after releasing the view stops any queued bridge messages from
        // reaching the destroyed fragment.
        webView.release();
        messageHandler.clearRef();
    }

    /**
     * Static, with a weak reference, so pending messages do not keep the fragment alive. Each
     * message's obj carries the argument for the matching fragment method.
     */
    private static class InviteMessageHandler extends Handler {

        static final int WHAT_SAVE_BASE64_IMAGE = 100;
        static final int WHAT_SET_TITLE_BAR_COLOR = 101;
        static final int WHAT_STATISTICS = 102;

        private WeakReference<InviteWebViewFragment> fragmentRef;

        public InviteMessageHandler(InviteWebViewFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @SuppressWarnings("all")
        @Override
        public void handleMessage(Message msg) {
            InviteWebViewFragment fragment = fragmentRef.get();
            // Once the fragment is collected, or clearRef has run, queued messages are dropped.
            if (fragment == null) {
                return;
            }
            switch (msg.what) {
                case WHAT_SAVE_BASE64_IMAGE:
                    fragment.requestSaveImage((String)msg.obj);
                    break;
                case WHAT_SET_TITLE_BAR_COLOR:
                    // obtainMessage boxed the int as an Integer, so this cast unboxes it.
                    fragment.setTitleBarColor((int)msg.obj);
                    break;
                case WHAT_STATISTICS:
                    fragment.onStatisticsEvent((int)msg.obj);
                    break;
                default:
                    break;
            }
        }

        private void clearRef() {
            // A null token removes every pending message and callback of this handler.
            removeCallbacksAndMessages(null);
            fragmentRef.clear();
        }
    }

    private void requestSaveImage(final String url) {
        // Returns early whenever AppUtils.isFastDoubleClick reports a repeat.
        if (AppUtils.isFastDoubleClick()) {
            return;
        }

        RxPermissions rxPermissions = new RxPermissions(this);
        // RxPermissions emits a single Boolean that is true only when both storage permissions are
        // granted.
        Disposable d = rxPermissions.request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(rxResult -> onSavePermissionResult(url, rxResult));

        // The subscription is added to the base class's disposables.
        getDisposables().add(d);
    }

    private void onSavePermissionResult(String url, Boolean rxResult) throws Exception {
        if (!rxResult) {
            ToastUtils.show(getString(R.string.permission_denied));
            return;
        }

        saveBase64Image(url);
    }

    private void saveBase64Image(String base64Image) {
        try {
            // Expects a data URL of the form "data:image/png;base64,<data>", and only the text
            // after the first comma is decoded. With no comma, dataArray[1] throws and the catch
            // shows save_fail.
            String[] dataArray = base64Image.split(",");
            byte[] bytes = Base64.decode(dataArray[1], Base64.DEFAULT);

            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            // decodeByteArray returns null for bytes that are not an image, which is reported as a
            // failed save.
            if (bitmap == null) {
                ToastUtils.show((Object) getString(R.string.save_fail));
                return;
            }

            // The file is named with the current time in milliseconds plus ".jpg", so names differ
            // unless two saves fall in the same millisecond.
            boolean isSuccessful = BitmapUtils.saveBitmapToGallery(requireContext(), bitmap, System.currentTimeMillis() + ".jpg");
            if (isSuccessful) {
                ToastUtils.show((Object) getString(R.string.save_successfully));
                Logger.log("save image success");
            } else {
                ToastUtils.show((Object) getString(R.string.save_fail));
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.show((Object) getString(R.string.save_fail));
        }
    }

    private void shareBase64Image(String base64Image, int scene) {
        // 禁止分享直播
        PreferenceStore.setBoolean("is_live_share", false);

        // Uses the same comma split and decoding as saveBase64Image. Scene 0 targets friends and 1
        // targets moments, per the mode comments in getShare_url.
        String[] dataArray = base64Image.split(",");
        byte[] bytes = Base64.decode(dataArray[1], Base64.DEFAULT);

        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        shareHelper.shareImage(bitmap, scene);
    }

    private boolean isInvitePage(String pageUrl) {
        if (pageUrl == null || url == null) {
            return false;
        }
        String baseHost = Uri.parse(url).getHost();
        return baseHost != null && baseHost.equalsIgnoreCase(Uri.parse(pageUrl).getHost());
    }

    /**
     * Types other than 0 and 1 leave the bar unchanged.
     */
    private void setTitleBarColor(int type) {
        if (type == 0) {
            // 透明色
            titleBar.setBackgroundColor(Color.TRANSPARENT);
        } else if (type == 1) {
            titleBar.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.color_b01f1a));
        }
    }

    private void onStatisticsEvent(int id) {
        if (id == 1) {
            LogHelper.log(TrackConstants.eventIdOne, TrackConstants.eventNameOne);
        } else if (id == 2) {
            LogHelper.log(TrackConstants.eventIdTwo, TrackConstants.eventNameTwo);
        }
    }

    private class BrowserViewClient extends CommWebView.ViewClientBase {

        @Override
        public void onReceivedError(final WebView view, int errorCode, String description, String failingUrl) {
            //断网或者网络连接超时
            view.loadUrl("about:blank");
            SensorsDataAutoTrackHelper.loadUrl2(view, "about:blank");
            // The failed page has been replaced by about:blank; showEmpty2 now switches to the
            // net-error view, whose reload button retries.
            showEmpty2();
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            progressBar.setVisibility(View.GONE);
            // Each finished page resets the bar to transparent, so a color set by
            // setTitleBackgroundColor lasts only until the next page finishes.
            titleBar.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    private class ProgressChromeClient extends CommWebView.ChromeClientBase {

        private ProgressChromeClient(CommWebView webView) {
            super(webView);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // The bar hides at 100 here, and onPageFinished hides it as well.
            if(newProgress == 100){
                progressBar.setVisibility(View.GONE);
            }
            progressBar.setProgress(newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
        }
    }

    /**
     * Exposed to page script as Android_Method; both methods move onto the UI thread before doing
     * any work.
     */
    class JsBridge {

        /**
         * Expects JSON like {"pointId":"x"} and tracks that pointId. A null parse result or a
         * missing key does nothing.
         */
        @JavascriptInterface
        public void addAndroidUmengStatistics(String json) {
            requireActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    //'{"pointId":""}'
                    JSONObject jsonObject = JSON.parseObject(json);
                    if(jsonObject != null) {
                        boolean containsKey = jsonObject.containsKey("pointId");
                        if(containsKey){
                            String pointId = jsonObject.getString("pointId");
                            AnalyticsUtils.trackEvent(pointId);
                        }
                    }
                }
            });
        }

        @JavascriptInterface
        public void getTokenInfo() {
            Logger.log("getTokenInfo");
            requireActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Reads webView.getUrl on the UI thread and stops unless the current page is
                    // on the launch url's host.
                    if (!isInvitePage(webView.getUrl())) {
                        return;
                    }
                    PackageInfo packageInfo = null;
                    String version = "";
                    // If the package lookup throws, version stays empty.
                    try {
                        packageInfo = requireActivity().getPackageManager().getPackageInfo(requireActivity().getPackageName(), 0);
                        if(packageInfo != null) {
                            version = packageInfo.versionName;
                        }
                    } catch (Exception e) {
                    }
                    String token = PreferenceStore.getString2("access_token");
                    // With token T and version V the call becomes
                    // javascript:getUserInfoFromApp('{"token":"T","version":"V"}'), so the page
                    // receives the JSON as a string argument.
                    String params = "'{\"token\":\""+token+"\",\"version\":\""+version+"\"}'";
                    String url = "javascript:getUserInfoFromApp(" + params + ")";
                    webView.loadUrl(url);
                    SensorsDataAutoTrackHelper.loadUrl2(webView, url);
                }
            });
        }
    }
}
