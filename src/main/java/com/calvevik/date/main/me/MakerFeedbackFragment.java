/*
 * Hosts a web page whose address comes from the "url" argument, with the stored access token
 * appended as a token parameter, inside a layout with its own back button and title.
 * parseArguments reads the token and url. onContentReady takes the WebView and progress bar from
 * WebViewWithProgress. initData builds fullUrl, loads it, installs the page and chrome clients and
 * registers this fragment for page scripts under two names. A page error loads a blank page and
 * shows the network-error view, whose reload button loads fullUrl again. Back walks the web
 * history before finishing the host activity, and resume, pause and destroy are passed on to the
 * WebView.
 */
package com.calvevik.date.main.me;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calvevik.base.click.SafeClickListener;
import com.calvevik.date.R;
import com.calvevik.date.base.BaseDataFragment;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.main.http.user.model.UserInfo;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.view.CommWebView;
import com.calvevik.date.view.WebViewWithProgress;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

/**
 * 制作人 反馈
 */
public class MakerFeedbackFragment extends BaseDataFragment {

    /**
     * The url argument is read back in parseArguments and combined with the token in initData.
     */
    public static MakerFeedbackFragment newInstance(String url) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        MakerFeedbackFragment fragment = new MakerFeedbackFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    private String token;
    private String url;
    private String fullUrl;
    private UserInfo userInfo;
    private ImageButton backButton;
    private TextView titleText;
    private CommWebView webView;
    private ProgressBar progressBar;
    private Button reloadButton;
    private LinearLayout noNetLayout;

    @Override
    protected void parseArguments(Bundle bundle) {
        // The token is read once here, so fullUrl and every reload carry the token value from that
        // moment.
        token = PreferenceStore.getString2("access_token");
        url = bundle.getString("url");
    }

    @Override
    protected boolean hasTopBar() {
        return false;
    }

    @Override
    protected View createContentView(ViewGroup container) {
        return inflateView(requireContext(), container, R.layout.fragment_maker_feedback);
    }

    @Override
    protected void onContentReady() {
        backButton = findView(R.id.top_bar_left_iv);
        titleText = findView(R.id.top_bar_title_tv);
        WebViewWithProgress webViewWith = findView(R.id.frag_web_view);
        // Both the progress bar and the WebView come from the same composite view; the page
        // clients below update this bar.
        progressBar = webViewWith.getProgressBar_();
        webView = webViewWith.getWebView();
    }

    @Override
    protected boolean hasEmptyPage() {
        return true;
    }

    @Override
    protected View createEmptyView(ViewGroup container) {
        return LayoutInflater.from(requireActivity()).inflate(R.layout.layout_net_error,container, false);
    }

    @Override
    protected void onEmptyViewReady() {
        noNetLayout = findView(R.id.ll_no_net);
        reloadButton = findView(R.id.btn_no_net_reload);
        // The reload goes back to fullUrl, not to whatever page was open, so browsing history
        // inside the page is not resumed.
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showContent();
                //重新加载
                CommWebView webView = MakerFeedbackFragment.this.webView;
                String url = fullUrl;
                webView.loadUrl(url);
                SensorsDataAutoTrackHelper.loadUrl2(webView, url);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    @Override
    protected void initData() {
        // Adds "&" when the url already has a query and "?" otherwise; for example, "page?a=1"
        // becomes "page?a=1&token=T" and "page" becomes "page?token=T".
        fullUrl = this.url + (this.url != null && this.url.contains("?") ? "&" : "?") + "token=" + token;
        CommWebView webView = this.webView;
        String fullUrl = this.fullUrl;
        webView.loadUrl(fullUrl);
        SensorsDataAutoTrackHelper.loadUrl2(webView, fullUrl);
        webView.setBrowserViewClient(new PageLoadClient());
        webView.setBrowserChromeClient(new ChromeStateClient(webView));
        // The same object is registered under both names, so page scripts can call startFeedback,
        // the only method here marked for script access, through either one.
        webView.addJavascriptInterface(this, "start_action");
        webView.addJavascriptInterface(this, "GET_SHARE_URL");
        userInfo = UserSession.getInstance().getUser();

    }

    @Override
    protected void onDataLoaded() {
        backButton.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View view) {
                // The back button steps back through the page history first, and closes the host
                // activity only when there is no earlier page.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finishHostActivity();
                }
            }
        });
    }

    @JavascriptInterface
    public void startFeedback() {
        CommActivity.startFeedback(requireActivity());
    }

    @Override
    protected boolean hasBackHandler() {
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The WebView is resumed, paused and released in step with the fragment's lifecycle.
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


    private class PageLoadClient extends CommWebView.ViewClientBase {

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Replacing the failed page with about:blank before showing the error view stops the
            // failed page's content from remaining in the WebView.
            view.loadUrl("about:blank");
            SensorsDataAutoTrackHelper.loadUrl2(view, "about:blank");
            showEmpty2();
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            // Does nothing beyond the base behaviour.
            super.onLoadResource(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Each page start shows the bar; onPageFinished and full progress both hide it again.
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            progressBar.setVisibility(View.GONE);
        }
    }

    private class ChromeStateClient extends CommWebView.ChromeClientBase {

        private ChromeStateClient(CommWebView commWebView) {
            super(commWebView);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            // A null title is ignored, and the previous title stays.
            if (title == null) {
                return;
            }
            // This checks the url argument, not the page currently shown, so when it matches,
            // every page loaded in this fragment gets the fixed feedback title.
            if (!TextUtils.isEmpty(url) && url.contains("common.html?type=1")) {
                //设置标题为 问题反馈
                titleText.setText(R.string.questions_feedback);
            } else {
                titleText.setText(title);
            }
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Hides the bar at 100 but still records the value, so setProgress runs on every
            // change.
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            }
            progressBar.setProgress(newProgress);
        }
    }
}
