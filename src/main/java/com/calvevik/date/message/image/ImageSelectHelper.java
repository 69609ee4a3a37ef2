/*
 * Walks the picker's result and passes each image file that exists on disk to the callback, one
 * call per file, always asking for auto-rotation. The compressed path wins whenever it is
 * non-empty, and entries whose chosen path is empty are skipped.
 */
package com.calvevik.date.message.image;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.util.List;

/**
 * Turns the picture picker's result into files: the compressed copy when there is one, else the
 * original. Missing files are skipped.
 */
public final class ImageSelectHelper {

    public interface Callback {
        void onImageSelected(File file, boolean autoRotateImage);
    }

    private ImageSelectHelper() {
    }

    public static void handleSelectedImage(Activity activity, Intent data, Callback callback) {
        // Without the result intent or someone to hand files to there is nothing to do.
        if (data == null || callback == null) return;
        List<LocalMedia> medias = PictureSelector.obtainMultipleResult(data);
        if (medias == null) return;
        for (LocalMedia media : medias) {
            String path = !TextUtils.isEmpty(media.getCompressPath()) ? media.getCompressPath() : media.getPath();
            if (TextUtils.isEmpty(path)) continue;
            File file = new File(path);
            // The picker can report a path whose file was deleted or never written.
            if (file.exists()) {
                callback.onImageSelected(file, true);
            }
        }
    }
}
