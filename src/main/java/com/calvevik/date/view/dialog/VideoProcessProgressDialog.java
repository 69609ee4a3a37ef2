/*
 * Shows a circular progress dialog that first downloads a video through
 * VideoDownloadDialogFragment, then runs the VideoGenerateKit watermark generator on the file. The
 * resulting file's Uri goes to an OnProcessedListener. The bar is split in halves: download
 * percent maps to 0–50, and completion sets 50 before generation starts on a worker thread. The
 * close button sets destroyed and stops generation, and each hook checks destroyed and isDetached
 * so late callbacks do nothing. The downloaded source file is deleted on success, on failure and
 * on destruction before completion.
 */
package com.calvevik.date.view.dialog;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.calvevik.base.click.SafeClickListener;
import com.calvevik.base.executor.TaskExecutor;
import com.calvevik.common.log.Logger;
import com.calvevik.date.R;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.view.CircleProgressView;
import com.tencent.qcloud.ugckit.module.VideoGenerateKit;
import com.tencent.qcloud.ugckit.module.effect.EffectManager;

import java.io.File;

public class VideoProcessProgressDialog extends VideoDownloadDialogFragment {

    protected CircleProgressView progressView;
    protected Uri videoUri;
    protected boolean finished;

    /**
     * Keeps generateWatermarkVideo's configuration of the shared EffectManager and
     * VideoGenerateKit singletons from overlapping with stopGenerateWatermark.
     */
    protected final Object lock = new Object();

    private OnProcessedListener processedListener;

    /** Told the watermarked video's Uri once processing has finished. */
    public interface OnProcessedListener {
        void onProcessed(Uri videoUri);
    }

    public void setOnProcessedListener(OnProcessedListener listener) {
        this.processedListener = listener;
    }

    /**
     * Used as the end of the cut range, so the whole video from 0 to this duration is processed.
     */
    private long videoDuration;

    public static VideoProcessProgressDialog newInstance(String videoUrl,long videoDuration) {
        Bundle args = new Bundle();
        args.putString("video_path", videoUrl);
        args.putLong("video_duration", videoDuration);
        VideoProcessProgressDialog fragment = new VideoProcessProgressDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void handleArguments(Bundle bundle) {
        // super.handleArguments is not called. Only url and the duration are read, and a non-empty
        // url lets the parent's initData start the download.
        url = bundle.getString("video_path");
        videoDuration = bundle.getLong("video_duration");
    }

    @Override
    public void onStart() {
        super.onStart();
        setDialogSize(0F, 0F);
    }

    @Override
    protected boolean useNormalStyle() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_video_process_progress_layout;
    }

    @Override
    protected void initView(View view) {
        progressView = findView(view, R.id.layout_process_progress_view);
        ImageView closeImageView = findView(view, R.id.layout_process_progress_close_iv);
        closeImageView.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                // Set before stopping, so the download loop and every hook see the cancel.
                destroyed = true;
                stopGenerateWatermark();
                dismiss();
            }
        });
    }


    @Override
    protected void initData() {
        super.initData();

    }

    @Override
    protected void onDownloadComplete() {
        if (!isDetached() && !destroyed) {
            progressView.setCurrProgress(50F);
            startGenerateWatermark();
        }
    }

    @Override
    protected void onProgress(int progress) {
        if (!isDetached() && !destroyed) {
            // Halves the download percent, so 60% downloaded shows as 30 on the bar.
            progressView.setCurrProgress(progress * 1.0F / 2);
        }
    }

    @Override
    protected void onDownloadFailed() {
        if (!isDetached() && !destroyed) {
            ToastUtils.show(getString(R.string.download_fail));
            // Also reached from a generation exception through runOnUiThread, so either failure
            // shows the toast, removes the source file and closes the dialog.
            deleteDownloadedFile();
            dismiss();
        }
    }

    private void startGenerateWatermark() {
        // Reset so that stopGenerateWatermark and onDestroy treat this run as unfinished until
        // onGenerateFinish sets it.
        finished = false;

        TaskExecutor.getInstance().getWorkExecutor().execute(this::generateWatermarkVideo);
    }
    private void generateWatermarkVideo(){
        if(!destroyed && !isDetached()){
            String videoPath = filePath;
            // Generation starts only if the download exists and is readable; otherwise the method
            // returns without further action.
            if (!TextUtils.isEmpty(videoPath) && new File(videoPath).exists() && new File(videoPath).canRead()) {
                //生成加水印之后的文件
                synchronized (lock) {
                    // The editor is rebuilt when null, for example after stopGenerateWatermark
                    // released it.
                    if (EffectManager.getInstance().getEditer() == null) {
                        //重新初始化
                        EffectManager.getInstance().init(requireContext());
                    }
                    Logger.log("mVideoPath===" + videoPath);
                    EffectManager.getInstance().setVideoPath(videoPath);
                    com.tencent.ugc.TXVideoEditConstants.TXVideoInfo media = EffectManager.getInstance().getVideoInfo();
                    EffectManager.getInstance().setCutRange(0L, videoDuration);
                    VideoGenerateKit.getInstance().setVideoInfo(media);
                    // processListener is the only route to success: onGenerateFinish sets
                    // finished, passes the Uri on and dismisses.
                    VideoGenerateKit.getInstance().setOnGenerateListener(processListener);
                    VideoGenerateKit.getInstance().setPublish(false);
                    VideoGenerateKit.getInstance().setSaveToDCIM(true);
                    VideoGenerateKit.getInstance().setWaterMarkEnabled(true);
                    VideoGenerateKit.getInstance().setTailWaterMarkEnabled(true);

                    try {
                        VideoGenerateKit.getInstance().prepareWaterMark();
                        VideoGenerateKit.getInstance().prepareTailWaterMark();
                        VideoGenerateKit.getInstance().startGenerate();
                    } catch (Exception e) {
                        // 生成失败时提示并关闭
                        Logger.log("generate watermark failed: " + e);
                        android.app.Activity activity = getActivity();
                        if (activity != null) {
                            // This runs on a worker thread, so the failure path is posted to the
                            // UI thread, where toasts and dismiss must run.
                            activity.runOnUiThread(this::onDownloadFailed);
                        }
                    }
                }
            }
        }
    }

    private VideoGenerateKit.OnGenerateListener processListener = new VideoGenerateKit.OnGenerateListener() {

        @Override
        public void onGenerateFinish() {
            if(!destroyed && !isDetached()) {
                finished = true;
                // A null output path leaves videoUri unchanged, so the listener can receive null.
                String out = VideoGenerateKit.getInstance().getOutputPath();
                if (out != null) {
                    videoUri = Uri.fromFile(new File(out));
                }
                // Only the downloaded source is removed; the generated output file stays.
                deleteDownloadedFile();
                if (processedListener != null) {
                    processedListener.onProcessed(videoUri);
                }
                dismiss();
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters from the singleton kit so a later finish cannot call back into this
        // destroyed fragment.
        VideoGenerateKit.getInstance().setOnGenerateListener(null);
        processListener = null;
        // An unfinished run deletes its source here; a finished run already deleted it in
        // onGenerateFinish.
        if (!finished){
            deleteDownloadedFile();
        }
    }

    protected void stopGenerateWatermark() {
        synchronized (lock) {
            // Once generation has finished, nothing is stopped or released.
            if (!finished) {
                VideoGenerateKit.getInstance().stopGenerate();
                EffectManager.getInstance().cancel();
                EffectManager.getInstance().release();
                Logger.log("用户停止生成水印操作");
            }
        }
    }
}
