// Stand-in for SVGAPlayer SVGAParser: decodes nothing; every decode reports completion on the main thread with
// an empty SVGAVideoEntity.
package com.opensource.svgaplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.net.URL;
import java.util.concurrent.ThreadPoolExecutor;

public class SVGAParser {

    public interface ParseCompletion {
        void onComplete(SVGAVideoEntity videoItem);

        void onError();
    }

    public static final class Companion {
        private static SVGAParser sShareParser;
        private static ThreadPoolExecutor sExecutor;

        private Companion() {
        }

        public synchronized SVGAParser shareParser() {
            if (sShareParser == null) {
                sShareParser = new SVGAParser(null);
            }
            return sShareParser;
        }

        public void setThreadPoolExecutor(ThreadPoolExecutor executor) {
            sExecutor = executor;
        }

        public ThreadPoolExecutor getThreadPoolExecutor() {
            return sExecutor;
        }
    }

    public static final Companion Companion = new Companion();

    private Context mContext;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public SVGAParser(Context context) {
        mContext = context == null ? null : context.getApplicationContext();
    }

    public void init(Context context) {
        mContext = context.getApplicationContext();
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * The asset name and URL are ignored and onError is never called; each call completes with a
     * one-frame empty entity, unlike SVGAPlayer, which decodes the file.
     */
    public void decodeFromAssets(String name, ParseCompletion callback) {
        complete(callback);
    }

    public void decodeFromURL(URL url, ParseCompletion callback) {
        complete(callback);
    }

    private void complete(final ParseCompletion callback) {
        if (callback != null) {
            mMainHandler.post(() -> callback.onComplete(new SVGAVideoEntity()));
        }
    }
}
