/*
 * Hosts PublishFragment and passes it the optional TopicInfo that start() places in the
 * "key_topic_info" extra.
 */
package com.calvevik.date.main.dynamic.publish;

import android.content.Context;
import android.content.Intent;

import com.calvevik.date.R;
import com.calvevik.date.base.BaseLazyActivity;
import com.calvevik.date.main.dynamic.bean.TopicInfo;

public class PublishActivity extends BaseLazyActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_publish;
    }

    public static void start(Context context, TopicInfo topicInfo) {
        Intent intent = new Intent(context, PublishActivity.class);
        intent.putExtra("key_topic_info", topicInfo);
        context.startActivity(intent);
    }

    @Override
    protected void initViews() {
        // A missing intent or extra gives a null topic, which is passed to the fragment as is. The
        // fragment goes in under the tag "PublishFragment" and replaces any fragment already in
        // the container.
        TopicInfo topicInfo = (getIntent() == null) ? null : (TopicInfo) getIntent().getSerializableExtra("key_topic_info");
        getSupportFragmentManager().beginTransaction().replace(R.id.act_publish_container, PublishFragment.newInstance(topicInfo), "PublishFragment").commit();
    }
}
