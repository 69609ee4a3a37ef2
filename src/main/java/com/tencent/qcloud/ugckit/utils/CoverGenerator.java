package com.tencent.qcloud.ugckit.utils;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.tencent.qcloud.ugckit.module.effect.EffectManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;

/**
 * Makes the cover picture of a video: a given bitmap, or the frame of the edited video at a second, is
 * written as a JPEG in the kit's cache; the callback gets the file path (null when it failed) on the
 * main thread.
 */
public class CoverGenerator {

    public interface CoverCallback {
        void onCoverReady(String path);
    }

    private static CoverGenerator instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized CoverGenerator getInstance() {
        if (instance == null) {
            instance = new CoverGenerator();
        }
        return instance;
    }

    public void saveCover(CoverCallback callback, Bitmap bitmap) {
        deliver(callback, write(bitmap));
    }

    /** The frame at the given second of the video set on EffectManager. */
    public void saveFrameCover(final CoverCallback callback, long seconds) {
        EffectManager manager = EffectManager.getInstance();
        if (!manager.isInitialized() || manager.getVideoPath() == null) {
            deliver(callback, null);
            return;
        }
        int w = Math.max(1, manager.getVideoWidth());
        int h = Math.max(1, manager.getVideoHeight());
        final boolean[] done = {false};
        manager.getThumbnails((index, timeMs, bitmap) -> {
            if (!done[0]) {
                done[0] = true;
                deliver(callback, write(bitmap));
            }
        }, Collections.singletonList(Math.max(0, seconds) * 1000), w, h);
    }

    private String write(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        File file = new File(VideoPathHelper.getCacheDir(), "cover_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                return null;
            }
        } catch (IOException e) {
            return null;
        }
        return file.getPath();
    }

    private void deliver(final CoverCallback callback, final String path) {
        if (callback == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            callback.onCoverReady(path);
        } else {
            mainHandler.post(() -> callback.onCoverReady(path));
        }
    }
}
