package com.tencent.qcloud.ugckit.module;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.calvevik.base.BaseApplication;
import com.tencent.qcloud.ugckit.module.effect.EffectManager;
import com.tencent.qcloud.ugckit.utils.VideoPathHelper;
import com.tencent.ugc.TXVideoEditConstants;
import com.tencent.ugc.TXVideoEditer;

import java.io.File;

/**
 * Generates the edited video of the shared editor (EffectManager) into a file: set the source info
 * and options, prepare the watermarks, then startGenerate. When saving to the album the file goes to
 * the app's Movies folder, else to the kit's cache. The listener hears the end on the main thread.
 */
public class VideoGenerateKit {

    /** Told once the generated file is written (or the generate failed: check getOutputPath). */
    public interface OnGenerateListener {
        void onGenerateFinish();
    }

    private static VideoGenerateKit instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private TXVideoEditConstants.TXVideoInfo videoInfo;
    private OnGenerateListener listener;
    private boolean publish;
    private boolean saveToDCIM;
    private boolean waterMarkEnabled;
    private boolean tailWaterMarkEnabled;
    private boolean waterMarkReady;
    private boolean tailWaterMarkReady;
    private boolean generating;
    private String outputPath;
    private int lastResult = TXVideoEditConstants.GENERATE_RESULT_FAILED;

    public static synchronized VideoGenerateKit getInstance() {
        if (instance == null) {
            instance = new VideoGenerateKit();
        }
        return instance;
    }

    public void setVideoInfo(TXVideoEditConstants.TXVideoInfo info) {
        videoInfo = info;
    }

    public void setOnGenerateListener(OnGenerateListener listener) {
        this.listener = listener;
    }

    /** After generating, the file is meant for publishing (kept in the cache). */
    public void setPublish(boolean publish) {
        this.publish = publish;
    }

    public void setSaveToDCIM(boolean saveToDCIM) {
        this.saveToDCIM = saveToDCIM;
    }

    public void setWaterMarkEnabled(boolean enabled) {
        waterMarkEnabled = enabled;
    }

    public void setTailWaterMarkEnabled(boolean enabled) {
        tailWaterMarkEnabled = enabled;
    }

    /** The watermark over the video is used only when enabled and a source is known. */
    public void prepareWaterMark() {
        waterMarkReady = waterMarkEnabled && videoInfo != null;
    }

    /** The closing picture is used only when enabled and the video is long enough to carry it (over 1 s). */
    public void prepareTailWaterMark() {
        tailWaterMarkReady = tailWaterMarkEnabled && videoInfo != null && videoInfo.duration > 1000;
    }

    public boolean isWaterMarkReady() {
        return waterMarkReady;
    }

    public boolean isTailWaterMarkReady() {
        return tailWaterMarkReady;
    }

    public boolean isPublish() {
        return publish;
    }

    /** Starts generating; false when there is no editor or a generate is already running. */
    public boolean startGenerate() {
        TXVideoEditer editer = EffectManager.getInstance().getEditer();
        if (editer == null || generating) {
            return false;
        }
        generating = true;
        outputPath = buildOutputPath();
        editer.setVideoGenerateListener(new TXVideoEditer.TXVideoGenerateListener() {
            @Override
            public void onGenerateProgress(float progress) {
            }

            @Override
            public void onGenerateComplete(TXVideoEditConstants.TXGenerateResult result) {
                lastResult = result.retCode;
                if (result.retCode != TXVideoEditConstants.GENERATE_RESULT_OK) {
                    outputPath = null;
                }
                finish();
            }
        });
        editer.generateVideo(TXVideoEditConstants.VIDEO_COMPRESSED_720P, outputPath);
        return true;
    }

    /** Stops a running generate; the listener is not told. */
    public void stopGenerate() {
        TXVideoEditer editer = EffectManager.getInstance().getEditer();
        if (editer != null) {
            editer.setVideoGenerateListener(null);
            if (generating) {
                editer.cancel();
            }
        }
        if (generating && outputPath != null) {
            new File(outputPath).delete();
        }
        generating = false;
        outputPath = null;
    }

    /** The generated file, or null before a successful generate. */
    public String getOutputPath() {
        return outputPath;
    }

    public boolean isLastGenerateOk() {
        return lastResult == TXVideoEditConstants.GENERATE_RESULT_OK;
    }

    private void finish() {
        generating = false;
        final OnGenerateListener l = listener;
        if (l == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            l.onGenerateFinish();
        } else {
            mainHandler.post(l::onGenerateFinish);
        }
    }

    private String buildOutputPath() {
        String name = "video_" + System.currentTimeMillis() + ".mp4";
        if (saveToDCIM) {
            File dir = BaseApplication.getInstance().getExternalFilesDir(Environment.DIRECTORY_MOVIES);
            if (dir != null) {
                dir.mkdirs();
                return new File(dir, name).getPath();
            }
        }
        return new File(VideoPathHelper.getCacheDir(), name).getPath();
    }
}
