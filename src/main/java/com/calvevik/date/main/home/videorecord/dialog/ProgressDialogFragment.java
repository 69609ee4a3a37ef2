/*
 * Circular progress dialog with a cancel icon. The owner registers a CancelListener, which a click
 * on the icon invokes, and pushes progress in through setProgress. show goes through showSafely
 * and ignores an IllegalStateException.
 */
package com.calvevik.date.main.home.videorecord.dialog;

import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentManager;

import com.calvevik.base.click.SafeClickListener;
import com.calvevik.date.R;
import com.calvevik.date.view.CircleProgressView;
import com.calvevik.date.view.dialog.base.BaseDialogFragment;

/**
 * 圆形进度条弹框-取消.
 */

public class ProgressDialogFragment extends BaseDialogFragment {

    private ImageView cancelIcon;
    private CircleProgressView progressView;
    private CancelListener cancelListener;

    public interface CancelListener {
        void onCancel();
    }

    public void setCancelListener(CancelListener listener) {
        cancelListener = listener;
    }

    public static ProgressDialogFragment newInstance() {
        return new ProgressDialogFragment();
    }

    @Override
    protected void initView(View root) {
        cancelIcon = findView(root, R.id.layout_video_process_cancel_iv);
        progressView = findView(root, R.id.layout_video_process_progress_view);
    }

    /**
     * Does nothing before initView has bound progressView, for example on a dialog that has not
     * been shown yet.
     */
    public void setProgress(float progress) {
        if (progressView != null) {
            progressView.setCurrProgress(progress);
        }
    }

    @Override
    protected void initData() {
        cancelIcon.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                // With no listener the click does nothing. The dialog never dismisses itself;
                // closing it is left to the listener.
                if (cancelListener != null) {
                    cancelListener.onCancel();
                }
            }
        });
    }

    @Override
    protected boolean useNormalStyle() {
        return true;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            super.showSafely(manager, tag);
        } catch (IllegalStateException e) {
            // 状态已保存时无法显示，忽略
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_circle_progress_layout;
    }

    @Override
    public void onStart() {
        super.onStart();
        setDialogSize(0, 0);
    }
}
