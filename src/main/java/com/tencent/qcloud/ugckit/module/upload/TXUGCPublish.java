/*
 * Uploads files to the app server on a background thread and reports on the main thread.
 * publishVideo and publishMedia check their parameter and the shared publishing flag, then start a
 * thread. That thread sends each file through upload, posts coarse progress and, after clearing
 * the flag, posts a result to the matching listener. upload sends a whole file Base64-encoded in a
 * form POST and turns the JSON reply, or any I/O or parse failure, into a URL or an
 * UploadException code. getCoverPath stands apart and writes a video's first frame to a JPEG.
 */
package com.tencent.qcloud.ugckit.module.upload;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import com.calvevik.date.http.ApiUrls;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Uploads a video (with its cover) or a media file with a signature fetched from the app server
 * (video/sign). Each file is POSTed to the upload path, which stores it and answers its URL.
 * Results come through the listeners on the main thread.
 */
public class TXUGCPublish {

    /** Server path that stores a signed upload. */
    public static final String UPLOAD_PATH = "/video/upload/file";

    public static final int PUBLISH_RESULT_OK = 0;
    public static final int ERR_BUSY = 1009;
    public static final int ERR_INVALID_PARAM = 1013;
    public static final int ERR_FILE_NOT_FOUND = 1014;
    public static final int ERR_UPLOAD = 1015;

    private final Context context;
    private final String customKey;
    /**
     * Every listener call goes through this Handler, so it runs on the main looper whatever thread
     * upload runs on.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private TXUGCPublishTypeDef.ITXVideoPublishListener videoListener;
    private TXUGCPublishTypeDef.ITXMediaPublishListener mediaListener;
    /**
     * Shared by both kinds of upload, so only one of either runs at a time; set on the caller's
     * thread before the worker starts and cleared by the worker before its result is posted.
     */
    private volatile boolean publishing;

    public TXUGCPublish(Context context, String customKey) {
        // Keeps the application context rather than the passed one, so an activity handed in is
        // not held by a long upload; null is accepted and only changes where getCoverPath writes.
        this.context = context == null ? null : context.getApplicationContext();
        this.customKey = customKey;
    }

    public void setListener(TXUGCPublishTypeDef.ITXVideoPublishListener listener) {
        this.videoListener = listener;
    }

    public void setListener(TXUGCPublishTypeDef.ITXMediaPublishListener listener) {
        this.mediaListener = listener;
    }

    /** Starts a video upload; 0 when started, otherwise an error code and no callback. */
    public int publishVideo(final TXUGCPublishTypeDef.TXPublishParam param) {
        // Checks run in this order, so a missing path reports ERR_INVALID_PARAM before any file or
        // busy check, and none of these early returns ever reaches the listener.
        if (param == null || TextUtils.isEmpty(param.signature) || TextUtils.isEmpty(param.videoPath)) {
            return ERR_INVALID_PARAM;
        }
        if (!new File(param.videoPath).isFile()) {
            return ERR_FILE_NOT_FOUND;
        }
        if (publishing) {
            return ERR_BUSY;
        }
        publishing = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final TXUGCPublishTypeDef.TXPublishResult result = new TXUGCPublishTypeDef.TXPublishResult();
                File video = new File(param.videoPath);
                File cover = TextUtils.isEmpty(param.coverPath) ? null : new File(param.coverPath);
                // Progress counts the video plus the cover when it exists as a file; e.g. a
                // 5,000,000-byte video with a 200,000-byte cover reports 0, then 5,000,000, then
                // 5,200,000, each of 5,200,000.
                long total = video.length() + (cover != null && cover.isFile() ? cover.length() : 0);
                try {
                    postProgress(0, total, true);
                    result.videoURL = upload(param.signature, video);
                    postProgress(video.length(), total, true);
                    // A cover path that names no file is skipped without error, leaving coverURL
                    // null while the result still reports success.
                    if (cover != null && cover.isFile()) {
                        result.coverURL = upload(param.signature, cover);
                    }
                    postProgress(total, total, true);
                    result.retCode = PUBLISH_RESULT_OK;
                    result.descMsg = "";
                } catch (UploadException e) {
                    result.retCode = e.code;
                    result.descMsg = e.getMessage();
                }
                // Cleared before posting, so a listener may start the next publish from
                // onPublishComplete without getting ERR_BUSY.
                publishing = false;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (videoListener != null) {
                            videoListener.onPublishComplete(result);
                        }
                    }
                });
            }
        }, "ugc-publish").start();
        return PUBLISH_RESULT_OK;
    }

    /** Starts a media upload; 0 when started, otherwise an error code and no callback. */
    public int publishMedia(final TXUGCPublishTypeDef.TXMediaPublishParam param) {
        if (param == null || TextUtils.isEmpty(param.signature) || TextUtils.isEmpty(param.mediaPath)) {
            return ERR_INVALID_PARAM;
        }
        if (!new File(param.mediaPath).isFile()) {
            return ERR_FILE_NOT_FOUND;
        }
        if (publishing) {
            return ERR_BUSY;
        }
        publishing = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final TXUGCPublishTypeDef.TXMediaPublishResult result = new TXUGCPublishTypeDef.TXMediaPublishResult();
                File media = new File(param.mediaPath);
                try {
                    postProgress(0, media.length(), false);
                    // Media progress is only 0 and then the full length; a failure leaves it at 0.
                    result.mediaURL = upload(param.signature, media);
                    postProgress(media.length(), media.length(), false);
                    result.retCode = PUBLISH_RESULT_OK;
                    result.descMsg = "";
                } catch (UploadException e) {
                    result.retCode = e.code;
                    result.descMsg = e.getMessage();
                }
                publishing = false;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mediaListener != null) {
                            mediaListener.onMediaPublishComplete(result);
                        }
                    }
                });
            }
        }, "ugc-publish-media").start();
        return PUBLISH_RESULT_OK;
    }

    /** Saves the first frame of the video as a JPEG next to the app's cache; null when no frame can be read. */
    public String getCoverPath(String videoPath) {
        if (TextUtils.isEmpty(videoPath) || !new File(videoPath).isFile()) {
            return null;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            Bitmap frame = retriever.getFrameAtTime(0);
            if (frame == null) {
                return null;
            }
            // The file is named after the video, so a second call for the same video overwrites
            // the earlier cover; without a context it lands beside the video.
            File dir = context != null ? context.getCacheDir() : new File(videoPath).getParentFile();
            File out = new File(dir, new File(videoPath).getName() + "_cover.jpg");
            try (OutputStream os = new FileOutputStream(out)) {
                frame.compress(Bitmap.CompressFormat.JPEG, 90, os);
            }
            return out.getAbsolutePath();
        } catch (RuntimeException | IOException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
                // nothing to free
            }
        }
    }

    /**
     * The video flag picks the listener, so progress of a video upload never reaches the media
     * listener, and the reverse.
     */
    private void postProgress(final long done, final long total, final boolean video) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (video && videoListener != null) {
                    videoListener.onPublishProgress(done, total);
                } else if (!video && mediaListener != null) {
                    mediaListener.onMediaPublishProgress(done, total);
                }
            }
        });
    }

    /** POSTs one file; returns the URL the server answers. */
    private String upload(String signature, File file) throws UploadException {
        HttpURLConnection conn = null;
        try {
            // The file is read whole into memory, Base64-encoded without line breaks and
            // URL-encoded, so the body held in memory is larger than the file; a null customKey is
            // sent as an empty key.
            String body = "signature=" + URLEncoder.encode(signature, "UTF-8")
                    + "&name=" + URLEncoder.encode(file.getName(), "UTF-8")
                    + "&key=" + URLEncoder.encode(customKey == null ? "" : customKey, "UTF-8")
                    + "&data=" + URLEncoder.encode(Base64.encodeToString(readAll(file), Base64.NO_WRAP), "UTF-8");
            conn = (HttpURLConnection) new URL(ApiUrls.apiUrl(UPLOAD_PATH)).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            // Connecting gives up after 15 seconds and each read after 60; either surfaces as an
            // IOException and so as ERR_UPLOAD.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(60000);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream os = conn.getOutputStream()) {
                os.write(body.getBytes(StandardCharsets.UTF_8));
            }
            String reply;
            // For an HTTP error status getInputStream throws, so a non-2xx reply also ends as
            // ERR_UPLOAD with the exception's message.
            try (InputStream in = conn.getInputStream()) {
                reply = new String(readAll(in), StandardCharsets.UTF_8);
            }
            JSONObject json = new JSONObject(reply);
            // A reply without a code field reads as -1 and counts as a server failure with code
            // -1; any non-zero code becomes the result code, with the server's msg as descMsg.
            int code = json.optInt("code", -1);
            if (code != 0) {
                throw new UploadException(code, json.optString("msg"));
            }
            JSONObject info = json.optJSONObject("info");
            // Success also needs info.url; a code-0 reply without it becomes ERR_UPLOAD.
            String url = info == null ? null : info.optString("url", null);
            if (TextUtils.isEmpty(url)) {
                throw new UploadException(ERR_UPLOAD, "no url in reply");
            }
            return url;
        } catch (IOException | org.json.JSONException e) {
            throw new UploadException(ERR_UPLOAD, e.getMessage());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static byte[] readAll(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            return readAll(in);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[16 * 1024];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * Carries the result code out of upload so the worker can copy it into retCode along with the
     * message.
     */
    private static class UploadException extends Exception {
        final int code;

        UploadException(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }
}
