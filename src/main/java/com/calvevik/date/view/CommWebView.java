package com.calvevik.date.view;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The app's WebView: JavaScript and DOM storage on, http(s) pages stay in the view, other schemes
 * (tel:, weixin:, alipays: ...) go to the system. Pages set their callbacks through
 * setBrowserViewClient / setBrowserChromeClient and free the view with release().
 */
public class CommWebView extends WebView {

    public CommWebView(Context context) {
        super(context);
        init();
    }

    public CommWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CommWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        setWebViewClient(new ViewClientBase());
        setWebChromeClient(new ChromeClientBase(this));
    }

    public void setBrowserViewClient(ViewClientBase client) {
        setWebViewClient(client == null ? new ViewClientBase() : client);
    }

    public void setBrowserChromeClient(ChromeClientBase client) {
        setWebChromeClient(client == null ? new ChromeClientBase(this) : client);
    }

    /** Stops loading, detaches from the parent and destroys the view. */
    public void release() {
        stopLoading();
        setWebChromeClient(null);
        setWebViewClient(null);
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        removeAllViews();
        destroy();
    }

    public void destroyWebView() {
        release();
    }

    /** True for schemes the web view loads itself. */
    static boolean isWebScheme(String url) {
        if (url == null) {
            return false;
        }
        String lower = url.toLowerCase();
        return lower.startsWith("http://") || lower.startsWith("https://") || lower.startsWith("about:")
                || lower.startsWith("javascript:") || lower.startsWith("file://") || lower.startsWith("data:");
    }

    /** Page callbacks: web links load in the view; other schemes open the matching app. */
    public static class ViewClientBase extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (isWebScheme(url)) {
                return false;
            }
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                view.getContext().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // No app for this scheme: ignore the link.
            }
            return true;
        }
    }

    /** Browser chrome callbacks (title, progress) of one CommWebView. */
    public static class ChromeClientBase extends WebChromeClient {

        protected final CommWebView webView;

        public ChromeClientBase(CommWebView webView) {
            this.webView = webView;
        }
    }
}
