/*
 * Hosts a TopicDynamicFragment for the topic passed in the "extra_name_topic_info" extra. It is
 * launched with clear-top and single-top, so an existing instance receives onNewIntent, adopts the
 * new intent and replaces its fragment for the new topic. The topic is also kept in saved state
 * under "topic_info".
 */
package com.calvevik.date.main.dynamic.publish;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.calvevik.date.R;
import com.calvevik.date.base.BaseLazyActivity;
import com.calvevik.date.main.dynamic.bean.TopicInfo;

public class TopicDynamicListActivity extends BaseLazyActivity {

    private TopicInfo topicInfo;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_topic_dynamic_list;
    }

    public static void start(Context context, TopicInfo topicInfo) {
        Intent intent = new Intent(context, TopicDynamicListActivity.class);
        intent.putExtra("extra_name_topic_info", topicInfo);
        // Clears activities above an existing instance and reuses that instance instead of
        // creating a second one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            topicInfo = (TopicInfo) savedInstanceState.getSerializable("topic_info");
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent is needed so that onConnected reads the new extra rather than the original
        // launch intent.
        setIntent(intent);
        initViews();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("topic_info", topicInfo);
    }

    @Override
    protected void initViews() {
        // Runs before the transaction so the fragment gets the topic from the current intent. When
        // an intent exists, its extra overwrites any restored value, even with null.
        onConnected();
        getSupportFragmentManager().beginTransaction().replace(R.id.rl_container, TopicDynamicFragment.newInstance(topicInfo), "TopicDynamicFragment").commit();
    }

    private void onConnected() {
        Intent intent = getIntent();
        if (intent != null) {
            topicInfo = (TopicInfo) intent.getSerializableExtra("extra_name_topic_info");
        }
    }
}
