/*
 * Shows the privacy summary text with two inline links and agree/disagree buttons. The constructor
 * inflates the layout, finds the views, turns fixed character ranges of the text into clickable
 * links and then binds the buttons. Each link opens its page in WebViewActivity and dismisses the
 * dialog. Agree calls the listener's onStop before dismissing, while disagree only dismisses.
 * setListener must be called before the agree tap for the callback to fire.
 */
package com.calvevik.date.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.calvevik.date.R;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.main.webview.WebViewActivity;
import com.calvevik.date.view.AnimationCallback;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

/**
 * 用户隐私政策弹窗
 */
public class PrivacyPolicyDialog extends Dialog implements View.OnClickListener {

    private TextView contentView;
    private Button agreeButton;
    private TextView disagreeView;
    private Context context;

    private AnimationCallback listener;

    public PrivacyPolicyDialog(Context context) {
        super(context, R.style.dialog);
        setContentView(R.layout.dialog_user_privacy_policy_summary);
        this.context = context;

        initViews();

        setupSpannableText();

        bindClicks();
    }

    private void initViews() {
        contentView = findViewById(R.id.tv_user_privacy_policy_summary_content_two);
        agreeButton = findViewById(R.id.btn_user_privacy_policy_summary_agree);
        disagreeView = findViewById(R.id.tv_user_privacy_policy_summary_disagree);
    }

    private void setupSpannableText() {
        // The text comes from the layout, so the spans below need it to be at least 23 characters
        // long. SpannableString.setSpan throws IndexOutOfBoundsException for a range past the end.
        SpannableString spanify = new SpannableString(contentView.getText().toString());

        ClickableSpan userAgreement = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                WebViewActivity.startWebView(context, ApiUrls.userAgreementUrl);
                // Dismisses without calling the listener, so following a link counts as neither
                // agree nor disagree.
                dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(widget);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Both links draw in red_rose with no underline.
                ds.setColor(ContextCompat.getColor(context, R.color.red_rose));
                ds.setUnderlineText(false);
            }
        };

        // Covers characters 10 through 15 of the text, since the end index is exclusive.
        spanify.setSpan(userAgreement, 10, 16, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        ClickableSpan privacyPolicy = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                WebViewActivity.startWebView(context, ApiUrls.privacyPolicyUrl);
                dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(widget);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(ContextCompat.getColor(context, R.color.red_rose));
                ds.setUnderlineText(false);
            }
        };

        // Covers characters 17 through 22, which leaves character 16 between the two links
        // unstyled.
        spanify.setSpan(privacyPolicy, 17, 23, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        contentView.setText(spanify);
        // LinkMovementMethod routes touches on the text to the ClickableSpan onClick methods.
        // Without it the links would only be coloured.
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
        // The transparent highlight keeps a tapped link from showing a selection background.
        contentView.setHighlightColor(context.getResources().getColor(android.R.color.transparent));
    }

    private void bindClicks() {
        agreeButton.setOnClickListener(this);
        disagreeView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_user_privacy_policy_summary_agree:
                // 同意并继续
                if (listener != null) {
                    listener.onStop();
                }
                dismiss();
                break;

            case R.id.tv_user_privacy_policy_summary_disagree:
                // 不同意
                dismiss();
                break;
        }

        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public void setListener(AnimationCallback listener) {
        this.listener = listener;
    }
}
