/*
 * Shows a full-width bottom sheet with a delete item and a cancel item. Subclasses react to delete
 * by overriding onDeleteClicked, and cancel simply dismisses.
 */
package com.calvevik.date.view.dialog;

import android.view.View;
import android.widget.TextView;

import com.calvevik.base.click.SafeClickListener;
import com.calvevik.date.R;
import com.calvevik.date.view.dialog.base.BaseDialogFragment;

/**
 * 通用Item选择弹窗
 */
public class DialogCommItemFragment extends BaseDialogFragment {

    /**
     * Protected so subclasses can relabel or hide the items after initView.
     */
    protected TextView deleteTv;
    protected TextView cancelTv;

    @Override
    protected boolean useNormalStyle() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_comm_item_layout;
    }

    @Override
    protected boolean isBottomWindowEnabled() {
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        setDialogSize(1f, 0f);
    }

    @Override
    protected void initView(View contentView) {
        deleteTv = (TextView) findView(contentView, R.id.item_del_tv);
        cancelTv = (TextView) findView(contentView, R.id.item_cancel_tv);
    }

    @Override
    protected void initData() {
        deleteTv.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                // Always passes position 0. The base hook is empty and does not dismiss, so an
                // override must close the sheet itself.
                onDeleteClicked(0);
            }
        });
        cancelTv.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                // Cancel needs no hook and only closes the sheet.
                dismiss();
            }
        });
    }

    // 供子类重写的点击回调
    protected void onDeleteClicked(int position) {

    }
}
