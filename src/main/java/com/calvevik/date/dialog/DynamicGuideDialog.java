/*
 * Shows a full-width guide image in a transparent window. Tapping the image opens PublishActivity
 * and closes the guide.
 */
package com.calvevik.date.dialog;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.calvevik.base.click.SafeClickListener;
import com.calvevik.date.R;
import com.calvevik.date.main.dynamic.publish.PublishActivity;
import com.calvevik.date.view.dialog.base.BaseDialogFragment;

/**
 * Dynamic Guide Dialog
 */
public class DynamicGuideDialog extends BaseDialogFragment {

    private ImageView guideImage;

    public static DynamicGuideDialog newInstance() {
        return new DynamicGuideDialog();
    }

    @Override
    protected void handleArguments(Bundle bundle) {
        // Reads no arguments of its own; newInstance passes none.
        super.handleArguments(bundle);
    }

    @Override
    protected void initView(View view) {
        guideImage = view.findViewById(R.id.iv_dynamic_guide_df);
    }

    @Override
    protected void initData() {
        setupKeyListener();
    }

    private void setupKeyListener() {
        guideImage.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                // Starts the publish screen with a null second argument, then dismisses the guide.
                PublishActivity.start(requireActivity(), null);
                dismiss();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        // With a transparent background, full width and wrapped height, only the image's own
        // bounds show.
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }

    @Override
    protected boolean useNormalStyle() {
        return true;
    }

    @Override
    protected boolean isBottomWindowEnabled() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_dynamic_guide_layout;
    }
}
