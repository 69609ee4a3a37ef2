// Stand-in for Tencent UGC com.tencent.ugc.TXVideoEditer: there is no decoder or encoder here; the edit list
// (speed, repeat, reverse, effects, filter) is kept in memory and generateVideo writes the output file as a copy of
// the source followed by a text trailer describing the edit list, then reports the result.
package com.tencent.ugc;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class TXVideoEditer {

    public interface TXVideoGenerateListener {
        void onGenerateProgress(float progress);

        void onGenerateComplete(TXVideoEditConstants.TXGenerateResult result);
    }

    public interface TXThumbnailListener {
        void onThumbnail(int index, long timeMs, Bitmap bitmap);
    }

    private static final class Effect {
        final int type;
        final long start;
        long end = -1;

        Effect(int type, long start) {
            this.type = type;
            this.start = start;
        }
    }

    private final Context context;
    private String videoPath;
    private Bitmap filter;
    private List<TXVideoEditConstants.TXSpeed> speeds = new ArrayList<>();
    private List<TXVideoEditConstants.TXRepeat> repeats = new ArrayList<>();
    private boolean reverse;
    private final List<Effect> effects = new ArrayList<>();
    private TXVideoGenerateListener generateListener;
    private long previewTime;
    private long cutStart;
    private long cutEnd = -1;
    private volatile boolean thumbnailCancelled;

    public TXVideoEditer(Context context) {
        this.context = context;
    }

    public int setVideoPath(String path) {
        if (path == null || !new File(path).isFile()) {
            return -1;
        }
        videoPath = path;
        return 0;
    }

    public void setCutFromTime(long startTime, long endTime) {
        cutStart = startTime;
        cutEnd = endTime;
    }

    /** Frames at the given times, decoded with MediaMetadataRetriever; a frame that can't be read is a blank bitmap. */
    public void getThumbnail(List<Long> times, int width, int height, boolean fast, TXThumbnailListener listener) {
        thumbnailCancelled = false;
        if (times == null || listener == null || videoPath == null) {
            return;
        }
        android.media.MediaMetadataRetriever retriever = new android.media.MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
        } catch (RuntimeException e) {
            retriever = null;
        }
        int w = Math.max(1, width);
        int h = Math.max(1, height);
        for (int i = 0; i < times.size() && !thumbnailCancelled; i++) {
            long t = times.get(i);
            Bitmap frame = null;
            if (retriever != null) {
                try {
                    // The fast flag is ignored here. Every frame comes from getFrameAtTime's
                    // default option, which is the sync frame closest to t, so the frame can be
                    // some distance from the requested time.
                    frame = retriever.getFrameAtTime(t * 1000);
                } catch (RuntimeException ignored) {
                    frame = null;
                }
            }
            frame = frame == null ? Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888) : Bitmap.createScaledBitmap(frame, w, h, true);
            listener.onThumbnail(i, t, frame);
        }
        if (retriever != null) {
            try {
                retriever.release();
            } catch (Exception ignored) {
                // nothing to free
            }
        }
    }

    public void cancel() {
        thumbnailCancelled = true;
    }

    public void setFilter(Bitmap bitmap) {
        filter = bitmap;
    }

    public void setSpeedList(List<TXVideoEditConstants.TXSpeed> list) {
        speeds = list == null ? new ArrayList<TXVideoEditConstants.TXSpeed>() : new ArrayList<>(list);
    }

    public void setRepeatPlay(List<TXVideoEditConstants.TXRepeat> list) {
        repeats = list == null ? new ArrayList<TXVideoEditConstants.TXRepeat>() : new ArrayList<>(list);
    }

    public void setReverse(boolean reverse) {
        this.reverse = reverse;
    }

    /** Shows the frame at timeMs in the preview; here the position is only kept. */
    public void previewAtTime(long timeMs) {
        previewTime = timeMs;
    }

    public void startEffect(int type, long startTime) {
        effects.add(new Effect(type, startTime));
    }

    public void stopEffect(int type, long endTime) {
        for (int i = effects.size() - 1; i >= 0; i--) {
            Effect e = effects.get(i);
            if (e.type == type && e.end < 0) {
                e.end = endTime;
                return;
            }
        }
    }

    public void deleteLastEffect() {
        if (!effects.isEmpty()) {
            effects.remove(effects.size() - 1);
        }
    }

    public void deleteAllEffect() {
        effects.clear();
    }

    public int getEffectCount() {
        return effects.size();
    }

    public void setVideoGenerateListener(TXVideoGenerateListener listener) {
        generateListener = listener;
    }

    /**
     * In this stub, videoCompressed is ignored and the work runs on the calling thread. The
     * listener gets one progress report of 1 and then the result before this method returns,
     * unlike the SDK, which encodes in the background and reports progress as it goes.
     */
    public void generateVideo(int videoCompressed, String outPath) {
        TXVideoEditConstants.TXGenerateResult result = new TXVideoEditConstants.TXGenerateResult();
        if (videoPath == null || outPath == null) {
            result.retCode = TXVideoEditConstants.GENERATE_RESULT_FAILED;
            result.descMsg = "no source video or output path";
        } else {
            try {
                copyWithTrailer(new File(videoPath), new File(outPath));
                result.retCode = TXVideoEditConstants.GENERATE_RESULT_OK;
                result.descMsg = "ok";
            } catch (IOException e) {
                result.retCode = TXVideoEditConstants.GENERATE_RESULT_FAILED;
                result.descMsg = e.getMessage();
            }
        }
        if (generateListener != null) {
            if (result.retCode == TXVideoEditConstants.GENERATE_RESULT_OK) {
                generateListener.onGenerateProgress(1f);
            }
            generateListener.onGenerateComplete(result);
        }
    }

    public void release() {
        generateListener = null;
        effects.clear();
    }

    private void copyWithTrailer(File src, File dest) throws IOException {
        File parent = dest.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dest)) {
            byte[] buf = new byte[64 * 1024];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            StringBuilder sb = new StringBuilder("\nTXUGC edit: reverse=").append(reverse)
                    .append(" filter=").append(filter != null)
                    .append(" speeds=").append(speeds.size())
                    .append(" repeats=").append(repeats.size())
                    .append(" effects=").append(effects.size())
                    .append(" cut=").append(cutStart).append('-').append(cutEnd).append('\n');
            out.write(sb.toString().getBytes(StandardCharsets.UTF_8));
        }
    }
}
