// Stand-in for Tencent UGC com.tencent.ugc.TXVideoInfoReader: reads a video file's size, duration and frame size
// with Android's MediaMetadataRetriever (zeros where it can't read them).
package com.tencent.ugc;

import android.content.Context;
import android.media.MediaMetadataRetriever;

import java.io.File;

public class TXVideoInfoReader {

    private static TXVideoInfoReader instance;

    public static synchronized TXVideoInfoReader getInstance(Context context) {
        if (instance == null) {
            instance = new TXVideoInfoReader();
        }
        return instance;
    }

    /** null when the file does not exist. */
    public TXVideoEditConstants.TXVideoInfo getVideoFileInfo(String videoPath) {
        if (videoPath == null || !new File(videoPath).isFile()) {
            return null;
        }
        // fps and audioSampleRate are never set here, so they stay 0, while the Tencent SDK's
        // reader reports them for the file.
        TXVideoEditConstants.TXVideoInfo info = new TXVideoEditConstants.TXVideoInfo();
        info.fileSize = new File(videoPath).length();
        MediaMetadataRetriever r = new MediaMetadataRetriever();
        try {
            r.setDataSource(videoPath);
            info.duration = parse(r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            info.width = (int) parse(r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            info.height = (int) parse(r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            info.bitrate = (int) parse(r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE));
            info.coverImage = r.getFrameAtTime(0);
        } catch (RuntimeException ignored) {
            // unreadable: sizes stay 0
        } finally {
            try {
                r.release();
            } catch (Exception ignored) {
                // nothing to free
            }
        }
        return info;
    }

    private static long parse(String v) {
        try {
            return v == null ? 0 : Long.parseLong(v.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
