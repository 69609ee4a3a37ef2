/*
 * Shows a level page in a WebView after appending the stored access token to the given URL as a
 * "token" query parameter. A progress bar and a title from the page are shown in the top bar.
 * levelType decides the right-hand top bar text: 1 shows a rules link that opens the level rule
 * page, and 2 hides it. A load error blanks the WebView and switches to the empty view, whose
 * reload button restores the content and loads fullUrl again.
 */
package com.calvevik.date.main.webview;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calvevik.date.R;
import com.calvevik.date.base.BaseDataFragment;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.view.CommWebView;
import com.calvevik.date.view.WebViewWithProgress;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

public class UserLevelWebViewFragment extends BaseDataFragment {

    private CommWebView webView;
    private ProgressBar progressBar;
    private String url;
    /**
     * Read from preferences when the arguments are parsed, so a token saved later is not picked up
     * by this fragment.
     */
    private String token;
    /**
     * Built once in initData and reused by the reload button, so a reload sends the same token.
     */
    private String fullUrl;
    private int levelType;
    private LinearLayout noNetLayout;
    private Button reloadButton;

    public static UserLevelWebViewFragment newInstance(String url,int levelType) {
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putInt("levelType", levelType);
        UserLevelWebViewFragment fragment = new UserLevelWebViewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected boolean hasTopBar() {
        return true;
    }

    @Override
    protected boolean hasEmptyPage() {
        return true;
    }

    @Override
    protected boolean hasBackHandler() {
        return true;
    }

    @Override
    protected void parseArguments(Bundle argument) {
        token = PreferenceStore.getString2("access_token");
        url = argument.getString("url");
        levelType = argument.getInt("levelType");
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
        WebViewWithProgress webViewWithProgress = (WebViewWithProgress) findView(R.id.frag_web_view);
        progressBar = webViewWithProgress.getProgressBar_();
        webView = webViewWithProgress.getWebView();
        // Any value other than 1 or 2 leaves the right text as the base class sets it.
        if (levelType == 1){
            TextView textView = getTopBarRightText();
            textView.setText(requireActivity().getResources().getString(R.string.user_level_rule));
            textView.setTextColor(requireActivity().getResources().getColor(R.color.color_999999));
            textView.setTextSize(14f);
        }else if (levelType == 2){
            getTopBarRightText().setVisibility(View.GONE);
        }
    }

    @Override
    protected void onTopBarRightTextClick() {
        super.onTopBarRightIconClick();
        WebViewActivity.startWebView(requireContext(),ApiUrls.inviteBaseUrl + ApiUrls.ruleLevelUrl);
    }

    @Override
    protected void initData() {
        // A URL without "?" gets "?token=", and one that already has a query gets "&token=". For
        // example, "…/level" becomes "…/level?token=t", and "…/level?a=1" becomes
        // "…/level?a=1&token=t".
        fullUrl = url + (url != null && url.contains("?") ? "&" : "?") + "token=" + token;
        webView.loadUrl(fullUrl);
        SensorsDataAutoTrackHelper.loadUrl2(webView, fullUrl);
        webView.setBrowserViewClient(new LevelViewClient());
        webView.setBrowserChromeClient(new LevelChromeClient(webView));
    }


    private class LevelViewClient extends CommWebView.ViewClientBase {

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Loading about:blank replaces the failed page before the empty view is shown.
            view.loadUrl("about:blank");
            SensorsDataAutoTrackHelper.loadUrl2(view,"about:blank");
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

    private class LevelChromeClient extends CommWebView.ChromeClientBase {
        private LevelChromeClient(CommWebView webView) {
            super(webView);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            if (title != null) {
                setTopBarTitle(title);
            }
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            }
            progressBar.setProgress(newProgress);
        }
    }

    @Override
    protected View createEmptyView(ViewGroup parent){
        // The layout is inflated with attachToRoot false, so the base class stays in charge of
        // adding it to the parent.
        return LayoutInflater.from(requireActivity()).inflate(R.layout.layout_net_error, parent, false);
    }

    @Override
    protected void onEmptyViewReady(){
        noNetLayout = (LinearLayout) findView(R.id.ll_no_net);
        reloadButton = (Button) findView(R.id.btn_no_net_reload);
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The content view is shown again before reloading, so the progress bar and the
                // page are visible during the retry.
                showContent();
                webView.loadUrl(fullUrl);
                SensorsDataAutoTrackHelper.loadUrl2(webView, fullUrl);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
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
        // Releases the WebView after the base class has handled destruction.
        webView.release();
    }

}
