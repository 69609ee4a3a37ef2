/*
 * Shows a full-width bottom sheet with a delete row and a cancel row. Delete notifies the optional
 * DeleteListener and then closes the sheet, while cancel just closes it. The listener is cleared
 * in onDestroy.
 */
package com.calvevik.date.view.dialog;

import android.view.View;
import android.widget.TextView;

import com.calvevik.base.click.SafeClickListener;
import com.calvevik.date.R;
import com.calvevik.date.view.dialog.base.BaseDialogFragment;

/**
 * 删除图片弹窗
 */
public class DelPicBottomDialogFragment extends BaseDialogFragment {

    /**
     * Set via setCancelListener despite the name; it only ever receives onDelete.
     */
    private DeleteListener listener;
    private TextView deleteTv;
    private TextView cancelTv;

    public void setCancelListener(DeleteListener listener) {
        this.listener = listener;
    }

    public static DelPicBottomDialogFragment newInstance() {
        return new DelPicBottomDialogFragment();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Width ratio 1, the same as the other bottom sheets, with the height argument left at 0.
        setDialogSize(1f, 0f);
    }

    @Override
    protected void initView(View contentView) {
        deleteTv = (TextView) findView(contentView, R.id.dialog_del_pic_tv);
        cancelTv = (TextView) findView(contentView, R.id.dialog_del_pic_cancel_tv);
    }

    @Override
    protected void initData() {
        deleteTv.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                // With no listener, delete only closes the sheet.
                if (listener != null) {
                    listener.onDelete();
                }
                // Dismissing after the callback lets the callback still use the fragment's
                // context.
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
        // A recreated sheet starts with no listener until one is set again.
        listener = null;
    }

    @Override
    protected boolean useNormalStyle() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_del_pic_layout;
    }

    @Override
    protected boolean isBottomWindowEnabled() {
        return true;
    }

    public interface DeleteListener {
        void onDelete();
    }
}
