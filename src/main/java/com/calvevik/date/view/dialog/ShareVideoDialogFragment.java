/*
 * Shows a video share dialog on top of VideoProcessProgressDialog, choosing its title and icon
 * from a share type of 0, 1 or 2. When the video must be downloaded first, the share button starts
 * disabled and shows progress text while the base class downloads. Download percent is mapped onto
 * the first half of a 0–100% display, with total size in MB. Otherwise the button is enabled at
 * once with a short pop animation. Tapping share hands the type and the video URI string to the
 * listener; closing marks the dialog destroyed and stops watermark generation.
 */
package com.calvevik.date.view.dialog;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvevik.base.click.SafeClickListener;
import com.calvevik.date.R;
import com.calvevik.date.message.util.FileUtil;

public class ShareVideoDialogFragment extends VideoProcessProgressDialog {

    private LinearLayout shareButtonLl;
    private ImageView shareIconIv;
    private TextView shareTextTv;

    private OnShareActionListener shareListener;
    private boolean readyToShare = true;
    /**
     * Values other than 0, 1 and 2 match no switch case, so the layout's own title and icon stay.
     */
    private int shareType = -1;     // 0微信好友 1 微信朋友圈 2交友圈
    private String fileSizeText;
    private boolean needDownload;


    public static ShareVideoDialogFragment newInstance(int shareType, String videoPath, long videoDuration, boolean needDownload) {
        Bundle args = new Bundle();
        args.putString("video_path", videoPath);
        args.putLong("video_duration", videoDuration);
        args.putBoolean("need_download", needDownload);
        args.putInt("share_type", shareType);
        ShareVideoDialogFragment fragment = new ShareVideoDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setShareActionListener(OnShareActionListener listener) {
        this.shareListener = listener;
    }

    @Override
    protected void handleArguments(Bundle arguments) {
        super.handleArguments(arguments);
        shareType = arguments.getInt("share_type");
        needDownload = arguments.getBoolean("need_download");
        // The base class autoDownload flag follows need_download.
        autoDownload = needDownload;
    }

    @Override
    protected void initView(View rootView) {
        ImageView closeIv = findView(rootView, R.id.dialog_close_iv);
        shareButtonLl = findView(rootView, R.id.dialog_share_confirm_ll);
        progressView = findView(rootView, R.id.dialog_share_confirm_progress_view);
        shareTextTv = findView(rootView, R.id.dialog_share_confirm_text_tv);
        shareIconIv = findView(rootView, R.id.dialog_share_confirm_icon_iv);
        TextView shareTitleTv = findView(rootView, R.id.dialog_share_title_tv);
        TextView shareHintTv = findView(rootView, R.id.dialog_share_hint_tv);

        switch (shareType) {
            // 微信好友
            case 0:
                shareTitleTv.setText(getString(R.string.wechat_friends_share));
                shareIconIv.setImageResource(R.drawable.video_share_icon_wechat);
                break;
            // 微信朋友圈
            case 1:
                shareTitleTv.setText(getString(R.string.wechat_timeline_share));
                shareIconIv.setImageResource(R.drawable.video_share_icon_wechat_circle);
                break;
            //  交友圈
            case 2:
                // Type 2 clears the hint and keeps the layout's icon.
                shareHintTv.setText("");
                shareTitleTv.setText(getString(R.string.date_friends_share));
                break;
        }
        // A pending download disables the button and shows progress; otherwise sharing is offered
        // right away.
        if (needDownload) {
            sendFailedMessage();
        } else {
            generateWatermarkVideo();
        }
        closeIv.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                // destroyed is set before stopping so base callbacks can tell the dialog is
                // closing.
                destroyed = true;
                stopGenerateWatermark();
                dismiss();
            }
        });
        shareButtonLl.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                if (shareListener != null) {
                    // A null videoUri is sent as an empty string, so the listener must handle "".
                    shareListener.shareAction(shareType, videoUri != null ? videoUri.toString() : "");
                }
            }
        });
    }

    private void sendFailedMessage() {
        // Both the container and its text are disabled, and the icon gives way to the progress
        // view.
        shareButtonLl.setEnabled(false);
        shareTextTv.setEnabled(false);
        shareIconIv.setVisibility(View.GONE);
        progressView.setVisibility(View.VISIBLE);
        // Shows the progress string with an empty argument until onTotalLength supplies the size.
        shareTextTv.setText(getString(R.string.download_progress_str, ""));
    }

    private void generateWatermarkVideo() {
        shareIconIv.setVisibility(View.VISIBLE);
        progressView.setVisibility(View.GONE);
        shareTextTv.setText(getString(R.string.video_share_to_friends));
        shareTextTv.setEnabled(true);
        shareButtonLl.setEnabled(true);

        // Scales from 0.8 to 1 over 350 ms; the overshoot interpolator briefly passes 1 before
        // settling.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0.8f, 1.f);
        valueAnimator.setDuration(350L);
        valueAnimator.setInterpolator(new OvershootInterpolator());
        valueAnimator.addUpdateListener(this::updateScale);
        valueAnimator.start();
    }

    private void updateScale(ValueAnimator animation) {
        float scale = (float) animation.getAnimatedValue();
        shareButtonLl.setScaleX(scale);
        shareButtonLl.setScaleY(scale);
    }

    @Override
    protected void initData() {
        super.initData();
        // readyToShare turns false only for a non-empty url that needs downloading; a failed
        // download sets it back to true.
        if (!TextUtils.isEmpty(url) && needDownload) {
            readyToShare = false;
        }
    }

    @Override
    protected void onTotalLength(long kb) {
        // Download callbacks can arrive after detach, and getString needs a context.
        if (getContext() == null) {
            return;
        }
        fileSizeText = FileUtil.formatSize(kb, FileUtil.SizeUnit.MB);
        // Starts at "size/0%", for example "12.5MB/0%" if formatSize renders it that way.
        shareTextTv.setText(getString(R.string.download_progress_str, fileSizeText + "/" + 0 + "%"));
    }

    @Override
    protected void onProgress(int progress) {
        if (getContext() == null) {
            return;
        }
        super.onProgress(progress);
        // Integer halving maps download progress into 0–50%: 75 shows 37%, 100 shows 50%.
        shareTextTv.setText(getString(R.string.download_progress_str, fileSizeText + "/" + progress / 2 + "%"));
    }

    @Override
    protected void onDownloadComplete() {
        if (getContext() == null) {
            return;
        }
        super.onDownloadComplete();
        // A finished download is shown as exactly 50%.
        shareTextTv.setText(getString(R.string.download_progress_str, fileSizeText + "/" + "50%"));
    }

    @Override
    protected void onDownloadFailed() {
        super.onDownloadFailed();
        readyToShare = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        shareListener = null;
        // Watermark generation is stopped on destroy unless the base already marked it finished.
        if (!finished) {
            stopGenerateWatermark();
        }
    }

    /**
     * Called when the user taps share, with the share type and the video URI string.
     */
    public interface OnShareActionListener {
        /**
         * 分享事件
         *
         * @param type     分享类型
         * @param videoUri 视频Uri
         */
        void shareAction(int type, String videoUri);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_share_video_wechat_layout;
    }
}
