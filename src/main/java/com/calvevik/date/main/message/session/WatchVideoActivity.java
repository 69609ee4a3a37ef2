package com.calvevik.date.main.message.session;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.calvevik.date.R;
import com.netease.nimlib.sdk.msg.attachment.VideoAttachment;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.File;

/**
 * Plays a video message's file full screen; closes when done or when there is no file.
 */
public class WatchVideoActivity extends AppCompatActivity {
    private static final String EXTRA_MESSAGE = "message";

    public static void start(Context context, IMMessage message) {
        Intent intent = new Intent(context, WatchVideoActivity.class);
        intent.putExtra(EXTRA_MESSAGE, message);
        if (!(context instanceof android.app.Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_watch_video);
        IMMessage message = (IMMessage) getIntent().getSerializableExtra(EXTRA_MESSAGE);
        String path = message != null && message.getAttachment() instanceof VideoAttachment
                ? ((VideoAttachment) message.getAttachment()).getPath() : null;
        if (path == null || !new File(path).exists()) {
            finish();
            return;
        }
        VideoView video = findViewById(R.id.vv_watch_video);
        video.setVideoURI(Uri.fromFile(new File(path)));
        video.setOnCompletionListener(mp -> finish());
        video.start();
    }
}
