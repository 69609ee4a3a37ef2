/*
 * Shows one web page in a CommWebView on a page with a top bar and a network-error view, and lets
 * scripts on that page call back into the app. parseArguments stores the start URL and the saved
 * access token. onContentReady takes the WebView and progress bar from the layout. initData needs
 * both of those; it builds the full URL, starts loading, and attaches the clients and the
 * JavaScript bridge. Bridge methods run off the UI thread, so they either move to it with
 * runOnUiThread or post to the weak handler, which passes image saving through a permission
 * request.
 */
package com.calvevik.date.main.webview;

import android.Manifest;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

import com.calvevik.common.log.Logger;
import com.calvevik.common.config.FeatureFlags;
import com.calvevik.date.R;
import com.calvevik.date.base.BaseDataFragment;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.main.http.user.model.UserInfo;
import com.calvevik.date.main.me.CommActivity;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.utils.BitmapUtils;
import com.calvevik.date.utils.WeChatShareHelper;
import com.calvevik.date.view.CommWebView;
import com.calvevik.date.view.WebViewWithProgress;
import com.calvevik.base.click.AppUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.lang.ref.WeakReference;

/**
 * 普通web，可分享
 */
public class WebViewFragment extends BaseDataFragment {

    /**
     * Created together with the fragment, so it is bound to the looper of the thread that
     * constructs it; it carries image data from the share bridge to requestSaveImage and is
     * released in onDestroy.
     */
    private final WeakFragmentHandler messageHandler = new WeakFragmentHandler(this);

    /**
     * Both come from the empty view and exist only after onEmptyViewReady.
     */
    private LinearLayout noNetLayout;
    private Button reloadButton;

    //httpUrl
    private String url;

    /**
     * Stays null in debug mode, which makes share types 1 and 2 do nothing.
     */
    private WeChatShareHelper shareHelper;

    /**
     * Read once in initData; a null user gives an empty name in the share titles.
     */
    private UserInfo userInfo;


    private CommWebView webView;
    private ProgressBar progressBar;

    /**
     * Used only to build fullUrl; getTokenInfo reads the preference again, so it sends the value
     * current at call time.
     */
    private String accessToken;
    /**
     * The URL actually loaded, kept so the reload button retries exactly the same address.
     */
    private String fullUrl;

    public static WebViewFragment newInstance(String url) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        WebViewFragment webViewFragment = new WebViewFragment();
        webViewFragment.setArguments(bundle);
        return webViewFragment;
    }

    @Override
    protected void parseArguments(Bundle arguments) {
        accessToken = PreferenceStore.getString2("access_token");
        url = arguments.getString("url");
    }

    @Override
    protected boolean hasTopBar() {
        return true;
    }

    @Override
    protected boolean hasEmptyPage() {
        return true;
    }

    // The base loads data on view creation unless isLazyLoad(); this stays as the page's own flag.
    protected boolean autoLoadData() {
        return true;
    }

    @Override
    protected View createContentView(ViewGroup container) {
        return inflateView(requireContext(), container, R.layout.fragment_web_view);
    }

    @Override
    protected void onContentReady() {
        setTopBarLeftIconResource(R.drawable.back_black);
        setTopBarBottomLineVisible(true);
        // initData and every client callback use progressBar and webView, so both must be set
        // before initData runs.
        WebViewWithProgress wvp = (WebViewWithProgress) findView(R.id.frag_web_view);
        progressBar = wvp.getProgressBar_();
        webView = wvp.getWebView();
    }

    @Override
    protected View createEmptyView(ViewGroup container) {
        return LayoutInflater.from(requireActivity()).inflate(R.layout.layout_net_error, container, false);
    }

    @Override
    protected void onEmptyViewReady() {
        noNetLayout = (LinearLayout) findView(R.id.ll_no_net);
        reloadButton = (Button) findView(R.id.btn_no_net_reload);

        // Shows the content before reloading so the new load is visible; a second failure returns
        // to the empty view through PageLoadClient.
        reloadButton.setOnClickListener(view -> {
            showContent();
            webView.loadUrl(fullUrl);
            SensorsDataAutoTrackHelper.loadUrl2(webView, fullUrl);
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
    }

    @Override
    protected void onDataLoaded() {

    }

    @Override
    protected void initData() {

        // Only the app's own pages get the token in their URL; another site's page opens as is.
        fullUrl = ApiUrls.isAppUrl(url) ? url + (url.contains("?") ? "&" : "?") + "token=" + accessToken : url;
        Logger.d("initData====" + url);
        // For an app URL, .../page?a=1 becomes .../page?a=1&token=T, and .../page becomes
        // .../page?token=T.
        webView.loadUrl(fullUrl);
        SensorsDataAutoTrackHelper.loadUrl2(webView, fullUrl);
        webView.setBrowserViewClient(new PageLoadClient());
        ProgressChromeClient progressChromeClient = new ProgressChromeClient(webView);
        webView.setBrowserChromeClient(progressChromeClient);

        // The same fragment is exposed under three names, so page scripts can reach every
        // @JavascriptInterface method through any of them.
        webView.addJavascriptInterface(this, "start_action");
        webView.addJavascriptInterface(this, "GET_SHARE_URL");
        webView.addJavascriptInterface(this, "Android_Method");

        if (!FeatureFlags.isDebugMode) shareHelper = new WeChatShareHelper(activity);
        userInfo = UserSession.getInstance().getUser();
    }

    /**
     * Puts the page title in the top bar and drives the progress bar.
     */
    private class ProgressChromeClient extends CommWebView.ChromeClientBase {

        private ProgressChromeClient(CommWebView webView1) {
            super(webView1);

        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            // A null title leaves the top bar unchanged, and a title of exactly project is
            // replaced by the invitation string.
            if (title != null) {
                if (title.equals("project")) {
                    setTopBarTitle(getString(R.string.invitation_with_prize));
                } else {
                    // This checks the start url, not the page now shown, so every page opened from
                    // that start URL gets the feedback title.
                    if (url.contains("common.html?type=1")) {//意见反馈需要特殊处理
                        setTopBarTitle(getString(R.string.me_common_problem_feed_back));
                    } else
                        setTopBarTitle(title);
                }
            }
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // onPageStarted shows the bar again for the next page, so hiding it at 100 lasts only
            // until the next navigation.
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            }
            progressBar.setProgress(newProgress);
        }

    }

    /**
     * Toggles the progress bar on page start and finish, and turns load errors into the empty
     * view.
     */
    private class PageLoadClient extends CommWebView.ViewClientBase {

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Blanking the WebView keeps its own error page out of sight behind the empty view;
            // the reload button later loads fullUrl over it.
            view.loadUrl("about:blank");
            SensorsDataAutoTrackHelper.loadUrl2(view, "about:blank");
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
        }
    }

    @Override
    protected void exitPage() {
        // Back walks the WebView's history first and leaves the page only when there is nothing
        // left to go back to.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.exitPage();
        }
    }

    @JavascriptInterface
    public void getTokenInfo() {
        Logger.i("getTokenInfo");
        // Called on the JavaScript bridge thread, so all WebView access is moved to the UI thread.
        requireActivity().runOnUiThread(() -> {
            // Token data is sent only while the shown page has the start URL's scheme, host and
            // port and the start URL is an app URL; otherwise the call does nothing.
            if (!isPageFromStartOrigin() || !ApiUrls.isAppUrl(url)) {
                return;
            }
            // version stays empty if the package lookup fails, and the exception is swallowed so
            // the token is still sent.
            String version = "";
            try {
                PackageManager packageManager = requireActivity().getPackageManager();
                PackageInfo packageInfo = packageManager.getPackageInfo(requireActivity().getPackageName(), 0);
                if (packageInfo != null) {
                    version = packageInfo.versionName;
                }
            } catch (Exception e) {

            }
            String accessToken = PreferenceStore.getString2("access_token");
            // The JSON is wrapped in single quotes so it reaches getUserInfoFromApp as one string
            // literal; toUserId and rid are always empty.
            String tokenInfo = "'{\"token\":\"" + accessToken + "\",\"version\":\"" + version + "\",\"toUserId\":\"" + "" + "\",\"rid\":\"" + "" + "\"}'";
            Logger.i("tokenInfo version=" + version);
            String loadUrl = "javascript:getUserInfoFromApp(" + tokenInfo + ")";
            webView.loadUrl(loadUrl);
            SensorsDataAutoTrackHelper.loadUrl2(webView, loadUrl);
        });
    }


    private boolean isPageFromStartOrigin() {
        String current = webView.getUrl();
        if (current == null || url == null) {
            return false;
        }
        Uri page = Uri.parse(current);
        Uri start = Uri.parse(url);
        return page.getScheme() != null && page.getScheme().equalsIgnoreCase(start.getScheme())
                && page.getHost() != null && page.getHost().equalsIgnoreCase(start.getHost())
                && page.getPort() == start.getPort();
    }

    //分享
    @JavascriptInterface
    public void getShare_url(String share_url, int share_type) {

        Logger.i(share_url + "&&&" + share_type);

        String title = getString(R.string.invite_connection_title, userInfo == null ? "" : userInfo.getName());
        Bitmap thumbBmp = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        String description = getString(R.string.invite_connection_description);

        // Types 1 and 2 differ only in the last argument passed to the share helper, 0 or 1. Type
        // 3 sends the value off to be saved as an image, and any other type does nothing.
        if (1 == share_type) {
            if (shareHelper != null)
                shareHelper.shareWebPage(share_url, title, thumbBmp, description, 0);
        } else if (2 == share_type) {
            if (shareHelper != null)
                shareHelper.shareWebPage(share_url, title, thumbBmp, description, 1);
        } else if (3 == share_type) {
            // Posting through the handler moves the save onto the handler's looper and lets
            // onDestroy drop it if the fragment goes away first.
            messageHandler.sendMessage(messageHandler.obtainMessage(100, share_url));
        }
    }

    @JavascriptInterface
    public void withdrawalSuccess() {
        // Refreshes the cached user and closes the host activity, both on the UI thread.
        requireActivity().runOnUiThread(() -> {
            UserSession.getInstance().refreshUser(false);
            finishHostActivity();
        });
    }

    //分享名片
    @JavascriptInterface
    public void getChatCardShareUrl(String share_url, int share_type) {

        Logger.i(share_url + "&&&" + share_type);

        String title = getString(R.string.chat_card_share_title, userInfo == null ? "" : userInfo.getName());
        Bitmap thumbBmp = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        String description = getString(R.string.chat_card_share_content);

        // Same dispatch as getShare_url, but with the chat card title and text.
        if (1 == share_type) {
            if (shareHelper != null)
                shareHelper.shareWebPage(share_url, title, thumbBmp, description, 0);
        } else if (2 == share_type) {
            if (shareHelper != null)
                shareHelper.shareWebPage(share_url, title, thumbBmp, description, 1);
        } else if (3 == share_type) {
            messageHandler.sendMessage(messageHandler.obtainMessage(100, share_url));
        }

    }

    @JavascriptInterface
    public void startFeedback() {
        CommActivity.startFeedback(requireActivity());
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
        webView.destroyWebView();
        // Clears queued save messages so none of them reaches a destroyed fragment.
        messageHandler.release();
    }

    /**
     * Holds the fragment weakly so a queued message does not keep it alive; a message that arrives
     * after the reference is cleared is ignored.
     */
    private static class WeakFragmentHandler extends Handler {
        private WeakReference<WebViewFragment> fragmentRef;

        public WeakFragmentHandler(WebViewFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            WebViewFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            switch (msg.what) {
                // 100 is the only code the share methods post, and it carries the image data as
                // obj.
                case 100:
                    fragment.requestSaveImage((String) msg.obj);
                    break;
            }

        }

        private void release() {
            removeCallbacksAndMessages(null);
            fragmentRef.clear();
        }
    }

    private void requestSaveImage(String value) {
        // Requests that arrive in quick succession are dropped, so only the first of a burst
        // triggers the permission prompt and save.
        if (AppUtils.isFastDoubleClick()) {
            return;
        }
        RxPermissions rxPermissions = new RxPermissions(this);
        // RxPermissions emits true only when both storage permissions are granted; the
        // subscription is kept in the fragment's disposables.
        getDisposables().add(rxPermissions.request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(aBoolean -> onStoragePermissionResult(value, aBoolean)));
    }

    private void onStoragePermissionResult(String value, Boolean aBoolean) throws Exception {
        if (!aBoolean) {
            ToastUtils.show(getString(R.string.permission_denied));
            return;
        }
        saveBase64Image(value);
    }

    private void saveBase64Image(String value) {
        try {
            // Expects a data URL such as data:image/png;base64,XXXX and decodes the text after the
            // first comma; input with no comma throws ArrayIndexOutOfBoundsException, which ends
            // in the failure toast.
            String[] split = value.split(",");
            byte[] bytes = Base64.decode(split[1], Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            // decodeByteArray returns null for bytes it cannot read as an image.
            if (bitmap == null) {
                ToastUtils.show((Object) getString(R.string.save_fail));
                return;
            }
            // A millisecond timestamp keeps file names distinct across separate saves.
            String filename = System.currentTimeMillis() + ".jpg";
            boolean success = BitmapUtils.saveBitmapToGallery(requireContext(), bitmap, filename);
            if (success) {
                ToastUtils.show((Object) getString(R.string.save_successfully));
                Logger.i("save image success");
            } else {
                ToastUtils.show((Object) getString(R.string.save_fail));
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.show((Object) getString(R.string.save_fail));
        }
    }

}
