/*
 * Shows a "see more recommendations" prompt whose only action opens the VIP page and dismisses.
 * The cancel button is turned off, and a close icon in the body dismisses instead. Confirm is
 * intercepted to start the VIP screen, and the dialog takes 80% of the window width.
 */
package com.calvevik.date.view.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calvevik.base.click.SafeClickListener;
import com.calvevik.date.R;
import com.calvevik.date.main.me.CommActivity;

/**
 * 查看更多推荐
 */
public class SeeMoreRecommendDialogFragment extends CommDialogFragment {

    public static SeeMoreRecommendDialogFragment newInstance() {
        return new SeeMoreRecommendDialogFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set after super.onCreate so the base shows no cancel button.
        showCancelButton = false;
    }

    @Override
    protected void addContentView(ViewGroup contentView) {
        View bodyView = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_see_more_recommend_layout, contentView, false);
        // The close icon is the only way out besides confirm and back.
        findView(bodyView, R.id.dialog_see_more_recommend_close_iv).setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                dismiss();
            }
        });
        contentView.addView(bodyView);
    }

    @Override
    public void initData() {
        super.initData();
        // Replaces the default confirm label and background with the VIP wording and style.
        confirmTv.setText(R.string.open_vip);
        confirmTv.setBackgroundResource(R.drawable.all_ff008a_twenty_shape);
    }

    @Override
    protected boolean shouldInterceptConfirm() {
        // Returns true after starting the VIP screen and dismissing.
        CommActivity.startVip(requireActivity());
        dismiss();
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // 0.8f sets the width to 80% of the window.
        setDialogSize(0.8f, 0);
    }
}
