package com.calvevik.date.main.webview;

import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.calvevik.common.log.Logger;
import com.calvevik.date.R;
import com.calvevik.date.base.BaseDataFragment;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.view.CommWebView;
import com.calvevik.date.view.WebViewWithProgress;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

/**
 * Shows a web page from the "url" argument in a CommWebView, with a progress bar and a retry page
 * for load errors. It exposes two JavaScript bridges: BACK_APP, whose backApp closes the host
 * activity, and Android_Method, whose getTokenInfo sends the session token and app version back
 * into the page. initData needs the webView that onContentReady takes from the WebViewWithProgress
 * wrapper.
 */
public class AgentWebViewFragment extends BaseDataFragment {

    private ProgressBar progressBar;
    private CommWebView webView;

    //加载失败布局
    private Button reloadButton;
    private LinearLayout noNetLayout;
    //页面地址
    private String pageUrl;
    /**
     * This is the URL that the reload button loads again after a load error.
     */
    private String currentUrl;
    private String accessToken;

    public static AgentWebViewFragment newInstance(String url) {
        Bundle args = new Bundle();
        args.putString("url", url);
        AgentWebViewFragment fragment = new AgentWebViewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void parseArguments(Bundle arguments) {
        accessToken = PreferenceStore.getString2("access_token");
        pageUrl = arguments.getString("url");
    }

    @Override
    protected View createContentView(ViewGroup parent) {
        return inflateView(requireContext(), parent, R.layout.fragment_agent_webview);
    }

    @Override
    protected void onContentReady() {
        WebViewWithProgress webViewWithProgress = (WebViewWithProgress) findView(R.id.agent_web_view);
        progressBar = webViewWithProgress.getProgressBar_();
        webView = webViewWithProgress.getWebView();
    }

    @Override
    protected void initData() {
        currentUrl = pageUrl;
        // Each loadUrl here is paired with SensorsDataAutoTrackHelper.loadUrl2 for the analytics
        // SDK.
        webView.loadUrl(currentUrl);
        SensorsDataAutoTrackHelper.loadUrl2(webView, currentUrl);
        webView.setBrowserViewClient(new PageWebViewClient());
        webView.setBrowserChromeClient(new ProgressWebChromeClient(webView));
        // Registers the fragment itself, so its @JavascriptInterface method backApp is callable
        // from the page as BACK_APP.backApp().
        webView.addJavascriptInterface(this, "BACK_APP");// 调用安卓的返回
        //获取token
        webView.addJavascriptInterface(new TokenJsInterface(), "Android_Method");
    }

    @Override
    protected boolean hasTopBar() {
        return false;
    }

    @Override
    protected boolean hasEmptyPage() {
        return true;
    }

    @Override
    protected View createEmptyView(ViewGroup parent) {
        return LayoutInflater.from(requireActivity()).inflate(R.layout.layout_net_error, parent, false);
    }

    @Override
    protected void onEmptyViewReady() {
        noNetLayout = (LinearLayout) findView(R.id.ll_no_net);
        reloadButton = (Button) findView(R.id.btn_no_net_reload);
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches from the error page back to the content view and then loads currentUrl
                // again.
                showContent();
                webView.loadUrl(currentUrl);
                SensorsDataAutoTrackHelper.loadUrl2(webView, currentUrl);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    @Override
    protected boolean hasBackHandler() {
        return true;
    }

    @JavascriptInterface
    public void backApp() {
        finishHostActivity();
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
        webView.release();
    }

    class TokenJsInterface {
        @JavascriptInterface
        public void getTokenInfo() {
            Logger.info("getTokenInfo");
            // JavaScript bridge calls arrive on a WebView background thread, while getUrl and
            // loadUrl must run on the UI thread, so the work is posted there.
            requireActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only the app's own pages get the token.
                    if (!ApiUrls.isAppUrl(webView.getUrl())) {
                        return;
                    }
                    // Stays empty when the package lookup throws, so the page still receives a
                    // version field.
                    String versionName = "";
                    try {
                        PackageInfo packageInfo = requireActivity().getPackageManager().getPackageInfo(requireActivity().getPackageName(), 0);
                        if (packageInfo != null) {
                            versionName = packageInfo.versionName;
                        }
                    } catch (Exception e) {

                    }
                    // Produces, for example,
                    // {"token":"abc","version":"1.0","toUserId":"","rid":""}, with toUserId and
                    // rid always empty.
                    String json = "{" +
                            "\"token\":\"" + UserSession.getInstance().getAccessToken() + "\"," +
                            "\"version\":\"" + versionName + "\"," +
                            "\"toUserId\":\"" + "" + "\"," +
                            "\"rid\":\"" + "" + "\"" +
                            "}";
                    // The single quotes make the JSON a JavaScript string literal, so the page's
                    // getUserInfoFromApp receives a string that it must parse itself.
                    json = "'" + json + "'";
                    webView.loadUrl("javascript:getUserInfoFromApp(" + json + ")");//通过JS回调的
                    SensorsDataAutoTrackHelper.loadUrl2(webView, "javascript:getUserInfoFromApp(" + json + ")");
                }
            });
        }
    }


    //自定义WebViewClient
    private class PageWebViewClient extends CommWebView.ViewClientBase {

        @Override
        public void onLoadResource(WebView webView, String s) {
            super.onLoadResource(webView, s);
        }

        @Override
        public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView webView, String s) {
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                                    String failingUrl) {
            // Loads about:blank to replace the WebView's own error page, then shows the retry
            // layout from onEmptyViewReady.
            view.loadUrl("about:blank");
            SensorsDataAutoTrackHelper.loadUrl2(view, "about:blank");
            showEmpty2();
        }
    }

    //自定义chromeClient
    private class ProgressWebChromeClient extends CommWebView.ChromeClientBase {

        private ProgressWebChromeClient(CommWebView commWebView) {
            super(commWebView);
        }

        @Override
        public void onReceivedTitle(WebView webView, String s) {

        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar is hidden. The progress is still set, so the bar starts from the last
            // value if a later page load shows it again.
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            }
            progressBar.setProgress(newProgress);
        }
    }
}
