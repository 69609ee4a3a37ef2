/*
 * Renders a paged list of connection users, each row showing an avatar, a level tag with a
 * matching background, a name, a total money value and a join date. The avatar and the
 * ll_item_to_detail area are registered as child click views, so the host's child-click listener
 * receives taps on them. The context given to the constructor is kept and used for image loading
 * and strings.
 */
package com.calvevik.date.main.me.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calvevik.base.click.DateFormatUtils;
import com.calvevik.common.glide.ImageLoader;
import com.calvevik.date.R;
import com.calvevik.date.main.bean.MyConnectionListBean;

/**
 * 我的牵线人
 */
public class MyConnectionListAdapter extends BaseQuickAdapter<MyConnectionListBean.ListBean, BaseViewHolder> implements LoadMoreModule {

    /**
     * Used instead of getContext() for image loading and strings, and held for as long as the
     * adapter lives.
     */
    private Context context;

    public MyConnectionListAdapter(Context context) {
        super(R.layout.item_connection_user);
        this.context = context;
        // Registering both ids lets the host tell an avatar tap from a detail-area tap by view id.
        addChildClickViewIds(R.id.iv_item_connection_head);
        addChildClickViewIds(R.id.ll_item_to_detail);
    }

    @Override
    protected void convert(BaseViewHolder holder, MyConnectionListBean.ListBean model) {
        ImageLoader.loadImage(context, model.getAvatar(), (ImageView) holder.getView(R.id.iv_item_connection_head), R.drawable.icon_user_default_avatar);
        // Levels 0 to 3 map to the normal, host, agent and president labels and shapes. Any other
        // level sets nothing, so a recycled row keeps the tag it had before.
        if (model.getLink_level() == 0) {
            holder.setText(R.id.tv_item_connection_level, context.getString(R.string.connection_user_normal));
            holder.getView(R.id.tv_item_connection_level).setBackgroundResource(R.drawable.connection_normal_shape);
        } else if (model.getLink_level() == 1) {
            holder.setText(R.id.tv_item_connection_level, context.getString(R.string.connection_user_host));
            holder.getView(R.id.tv_item_connection_level).setBackgroundResource(R.drawable.connection_host_shape);
        } else if (model.getLink_level() == 2) {
            holder.setText(R.id.tv_item_connection_level, context.getString(R.string.connection_user_agent));
            holder.getView(R.id.tv_item_connection_level).setBackgroundResource(R.drawable.connection_agent_shape);
        } else if (model.getLink_level() == 3) {
            holder.setText(R.id.tv_item_connection_level, context.getString(R.string.connection_user_president));
            holder.getView(R.id.tv_item_connection_level).setBackgroundResource(R.drawable.connection_president_shape);
        }
        // ctime must be a decimal long string, or parseLong throws. Only the text before the first
        // space is kept, so "d t" becomes "d"; a result with no space makes indexOf return -1, and
        // substring then throws.
        String time = DateFormatUtils.formatDateTime(Long.parseLong(model.getCtime()));
        String date = time.substring(0, time.indexOf(" "));
        // Concatenating with "" turns any value into text; a null name is shown as null.
        holder.setText(R.id.tv_item_connection_name, "" + model.getName())
                .setText(R.id.tv_item_connection_money, "" + model.getTotal_money())
                .setText(R.id.tv_item_connection_time, date + context.getString(R.string.join_time));
    }
}
