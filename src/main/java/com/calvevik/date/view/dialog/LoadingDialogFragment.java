/*
 * A small loading dialog built from dialog_fragment_loading, whose window onStart sets to 130 by
 * 110 dp once the dialog exists. LiveRoomBanDialogFragment shows it before the ban request and
 * hides it when the request returns.
 */
package com.calvevik.date.view.dialog;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.calvevik.base.click.AppUtils;
import com.calvevik.date.R;
import com.calvevik.date.view.dialog.base.BaseDialogFragment;

public class LoadingDialogFragment extends BaseDialogFragment {

    private TextView messageText;

    public static LoadingDialogFragment newInstance() {
        LoadingDialogFragment dialogFragment = new LoadingDialogFragment();
        return dialogFragment;
    }

    @Override
    protected void initView(View view) {
        this.messageText = findView(view, R.id.loading_msg_tv);
    }

    public void setMessage(String msg) {
    }

    @Override
    protected void initData() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_fragment_loading;
    }

    @Override
    protected boolean useNormalStyle() {
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Both getDialog and getWindow can return null, for example when the fragment has no
        // dialog, so each is checked before sizing.
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                // dpToPx converts the sizes to pixels, so the box keeps the same physical size
                // across screen densities.
                window.setLayout(AppUtils.dpToPx(requireContext(), 130.0F), AppUtils.dpToPx(requireContext(), 110.0F));
            }
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}
