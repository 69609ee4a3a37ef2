/*
 * Guide dialog with no standard frame that closes when its root layout is tapped; the layout,
 * style and size all come from the overrides below, and it loads no data.
 */
package com.calvevik.date.main.home.videorecord.publish;

import android.view.View;

import com.calvevik.base.click.SafeClickListener;
import com.calvevik.date.R;
import com.calvevik.date.view.dialog.base.BaseDialogFragment;

public class CommWordsGuideDialogFragment extends BaseDialogFragment {

    @Override
    protected void setNormalStyle() {
        // STYLE_NO_FRAME removes the standard dialog frame, so the given style alone controls how
        // the guide looks.
        setStyle(STYLE_NO_FRAME, R.style.ShortVideoGuideCommWordsDialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Called after super.onStart so the dialog window already exists when its size is set.
        setDialogSize(1.0f, 1.0f);
    }

    @Override
    protected void initView(View parent) {
        // Tapping anywhere on the guide page closes it
        findView(parent, R.id.comm_words_guide_page_root_cl).setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                dismiss();
            }
        });
    }

    @Override
    protected void initData() {
    }

    @Override
    protected boolean useNormalStyle() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.comm_words_guide_page_layout;
    }
}
