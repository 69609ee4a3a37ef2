/*
 * Shows a full-width bottom sheet with a pick-picture row and a cancel row. Picking notifies the
 * registered SelectListener and then closes the sheet. Cancelling only closes it.
 */
package com.calvevik.date.view.dialog;

import android.view.View;
import android.widget.TextView;

import com.calvevik.base.click.SafeClickListener;
import com.calvevik.date.R;
import com.calvevik.date.view.dialog.base.BaseDialogFragment;

/**
 * 选择图片弹窗
 */
public class AmendGroupAvatarDialogFragment extends BaseDialogFragment {

    /**
     * Set through setCancelListener despite its name, and cleared in onDestroy so the sheet does
     * not keep its caller alive.
     */
    private SelectListener listener;
    private TextView selectPicTv;
    private TextView cancelTv;

    public void setCancelListener(SelectListener listener) {
        this.listener = listener;
    }

    public static AmendGroupAvatarDialogFragment newInstance() {
        return new AmendGroupAvatarDialogFragment();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Same sizing as the other bottom-window sheets in this package: a width ratio of 1 with
        // the height argument left at 0.
        setDialogSize(1f, 0f);
    }

    @Override
    protected void initView(View contentView) {
        selectPicTv = (TextView) findView(contentView, R.id.dialog_select_pic_tv);
        cancelTv = (TextView) findView(contentView, R.id.dialog_select_pic_cancel_tv);
    }

    @Override
    protected void initData() {
        selectPicTv.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                // The listener is optional; the sheet is dismissed after the callback whether or
                // not one was registered.
                if (listener != null) {
                    listener.onSelect();
                }
                dismiss();
            }
        });
        cancelTv.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping the reference here means a callback set before recreation is lost and must be
        // registered again.
        listener = null;
    }

    @Override
    protected boolean useNormalStyle() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_select_pic_layout;
    }

    @Override
    protected boolean isBottomWindowEnabled() {
        return true;
    }

    public interface SelectListener {
        void onSelect();
    }
}
