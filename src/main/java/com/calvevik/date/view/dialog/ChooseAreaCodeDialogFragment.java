/*
 * Shows a full-width bottom sheet with four region rows for choosing a phone area code. Each row's
 * click calls its matching AreaCodeListener method and then dismisses the sheet. The listener is
 * optional, set through setCancelListener, and dropped in onDestroy.
 */
package com.calvevik.date.view.dialog;

import android.view.View;
import android.widget.LinearLayout;

import com.calvevik.base.click.SafeClickListener;
import com.calvevik.date.R;
import com.calvevik.date.view.dialog.base.BaseDialogFragment;

/**
 * 选择区号弹窗
 */
public class ChooseAreaCodeDialogFragment extends BaseDialogFragment {

    /**
     * Nullable; with no listener a row tap only closes the sheet.
     */
    private AreaCodeListener listener;
    /**
     * Protected so subclasses can hide or restyle individual rows after initView has found them.
     */
    protected LinearLayout mainlandLayout;
    protected LinearLayout hongKongLayout;
    protected LinearLayout macauLayout;
    protected LinearLayout taiwanLayout;

    public static ChooseAreaCodeDialogFragment newInstance() {
        return new ChooseAreaCodeDialogFragment();
    }

    public void setCancelListener(AreaCodeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Same full-width sizing as the other bottom sheets here, with the height argument left at
        // 0.
        setDialogSize(1f, 0f);
    }

    @Override
    protected void initView(View contentView) {
        mainlandLayout = (LinearLayout) findView(contentView, R.id.ll_area_code_mainland);
        hongKongLayout = (LinearLayout) findView(contentView, R.id.ll_area_code_hongkong);
        macauLayout = (LinearLayout) findView(contentView, R.id.ll_area_code_macau);
        taiwanLayout = (LinearLayout) findView(contentView, R.id.ll_area_code_taiwan);
    }

    @Override
    protected void initData() {
        // Every row follows the same order, callback first and then dismiss, so the choice is
        // delivered while the fragment is still attached.
        mainlandLayout.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                if (listener != null) {
                    listener.onMainlandSelected();
                }
                dismiss();
            }
        });
        hongKongLayout.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                if (listener != null) {
                    listener.onHongKongSelected();
                }
                dismiss();
            }
        });
        macauLayout.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                if (listener != null) {
                    listener.onMacauSelected();
                }
                dismiss();
            }
        });
        taiwanLayout.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                if (listener != null) {
                    listener.onTaiwanSelected();
                }
                dismiss();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared so a destroyed sheet does not hold the caller; a recreated instance needs the
        // listener set again.
        listener = null;
    }

    @Override
    protected boolean useNormalStyle() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_choose_area_code;
    }

    @Override
    protected boolean isBottomWindowEnabled() {
        return true;
    }

    /**
     * One method per row; a new region needs a row in the layout, a field, a click handler and a
     * method here.
     */
    public interface AreaCodeListener {
        void onMainlandSelected();

        void onHongKongSelected();

        void onMacauSelected();

        void onTaiwanSelected();
    }
}
