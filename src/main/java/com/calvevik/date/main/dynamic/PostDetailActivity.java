/*
 * Opens a screen for one post. start packs the post id, author id and optional name into the
 * intent. onCreate copies them into a fresh argument bundle for a detail fragment that is created
 * by class name through the fragment factory. The fragment is added only on first creation; after
 * recreation the fragment manager brings back the existing one.
 */
package com.calvevik.date.main.dynamic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.calvevik.date.R;

/**
 * Hosts PostDetailFragment for one post (id, author id, author name from the extras).
 */
public class PostDetailActivity extends AppCompatActivity {

    public static final String EXTRA_POST_ID = "extra_post_id";
    public static final String EXTRA_USER_ID = "extra_user_id";
    public static final String EXTRA_NAME = "extra_name";
    static final String DETAIL_FRAGMENT = "com.calvevik.date.main.dynamic.PostDetailFragment";

    /**
     * Same as the four-argument form, with a null name.
     */
    public static void start(Context context, String postId, String userId) {
        start(context, postId, userId, null);
    }

    public static void start(Context context, String postId, String userId, String name) {
        Intent intent = new Intent(context, PostDetailActivity.class);
        intent.putExtra(EXTRA_POST_ID, postId);
        intent.putExtra(EXTRA_USER_ID, userId);
        intent.putExtra(EXTRA_NAME, name);
        // A context that is not an activity, such as the application, has no task to start into,
        // so FLAG_ACTIVITY_NEW_TASK is added. When started from an activity, the screen joins that
        // activity's task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_detail);
        // This block is skipped on recreation because the fragment manager has already restored
        // the fragment there. Adding it again would put a second copy in the container.
        if (savedInstanceState == null) {
            // The arguments PostDetailFragment.newInstance writes. The fragment is made through the
            // factory by class name (as on restore), so this host compiles without its classes.
            Intent intent = getIntent();
            Bundle args = new Bundle();
            args.putString("post_id", intent.getStringExtra(EXTRA_POST_ID));
            args.putString("user_id", intent.getStringExtra(EXTRA_USER_ID));
            args.putString("name", intent.getStringExtra(EXTRA_NAME));
            Fragment fragment = getSupportFragmentManager().getFragmentFactory()
                    .instantiate(getClassLoader(), DETAIL_FRAGMENT);
            fragment.setArguments(args);
            // replace removes whatever rl_container already holds. The tag lets the fragment be
            // found later with findFragmentByTag.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.rl_container, fragment, "PostDetailFragment").commit();
        }
    }
}
