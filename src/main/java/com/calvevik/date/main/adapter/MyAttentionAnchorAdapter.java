/*
 * Binds the rows of a load-more list of followed anchors and picks one of three looks from two
 * fields. A positive last_live_time with status 1 is styled as live, a positive time with any
 * other status shows how long ago the anchor last went live, and a zero or negative time shows the
 * not-yet-live text. Each branch sets the status text, its color, the avatar ring and the
 * blind-date badge itself, since recycled rows would otherwise keep the previous item's look.
 */
package com.calvevik.date.main.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calvevik.common.glide.ImageLoader;
import com.calvevik.date.R;
import com.calvevik.date.main.bean.MyAttentionAnchorResultBean;
import com.calvevik.date.utils.TimeAgoFormatter;
import com.calvevik.date.view.LiveStatusView;

import java.util.Date;

public class MyAttentionAnchorAdapter extends BaseQuickAdapter<MyAttentionAnchorResultBean.ListBean, BaseViewHolder> implements LoadMoreModule {
    private Context context;
    /**
     * Reassigned at the start of every convert call, so these only ever point at views of the row
     * currently being bound.
     */
    private TextView timeStatusView;
    private RelativeLayout avatarLayout;
    private RelativeLayout blindDateLayout;

    public MyAttentionAnchorAdapter(Context context) {
        super(R.layout.item_my_attention_anchor);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, MyAttentionAnchorResultBean.ListBean listBean) {
        timeStatusView = baseViewHolder.getView(R.id.tv_time_status);
        avatarLayout = baseViewHolder.getView(R.id.rl_anchor_avatar);
        blindDateLayout = baseViewHolder.getView(R.id.rl_blind_date_view);
        ImageLoader.a(context, listBean.getAvatar(), (ImageView) baseViewHolder.getView(R.id.iv_anchor_avatar), R.drawable.icon_user_default_avatar);
        baseViewHolder.setText(R.id.tv_anchor_name,listBean.getUser_name());
        baseViewHolder.setText(R.id.tv_time_status,listBean.getStatus()+"");
        // Time is checked before status, so status 1 with a time of 0 still takes the not-yet-live
        // branch.
        if (listBean.getLast_live_time() > 0) {
            // Only status 1 counts as live: it gets the ring background, the visible blind-date
            // badge and setPlaying(2).
            if (listBean.getStatus() == 1) {
                timeStatusView.setText(context.getResources().getString(R.string.living));
                timeStatusView.setTextColor(context.getResources().getColor(R.color.color_FA446F));
                avatarLayout.setBackground(context.getResources().getDrawable(R.drawable.shape_ff358c_round_1));
                blindDateLayout.setVisibility(View.VISIBLE);
                LiveStatusView liveView = baseViewHolder.getView(R.id.tv_item_living_status);
                liveView.setPlaying(2);
            } else {
                // The Date constructor treats last_live_time as milliseconds since the epoch; the
                // formatted age is followed by the start_live text.
                Date date = new Date(listBean.getLast_live_time());
                timeStatusView.setText(TimeAgoFormatter.formatTimeAgo(date) + context.getResources().getString(R.string.start_live));
                timeStatusView.setTextColor(context.getResources().getColor(R.color.color_999999));

                avatarLayout.setBackground(null);
                blindDateLayout.setVisibility(View.GONE);
                LiveStatusView liveView = baseViewHolder.getView(R.id.tv_item_living_status);
                liveView.setPlaying(1);
            }
        } else {
            timeStatusView.setText(context.getResources().getString(R.string.un_start_live));
            timeStatusView.setTextColor(context.getResources().getColor(R.color.color_999999));
            avatarLayout.setBackground(null);
            blindDateLayout.setVisibility(View.GONE);
        }
    }
}
