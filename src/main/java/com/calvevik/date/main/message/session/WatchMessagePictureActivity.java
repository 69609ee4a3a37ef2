package com.calvevik.date.main.message.session;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.calvevik.date.R;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.File;

/**
 * Full-screen view of a picture message: the local file when there is one; a tap closes it.
 */
public class WatchMessagePictureActivity extends AppCompatActivity {
    private static final String EXTRA_MESSAGE = "message";

    public static void start(Context context, IMMessage message) {
        Intent intent = new Intent(context, WatchMessagePictureActivity.class);
        intent.putExtra(EXTRA_MESSAGE, message);
        if (!(context instanceof android.app.Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_watch_message_picture);
        ImageView image = findViewById(R.id.iv_watch_picture);
        image.setOnClickListener(v -> finish());
        IMMessage message = (IMMessage) getIntent().getSerializableExtra(EXTRA_MESSAGE);
        if (message == null || !(message.getAttachment() instanceof FileAttachment)) {
            finish();
            return;
        }
        String path = ((FileAttachment) message.getAttachment()).getPath();
        if (path != null && new File(path).exists()) {
            Glide.with(this).load(new File(path)).into(image);
        } else {
            image.setImageResource(R.drawable.nim_image_default);
        }
    }
}
