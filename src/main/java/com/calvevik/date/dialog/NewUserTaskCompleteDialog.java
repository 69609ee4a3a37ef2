/*
 * Shows a task-completion dialog whose text draws each ASCII digit larger, in a highlight colour
 * and in a bundled Oswald font. The constructor stores the content before building the styled
 * string, so content must be non-null by the time setColoredText runs.
 */
package com.calvevik.date.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.MetricAffectingSpan;
import android.widget.TextView;

import com.calvevik.date.R;

public class NewUserTaskCompleteDialog extends Dialog {

    private Context context;
    private String content;
    private TextView titleText;

    /**
     * Views are bound before setColoredText because that method writes to titleText.
     */
    public NewUserTaskCompleteDialog(Context context, String content) {
        super(context, R.style.dialog);
        setContentView(R.layout.dialog_new_user_task_compete);
        this.context = context;
        this.content = content;
        initViews();
        setColoredText();
    }

    private void initViews() {
        titleText = findViewById(R.id.tv_dialog_task_compete);
    }


    private void setColoredText() {

        // The font is loaded from assets once per call and shared by every digit span.
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Oswald_DemiBold.ttf");
        SpannableString sp = new SpannableString(content);
        // Scans character by character and only '0' to '9' match. For "Got 20 coins", the '2' and
        // the '0' each get their own three spans, while the other text keeps the layout's style.
        for (int i = 0; i < content.length(); i++) {
            char temp = content.charAt(i);
            if (temp >= '0' && temp <= '9') {
                sp.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_FFC900)), i, i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The second argument, true, makes the span read the size as dip rather than
                // pixels.
                sp.setSpan(new AbsoluteSizeSpan(context.getResources()
                        .getDimensionPixelSize(R.dimen.sw_dp_5), true), i, i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // TypefaceSpan(Typeface) needs API 28, so the font goes on through a paint span.
                sp.setSpan(new MetricAffectingSpan() {
                    // Setting the typeface for both measuring and drawing keeps the measured width
                    // consistent with what is drawn.
                    @Override
                    public void updateMeasureState(TextPaint paint) {
                        paint.setTypeface(typeface);
                    }

                    @Override
                    public void updateDrawState(TextPaint paint) {
                        paint.setTypeface(typeface);
                    }
                }, i, i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

        }
        titleText.setText(sp);

    }
}
