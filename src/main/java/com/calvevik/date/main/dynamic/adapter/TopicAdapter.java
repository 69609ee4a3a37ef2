/*
 * Lists topics with a title, an optional type label, optional tips and a post count, and supports
 * full replacement through setTopics and paged appending through appendTopics. Each row's item
 * view is tagged with its position during binding. onClick reads that tag and passes the matching
 * TopicInfo to the registered OnTopicItemClickListener.
 */
package com.calvevik.date.main.dynamic.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calvevik.common.glide.ImageLoader;
import com.calvevik.date.R;
import com.calvevik.date.main.dynamic.bean.TopicInfo;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.List;

public class TopicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    private List<TopicInfo> topics = new ArrayList<>();

    private Context context;
    private OnTopicItemClickListener listener;

    public TopicAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_dynamic_topic_new, parent, false);
        return new TopicItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((TopicItemViewHolder) holder, position);
    }

    private void bindViewHolder(TopicItemViewHolder holder, int position) {
        TopicInfo topic = topics.get(position);

        // The position tag is how onClick finds the topic for a tapped row.
        holder.itemView.setTag(position);
        holder.titleView.setText(context.getString(R.string.dynamic_topic_prefix, topic.getTopic()));
        // Hidden when empty, and shown again explicitly otherwise, because holders are recycled
        // between topics.
        if (!TextUtils.isEmpty(topic.getType_name())) {
            holder.typeView.setText(topic.getType_name());
            holder.typeView.setVisibility(View.VISIBLE);
        } else {
            holder.typeView.setVisibility(View.GONE);
        }
        // Tips are read from the field directly rather than through a getter.
        if (!TextUtils.isEmpty(topic.tips)) {
            holder.tipsView.setVisibility(View.VISIBLE);
            holder.tipsView.setText(topic.tips);
        } else {
            holder.tipsView.setVisibility(View.GONE);
        }
        holder.countView.setText(context.getString(R.string.topic_dynamic_count, topic.getPost_count()));
        ImageLoader.load(context, topic.getIcon(), holder.iconView, 5.0F);
    }

    @Override
    public int getItemCount() {
        return topics.size();
    }

    /**
     * Null is ignored, but an empty list clears every row, unlike appendTopics, which ignores
     * empty input.
     */
    public void setTopics(List<TopicInfo> topicList) {
        if (topicList == null) {
            return;
        }
        topics.clear();
        topics.addAll(topicList);
        notifyDataSetChanged();
    }

    public void appendTopics(List<TopicInfo> topicList) {
        if (topicList == null || topicList.size() == 0) {
            return;
        }
        // Only the new range is announced, so existing rows are not rebound; for example, 20
        // existing topics plus 10 new ones notify an insertion at 20 of 10 items.
        int startIndex = topics.size();
        topics.addAll(topicList);
        notifyItemRangeInserted(startIndex, topicList.size());
    }

    private class TopicItemViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView;
        private TextView typeView;
        private TextView tipsView;
        private TextView countView;
        private ImageView iconView;

        TopicItemViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_topic);
            typeView = itemView.findViewById(R.id.tv_topic_type);
            tipsView = itemView.findViewById(R.id.tv_topic_activity_tips);
            countView = itemView.findViewById(R.id.tv_topic_count);
            iconView = itemView.findViewById(R.id.iv_topic_icon);
            itemView.setOnClickListener(TopicAdapter.this);
        }
    }

    @Override
    public void onClick(View v) {
        // Only clicks on a view whose id is root are forwarded; every click is still tracked for
        // analytics.
        switch (v.getId()) {
            case R.id.root:
                TopicInfo info = topics.get((Integer) v.getTag());
                notifyItemClick(info);
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    private void notifyItemClick(TopicInfo info) {
        // Clicks are dropped when no listener is set.
        if (listener == null) return;
        listener.onItemClick(info);
    }

    public void setOnTopicItemClickListener(OnTopicItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnTopicItemClickListener {

        void onItemClick(TopicInfo info);

    }
}
