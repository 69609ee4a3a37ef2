/*
 * Notified when the topic list should refresh, or when a topic is clicked, along with its
 * position.
 */
package com.calvevik.date.main.dynamic.b;

import com.calvevik.date.main.dynamic.bean.TopicInfo;

public interface TopicListener {
    void onTopicRefresh();

    void onTopicClick(TopicInfo topic, int position);
}
