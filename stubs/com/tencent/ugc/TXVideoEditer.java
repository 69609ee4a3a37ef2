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
                    .append(" effects=").append(effects.size()).append('\n');
            out.write(sb.toString().getBytes(StandardCharsets.UTF_8));
        }
    }
}
