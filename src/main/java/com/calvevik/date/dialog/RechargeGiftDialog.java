/*
 * Shows a recharge gift promotion with a close control and a join button. Joining logs an
 * analytics event, opens the gift activity page in WebViewActivity with the constructor's context,
 * and then closes the dialog. Closing only dismisses it.
 */
package com.calvevik.date.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvevik.base.click.SafeClickListener;
import com.calvevik.common.config.MobEventIds;
import com.calvevik.date.R;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.main.webview.WebViewActivity;
import com.calvevik.date.utils.AnalyticsUtils;

public class RechargeGiftDialog extends Dialog {

    private Context context;

    private ImageView closeButton;
    private TextView participateButton;

    public RechargeGiftDialog(Context context) {
        super(context, R.style.dialog);
        setContentView(R.layout.dialog_recharge_have_gift);
        // Kept because the join handler opens the web page with this context.
        this.context = context;
        bindViews();
        init();
        bindListeners();
    }

    private void bindViews() {
        closeButton = findViewById(R.id.iv_recharge_have_gift_close);
        participateButton = findViewById(R.id.tv_recharge_have_gift_participate_now);
    }

    private void bindListeners() {
        closeButton.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                dismiss();
            }
        });

        participateButton.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                // Track event
                AnalyticsUtils.trackEvent(MobEventIds.mobEvent95);

                // The URL is the download base URL joined directly to the gift activity path, with
                // no separator added here. The other two arguments are passed through as written.
                String url = ApiUrls.downloadBaseUrl + ApiUrls.giftActivityUrl;
                WebViewActivity.startWebViewWithMode(context, url, "", true);
                dismiss();
            }
        });
    }

    private void init() {

    }
}
