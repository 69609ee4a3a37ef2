/*
 * Text view that turns every URL-like run in its text into a blue, non-underlined clickable span.
 * Tapping one opens it in WebViewActivity and reports the click to the Sensors analytics helper.
 */
package com.calvevik.date.view;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.calvevik.date.R;
import com.calvevik.date.main.webview.WebViewActivity;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CMatcherTextView extends AppCompatTextView {


    public CMatcherTextView(final Context context) {
        this(context, null);
    }

    public CMatcherTextView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CMatcherTextView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    public void setText(final CharSequence text, final BufferType type) {
        final String linkRegex = "([hH][tT]{2}[pP]://|[hH][tT]{2}[pP][sS]://|[wW]{3}.|[wW][aA][pP].|[fF][tT][pP].|[fF][iI][lL][eE].)[-A-Za-z0-9+&@#/%?=~_|!:,.;]+[-A-Za-z0-9+&@#/%=~_|]";
        // The transparent highlight stops a pressed span from flashing a background, and
        // LinkMovementMethod is what routes taps to ClickableSpan.onClick.
        setHighlightColor(Color.TRANSPARENT);
        setMovementMethod(LinkMovementMethod.getInstance());
        final Pattern p = Pattern.compile(linkRegex);
        // null text is treated as empty, because Pattern.matcher would throw.
        final CharSequence source = text == null ? "" : text;
        final Matcher m = p.matcher(source);
        final SpannableStringBuilder s = new SpannableStringBuilder(source);
        // Each match gets its own span, so several links in one text each open their own URL.
        while (m.find()) {
            final String url = m.group();
            if (TextUtils.isEmpty(url)) {
                continue;
            }
            s.setSpan(new UrlSpan(url), m.start(), m.end(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        // The span-bearing builder replaces the caller's text, so getText() returns the spanned
        // content rather than the original object.
        super.setText(s, type);
    }

    private final class UrlSpan extends ClickableSpan {
        private String url;

        UrlSpan(String url) {
            this.url = url;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // The colour comes from R.color.text_blue2 through the outer view's context and is
            // read on every draw.
            ds.setColor(ContextCompat.getColor(getContext(), R.color.text_blue2));
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View view) {
            WebViewActivity.startWebViewWithMode(getContext(), url, "", true);
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }
    }
}
