/*
 * Shows a non-cancelable notice with a top image and a confirm button. Confirming calls the
 * ActionCallback, if one is set, and then closes the dialog. onBackPressed also dismisses, but
 * without calling the callback, so only the confirm button reports an action. The callback is
 * cleared in onDestroy.
 */
package com.calvevik.date.view.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.calvevik.base.click.SafeClickListener;
import com.calvevik.date.R;
import com.calvevik.date.view.dialog.base.BaseDialogFragment;

public class MatchNoticeDialogFragment  extends BaseDialogFragment {
    private BaseDialogFragment.ActionCallback listener;

    public void setListener(BaseDialogFragment.ActionCallback listener) {
        this.listener = listener;
    }

    public static MatchNoticeDialogFragment newInstance() {
        Bundle args = new Bundle();
        MatchNoticeDialogFragment fragment = new MatchNoticeDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected boolean onBackPressed() {
        dismiss();
        return true;
    }

    @Override
    protected void initView(View view) {
        // Stops outside taps and the platform back cancel; the onBackPressed override above still
        // closes the dialog on back.
        setCancelable(false);

        ImageView topImage = findView(view, R.id.notice_top_iv);
        // Glide.with(this) binds the image load to this fragment's lifecycle, and dontAnimate
        // skips the fade-in.
        Glide.with(this)
                .load(R.drawable.icon_match_notice)
                .dontAnimate()
                .centerCrop()
                .into(topImage);

        findView(view, R.id.notice_confirm_tv).setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                // The callback runs before dismiss, while the fragment is still attached.
                if (listener != null) {
                    listener.onAction();
                }
                dismiss();
            }
        });
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onStart() {
        super.onStart();
        setDialogSize(0.8f,0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping the callback here stops the destroyed dialog from holding the caller.
        listener = null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_match_notice_layout;
    }

    @Override
    protected boolean useNormalStyle() {
        return true;
    }
}
