/*
 * Layout that stacks a full-size web view with an optional horizontal progress bar over its top
 * edge. The constructor reads the style and bar height from XML attributes, then initViews builds
 * the children. The bar is added only for the Horizontal style, so getProgressBar_ returns null
 * for Circle.
 */
package com.calvevik.date.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.calvevik.date.R;

public class WebViewWithProgress extends RelativeLayout {
    /**
     * Default bar height in pixels, used when the attribute is absent.
     */
    public static int defaultProgressHeight = 4;
    private CommWebView   webView            = null;
    private ProgressBar   progressBar        = null;
    private RelativeLayout container          = null;
    /**
     * Stored as the enum's ordinal so it can be compared with the integer read from XML.
     */
    private int            progressStyle     = ProgressStyle.Horizontal.ordinal();
    private int progressHeight = defaultProgressHeight;   // unit-px

    private Context context;

    public WebViewWithProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.WebViewWithProgress);
        // index 1: progress style, index 0: progress height
        progressStyle = ta.getInt(1, ProgressStyle.Horizontal.ordinal());
        progressHeight = ta.getDimensionPixelSize(0, defaultProgressHeight);
        ta.recycle();
        initViews();
    }

    public WebViewWithProgress(Context context) {
        // A null attribute set gives the defaults: a horizontal bar 4 pixels high.
        this(context, null);
    }

    private void initViews() {
        webView = new CommWebView(context) {
            @Override
            public void setOverScrollMode(int mode) {
                // Failures whose stack trace names a missing or unloadable WebView package are
                // printed and swallowed; any other throwable is rethrown.
                try {
                    super.setOverScrollMode(mode);
                }catch (Throwable e){
                    if (e.getCause() == null) e.toString();
                    else e.getCause().toString();
                    String mmsg = Log.getStackTraceString(e);
                    if (mmsg.contains("android.content.pm.PackageManager$NameNotFoundException") || mmsg.contains("java.lang.RuntimeException: Cannot load WebView") || mmsg.contains("android.webkit.WebViewFactory$MissingWebViewPackageException: Failed to load WebView provider: No WebView installed")) {
                        e.printStackTrace();
                    }else throw e;

                }
            }
        };
        addView(webView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        if (progressStyle == ProgressStyle.Horizontal.ordinal()) {
            // Inflated without a parent, so addView supplies its size: full width and
            // progressHeight tall.
            progressBar = (ProgressBar) LayoutInflater.from(context).inflate(R.layout.progress_horizontal, null);
            // The range is 0 to 100, starting empty.
            progressBar.setMax(100);
            progressBar.setProgress(0);
            addView(progressBar, LayoutParams.MATCH_PARENT, progressHeight);
        }

    }

    public ProgressBar getProgressBar_() {
        return progressBar;
    }

    public CommWebView getWebView() {
        return webView;
    }

    public enum ProgressStyle {
        Horizontal,
        Circle
    }

}
