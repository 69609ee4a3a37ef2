// Stand-in for NetEase NIM's AudioRecorder: there is no microphone here, so a recording is a file in
// the cache folder holding silence (PCM WAV, 8 kHz mono 16-bit) as long as the time between start and
// completion, which players read and play to that length.
package com.netease.nimlib.sdk.media.record;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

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
        // A WAV header (PCM, mono, 8000 Hz, 16000 bytes a second, 2-byte frames of 16 bits), then
        // 8 silent samples a millisecond.
        int data = (int) (length * 8) * 2;
        ByteBuffer wav = ByteBuffer.allocate(44 + data).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes()).putInt(36 + data).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2)
                .putShort((short) 16).put("data".getBytes()).putInt(data);
        try (FileOutputStream out = new FileOutputStream(done)) {
            out.write(wav.array());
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
