/*
 * Shows a full-width bottom sheet with two text links. Each link dismisses the sheet and opens its
 * rule page from ApiUrls in WebViewActivity. It has no data to load.
 */
package com.calvevik.date.view.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calvevik.base.click.SafeClickListener;
import com.calvevik.date.R;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.main.webview.WebViewActivity;
import com.calvevik.date.view.dialog.base.BaseDialogFragment;

public class ReviewRuleDialogFragment extends BaseDialogFragment {

    public static ReviewRuleDialogFragment newInstance() {
        Bundle args = new Bundle();
        ReviewRuleDialogFragment fragment = new ReviewRuleDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initView(View rootView) {
        TextView contentRuleTv = findView(rootView, R.id.app_content_rule_tv);
        TextView publishRuleTv = findView(rootView, R.id.app_content_publish_rule_tv);
        // The sheet is dismissed before the web page starts, so it is gone when the user returns.
        contentRuleTv.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                dismiss();
                WebViewActivity.startWebView(requireActivity(), ApiUrls.contentCheckRuleUrl);
            }
        });
        publishRuleTv.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                dismiss();
                WebViewActivity.startWebView(requireActivity(), ApiUrls.contentPublishRuleUrl);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_review_rule_layout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A frameless style with the rule theme.
        setStyle(STYLE_NO_FRAME, R.style.Review_Rule_Style);
    }

    @Override
    public void onStart() {
        super.onStart();
        // 1.f makes the dialog span the full window width.
        setDialogSize(1.f, 0);
    }

    @Override
    protected boolean isBottomWindowEnabled() {
        // Turns on the base class bottom-window placement.
        return true;
    }

    /**
     * Nothing to load; all content comes from the layout.
     */
    @Override
    protected void initData() {

    }
}
