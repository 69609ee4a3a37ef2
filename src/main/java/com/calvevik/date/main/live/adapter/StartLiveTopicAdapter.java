/*
 * Binds voice-live topic chips, showing each theme's text and switching its colors by selection
 * state. Selected chips get black_pale text on all_white_fifteen_shape, and unselected chips get
 * white text on all_black_thirty_twelve_shape.
 */
package com.calvevik.date.main.live.adapter;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calvevik.date.R;
import com.calvevik.date.main.live.bean.StartLiveTopicBean;

public class StartLiveTopicAdapter extends BaseQuickAdapter<StartLiveTopicBean.ListBean, BaseViewHolder> {

    private Context context;

    public StartLiveTopicAdapter(Context context) {
        super(R.layout.item_start_live_voice_topic);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, StartLiveTopicBean.ListBean item) {
        helper.setText(R.id.tv_start_live_voice_topic_item, item.getTheme());
        // Both branches set both the text color and the background, so a recycled chip never keeps
        // the other state's look.
        if (item.isSelect()) {
            helper.setTextColor(R.id.tv_start_live_voice_topic_item, ContextCompat.getColor(context, R.color.black_pale));
            helper.setBackgroundResource(R.id.tv_start_live_voice_topic_item, R.drawable.all_white_fifteen_shape);
        } else {
            helper.setTextColor(R.id.tv_start_live_voice_topic_item, ContextCompat.getColor(context, R.color.white));
            helper.setBackgroundResource(R.id.tv_start_live_voice_topic_item, R.drawable.all_black_thirty_twelve_shape);
        }
    }
}
