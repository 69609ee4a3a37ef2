/*
 * Makes a JPEG thumbnail for a local video file with MediaMetadataRetriever. Any failure is
 * reported as false instead of being thrown.
 */
package com.calvevik.date.message.util;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class ThumbUtil {
    private ThumbUtil() {
    }

    /** Writes the first frame of the video at videoPath to thumbPath as JPEG; false when none. */
    public static boolean createThumb(String videoPath, String thumbPath) {
        if (videoPath == null || thumbPath == null || !new File(videoPath).exists()) return false;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            Bitmap frame = retriever.getFrameAtTime();
            if (frame == null) return false;
            File out = new File(thumbPath);
            // Parent folders of the thumbnail are created first so the output stream can be
            // opened.
            if (out.getParentFile() != null) out.getParentFile().mkdirs();
            try (FileOutputStream os = new FileOutputStream(out)) {
                // Uses quality 80 on the 0 to 100 JPEG scale; the return value is compress's own
                // success flag.
                return frame.compress(Bitmap.CompressFormat.JPEG, 80, os);
            }
        } catch (RuntimeException | IOException e) {
            return false;
        } finally {
            // The retriever is released on every path, and an error from release itself is ignored
            // so it cannot replace the result.
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
