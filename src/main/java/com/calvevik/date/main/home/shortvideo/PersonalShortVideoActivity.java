/*
 * Hosts ShortVideoFragment to show either a user's short videos, starting from a given item and
 * page, or a single video chosen by id. initViews sets the "personal_video" extra to true when no
 * video id was given and false otherwise, then passes all intent extras to the fragment.
 */
package com.calvevik.date.main.home.shortvideo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.calvevik.date.R;
import com.calvevik.date.base.BaseLazyActivity;

/**
 * @Description 个人主页-短视频
 */
public class PersonalShortVideoActivity extends BaseLazyActivity {

    public static void startWithPosition(Context context, String userId, int itemPosition, int page) {
        Intent intent = new Intent(context, PersonalShortVideoActivity.class);
        intent.putExtra("user_id", userId);
        intent.putExtra("item_position", itemPosition);
        intent.putExtra("page", page);
        // Starting an activity from a non-activity context such as the application needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void startWithVideoId(Context context, String videoId) {
        Intent intent = new Intent(context, PersonalShortVideoActivity.class);
        intent.putExtra("video_id", videoId);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected boolean isStatusBarDark() {
        return false;
    }

    @Override
    protected void initViews() {
        if (TextUtils.isEmpty(getIntent().getStringExtra("video_id"))) {
            getIntent().putExtra("personal_video", true);
        } else {
            getIntent().putExtra("personal_video", false);
        }
        // The fragment is added under a fixed tag and replaces whatever is in the container.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.act_personal_short_video_container_fl, ShortVideoFragment.tryLoad(getIntent().getExtras()), "ShortVideoFragment")
                .commit();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_personal_short_video;
    }
}
