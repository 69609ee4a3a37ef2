package com.calvevik.date.main.home.videorecord.edit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.calvevik.date.R;
import com.tencent.qcloud.ugckit.module.effect.EffectManager;
import com.tencent.qcloud.ugckit.module.record.RecordConfig;
import com.tencent.qcloud.ugckit.utils.VideoFileChecker;
import com.tencent.ugc.TXVideoEditConstants;

/**
 * Takes a picked local video into the editor: the Android Q copy is used when there is one, the
 * video is cut to the recorder's maximum length from its start, and the edit screen opens with it.
 */
public class VideoCutActivity extends Activity {

    static final String EDIT_ACTIVITY = "com.calvevik.date.main.home.videorecord.edit.VideoEditActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String path = intent.getStringExtra("key_video_editer_androirdQ_uri_path");
        if (TextUtils.isEmpty(path)) {
            path = intent.getStringExtra("key_video_editer_path");
        }
        EffectManager manager = EffectManager.getInstance();
        manager.init(this);
        if (TextUtils.isEmpty(path) || !manager.setVideoPath(path)) {
            VideoFileChecker.showToast(this, getString(R.string.video_file_unuse));
            finish();
            return;
        }
        TXVideoEditConstants.TXVideoInfo info = manager.getVideoInfo();
        long duration = info == null ? 0 : info.duration;
        long max = RecordConfig.getInstance().maxDuration;
        manager.setCutRange(0, max > 0 ? Math.min(duration, max) : duration);

        // By name: the edit screen's base activity is not in the build yet.
        Intent edit = new Intent();
        edit.setClassName(this, EDIT_ACTIVITY);
        edit.putExtra("key_video_editer_path", path);
        edit.putExtra("resolution", TXVideoEditConstants.VIDEO_COMPRESSED_720P);
        startActivity(edit);
        finish();
    }
}
