/*
 * Shows up to five topic entries and, when more than five topics are set, a sixth "all topics"
 * entry that displays the total count passed to setTopics. Each row's container carries its
 * position as a tag. onClick uses that tag to tell the all-topics entry apart, calling
 * onTopicRefresh for it and onTopicClick with the topic and its position for any other row. A
 * topic row shows its tip text when it has one and its post count otherwise, never both.
 */
package com.calvevik.date.main.dynamic.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calvevik.common.glide.ImageLoader;
import com.calvevik.date.R;
import com.calvevik.date.main.dynamic.b.TopicListener;
import com.calvevik.date.main.dynamic.bean.TopicInfo;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.List;

public class TopTopicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    private Context context;
    /**
     * Total shown on the all-topics entry; set together with the topic list and not derived from
     * it.
     */
    private int topicCount;
    private TopicListener listener;

    private List<TopicInfo> topics = new ArrayList<>();

    public TopTopicAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_top_topic_new, parent, false);
        return new TopTopicViewHolder(view, this);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((TopTopicViewHolder) holder, position);
    }

    private void bindViewHolder(TopTopicViewHolder holder, int position) {
        // The tag lets onClick map the clicked container back to a position.
        holder.container.setTag(position);
        // Index 5 is the all-topics entry only when getItemViewType returns 0, which happens only
        // when more than five topics are loaded. For example, with 8 topics rows 0 to 4 show
        // topics and row 5 shows all topics with topicCount.
        if (getItemViewType(position) == 0 && position == 5) {
            holder.tipView.setVisibility(View.GONE);
            holder.countView.setVisibility(View.VISIBLE);
            holder.titleView.setText(context.getString(R.string.topic_dynamic_title, context.getString(R.string.dynamic_all_topic)));
            holder.countView.setText(context.getString(R.string.topic_dynamic_count, topicCount));
            holder.icon.setImageResource(R.drawable.all_topic_icon);
        } else {
            TopicInfo info = topics.get(position);
            holder.titleView.setText(context.getString(R.string.topic_dynamic_title, info.getTopic()));
            // Both visibilities are set in each branch because recycled holders keep whatever
            // state the previous row left.
            if (!TextUtils.isEmpty(info.getTips())) {
                holder.countView.setVisibility(View.GONE);
                holder.tipView.setVisibility(View.VISIBLE);
                holder.tipView.setText(info.getTips());
            } else {
                holder.countView.setVisibility(View.VISIBLE);
                holder.tipView.setVisibility(View.GONE);
                holder.countView.setText(context.getString(R.string.topic_dynamic_count, info.getPost_count()));
            }
            ImageLoader.load(context, info.getIcon(), holder.icon, 5.0F);
        }
    }

    // At most 5 topics are shown, followed by an "all topics" entry
    @Override
    public int getItemCount() {
        // With 3 topics there are 3 rows; with 7 topics there are 6, the last being the all-topics
        // entry.
        if (topics.size() > 5) {
            return 6;
        }
        return topics.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 marks only the all-topics slot; every topic row is type 1.
        if (topics.size() > 5 && position == 5) {
            return 0;
        }
        return 1;
    }

    private static class TopTopicViewHolder extends RecyclerView.ViewHolder {

        private ImageView icon;
        private TextView titleView;
        private TextView countView;
        private TextView tipView;
        private FrameLayout container;

        TopTopicViewHolder(View itemView, View.OnClickListener listener) {
            super(itemView);
            container = itemView.findViewById(R.id.fl_item_top_topic);
            icon = itemView.findViewById(R.id.iv_item_top_topic_icon);
            titleView = itemView.findViewById(R.id.tv_item_top_topic_title);
            countView = itemView.findViewById(R.id.tv_item_top_topic_count);
            tipView = itemView.findViewById(R.id.tv_item_top_topic_tip);
            container.setOnClickListener(listener);
        }

    }

    @Override
    public void onClick(View v) {
        // Without a listener a click is only tracked for analytics.
        if (listener == null) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        // The tag is the position stored in bindViewHolder, so it matches the row as last bound.
        int position = (int) v.getTag();
        if (getItemViewType(position) == 0 && position == 5) {
            listener.onTopicRefresh();
        } else {
            listener.onTopicClick(topics.get(position), position);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public void setTopics(List<TopicInfo> topicList, int count) {
        // A null or empty list is ignored and the previous topics and count stay; otherwise the
        // elements are copied into topics.
        if ((topicList == null || topicList.size() == 0)) return;
        topicCount = count;
        topics.clear();
        topics.addAll(topicList);
        notifyDataSetChanged();
    }

    public void setOnTopicClickListener(TopicListener listener) {
        this.listener = listener;
    }
}
