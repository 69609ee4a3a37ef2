// Stand-in for NetEase NIM's AudioRecorder: there is no microphone here, so a recording is a file in
// the cache folder whose length is the time between start and completion.
package com.netease.nimlib.sdk.media.record;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class AudioRecorder {
    private final Context context;
    private final RecordType recordType;
    private final int maxDuration;
    private final IAudioRecordCallback callback;
    private File file;
    private long startedAt;

    public AudioRecorder(Context context, RecordType recordType, int maxDuration, IAudioRecordCallback callback) {
        this.context = context;
        this.recordType = recordType;
        this.maxDuration = maxDuration;
        this.callback = callback;
    }

    public void startRecord() {
        callback.onRecordReady();
        File dir = context != null ? context.getCacheDir() : new File(System.getProperty("java.io.tmpdir"));
        file = new File(dir, "record_" + System.currentTimeMillis() + recordType.getFileSuffix());
        try {
            if (!file.createNewFile() && !file.exists()) {
                throw new IOException("cannot create " + file);
            }
        } catch (IOException e) {
            file = null;
            callback.onRecordFail();
            return;
        }
        startedAt = System.currentTimeMillis();
        // A recorder reports its start after startRecord has returned, on the main thread.
        File started = file;
        new Handler(Looper.getMainLooper()).post(() -> callback.onRecordStart(started, recordType));
    }

    public void completeRecord(boolean cancel) {
        if (file == null) {
            return;
        }
        File done = file;
        file = null;
        if (cancel) {
            done.delete();
            callback.onRecordCancel();
            return;
        }
        long length = Math.min(System.currentTimeMillis() - startedAt, maxDuration * 1000L);
        try (FileOutputStream out = new FileOutputStream(done)) {
            out.write(new byte[(int) Math.max(1, length / 10)]);
        } catch (IOException e) {
            callback.onRecordFail();
            return;
        }
        callback.onRecordSuccess(done, length, recordType);
    }

    // No microphone here: the level is always silence.
    public int getCurrentRecordMaxAmplitude() {
        return 0;
    }

    public boolean isRecording() {
        return file != null;
    }

    public void destroyAudioRecorder() {
        completeRecord(true);
    }
}
