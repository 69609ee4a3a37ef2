/*
 * Reuses the exit-recording dialog as is, except that after the parent sets up its views the
 * restart button's label becomes a go-back text.
 */
package com.calvevik.date.view.dialog;

import android.view.View;

import com.calvevik.date.R;

public class ShortVideoPublishExitDialogFragment extends ExitRecordVideoDialogFragment {

    public static ShortVideoPublishExitDialogFragment newInstance() {
        return new ShortVideoPublishExitDialogFragment();
    }

    @Override
    protected void initView(View root) {
        super.initView(root);
        restartRecordTv.setText(R.string.go_back);
    }
}
