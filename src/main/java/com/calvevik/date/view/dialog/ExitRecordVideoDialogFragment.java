/*
 * Offers three choices when leaving video recording (restart, exit or cancel) and forwards each to
 * one ExitRecordListener method. initView binds the three text views from the layout named by
 * getLayoutId, and initData then wires their clicks, so the views must be found first. None of the
 * click handlers dismisses the dialog, and with no listener set a click does nothing. The listener
 * is cleared in onDestroy.
 */
package com.calvevik.date.view.dialog;

import android.view.View;
import android.widget.TextView;

import com.calvevik.base.click.SafeClickListener;
import com.calvevik.date.R;
import com.calvevik.date.view.dialog.base.BaseDialogFragment;

public class ExitRecordVideoDialogFragment extends BaseDialogFragment {

    protected TextView restartRecordTv;
    protected TextView exitTv;
    protected TextView cancelTv;

    private ExitRecordListener listener;

    public static ExitRecordVideoDialogFragment newInstance() {
        return new ExitRecordVideoDialogFragment();
    }

    @Override
    protected void initView(View view) {
        this.restartRecordTv = findView(view, R.id.dialog_restart_record_video_tv);
        this.exitTv = findView(view, R.id.dialog_exit_tv);
        this.cancelTv = findView(view, R.id.dialog_cancel_tv);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sizing is done in onStart because a DialogFragment's dialog window exists by then.
        setDialogSize(0.75f, 0);
    }

    @Override
    protected void initData() {

        // restart record
        this.restartRecordTv.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                if (listener != null) {
                    listener.onRestartRecord();
                }
            }
        });
        // exit
        this.exitTv.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                if (listener != null) {
                    listener.onExit();
                }
            }
        });

        // cancel
        this.cancelTv.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });

    }

    /**
     * Replaces any earlier listener; only one receives callbacks.
     */
    public void setExitRecordListener(ExitRecordListener exitRecordListener) {
        this.listener = exitRecordListener;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the reference stops the destroyed fragment from holding the caller; a new
        // instance needs setExitRecordListener again.
        this.listener = null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_exit_record_video;
    }

    @Override
    protected boolean useNormalStyle() {
        return true;
    }

    public interface ExitRecordListener {
        void onRestartRecord();

        void onCancel();

        void onExit();
    }
}
