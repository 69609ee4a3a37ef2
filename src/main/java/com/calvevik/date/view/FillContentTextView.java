package com.calvevik.date.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Single-line text view that is as wide as its whole content (never ellipsized), so the caller can
 * scroll it as a marquee; getTextWidth gives that width.
 */
public class FillContentTextView extends AppCompatTextView {

    public FillContentTextView(Context context) {
        this(context, null);
    }

    public FillContentTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setEllipsize(null);
    }

    public void setContent(CharSequence content) {
        setText(content == null ? "" : content);
        requestLayout();
    }

    /** Width of the whole text plus paddings, in pixels. */
    public float getTextWidth() {
        CharSequence text = getText();
        float width = TextUtils.isEmpty(text) ? 0f : getPaint().measureText(text, 0, text.length());
        return width + getCompoundPaddingLeft() + getCompoundPaddingRight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wanted = (int) Math.ceil(getTextWidth());
        int spec = MeasureSpec.makeMeasureSpec(Math.max(wanted, getSuggestedMinimumWidth()), MeasureSpec.EXACTLY);
        super.onMeasure(spec, heightMeasureSpec);
    }
}
