/*
 * Shows a voice clip's length and plays its local file on tap. The player and the playing id are
 * static, so at most one clip plays across all rows. A tap on another clip stops the current one
 * first, and a tap on the playing clip only stops it.
 */
package com.calvevik.date.message.holder;

import android.media.MediaPlayer;
import android.widget.TextView;

import com.calvevik.date.R;
import com.calvevik.date.message.adapter.BaseMultiItemFetchLoadAdapter;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;

import java.io.IOException;

/**
 * Voice message: its length in seconds; a tap plays it (and stops it when playing).
 */
public class MsgViewHolderAudio extends MsgViewHolderBase {
    /**
     * Shared by all instances; null when nothing is playing.
     */
    private static MediaPlayer player;
    private static String playingUuid;
    private TextView durationText;

    public MsgViewHolderAudio(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    protected int getContentResId() {
        return R.layout.nim_message_item_audio;
    }

    @Override
    protected void inflateContentView() {
        durationText = findViewById(R.id.message_item_audio_duration);
    }

    @Override
    protected void bindContentView() {
        AudioAttachment attachment = (AudioAttachment) message.getAttachment();
        // Milliseconds are rounded to whole seconds with a floor of 1: 2600 ms shows 3" and 300 ms
        // shows 1". No attachment shows 0".
        long seconds = attachment == null ? 0 : Math.max(1, Math.round(attachment.getDuration() / 1000d));
        durationText.setText(seconds + "\"");
    }

    @Override
    protected void onItemClick(int position) {
        AudioAttachment attachment = (AudioAttachment) message.getAttachment();
        if (attachment == null || attachment.getPath() == null) return;
        // Compared before stop clears playingUuid, so a second tap on the same clip acts as a
        // stop.
        boolean same = message.getUuid().equals(playingUuid);
        stop();
        if (same) return;
        MediaPlayer mp = new MediaPlayer();
        try {
            mp.setDataSource(attachment.getPath());
            mp.setOnCompletionListener(p -> stop());
            // prepare runs synchronously on the calling thread. On any failure the new player is
            // released and nothing plays.
            mp.prepare();
            mp.start();
            player = mp;
            playingUuid = message.getUuid();
        } catch (IOException | RuntimeException e) {
            mp.release();
        }
    }

    private static void stop() {
        if (player != null) {
            player.release();
            player = null;
        }
        playingUuid = null;
    }
}
