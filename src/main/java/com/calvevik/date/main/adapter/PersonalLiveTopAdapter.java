/*
 * Binds one live-room card per LiveRoomListBean.ListBean into item_personal_live, for a
 * BaseQuickAdapter list with load-more support. Each convert call fills the card in a fixed order:
 * a topic tag on a gradient background, the anchor level badge, a rounded cover image loaded
 * through Glide, status badges chosen by room type and status_room, then name, location and viewer
 * count. When listType is 1 it ends with a rank or PK icon. Most checks set visibility in both
 * branches, because a recycled holder keeps whatever an earlier item left shown.
 */
package com.calvevik.date.main.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calvevik.common.glide.RoundedCornersTransform;
import com.calvevik.date.R;
import com.calvevik.date.main.bean.LiveRoomListBean;
import com.calvevik.date.utils.LevelBadgeHelper;
import com.calvevik.date.view.LiveStatusView;

public class PersonalLiveTopAdapter extends BaseQuickAdapter<LiveRoomListBean.ListBean, BaseViewHolder> implements LoadMoreModule {

    /**
     * Re-read from the item view on every convert, so it holds nothing until the first bind.
     */
    private Context context;
    /**
     * Only the value 1 is checked; any other value skips the rank/PK icon block at the end of
     * convert.
     */
    private int listType;
    /**
     * Applied to the viewer-count view; while it is null, TextView.setTypeface leaves the view on
     * its default typeface.
     */
    private Typeface typeface;
    /**
     * Replaced by a new drawable on each bind that has a topic, so each label holds its own
     * instance and a later bind cannot recolour an earlier row.
     */
    GradientDrawable topicBackground;

    /**
     * Passes layout id 0 to the base class; the listType constructor is the one that supplies the
     * real item layout.
     */
    protected PersonalLiveTopAdapter() {
        super(0);
    }

    /**
     * One card per room from item_personal_live; listType 1 shows the rank and PK badges.
     */
    public PersonalLiveTopAdapter(int listType) {
        super(R.layout.item_personal_live);
        this.listType = listType;
    }

    @Override
    protected void convert(BaseViewHolder helper, LiveRoomListBean.ListBean item) {

        TextView tv_item_personal_live_num = helper.getView(R.id.tv_item_personal_live_num);
        tv_item_personal_live_num.setTypeface(typeface);
        /**
         * 设置对应的话题数据
         * */
        TextView tv_item_personal_live_lable = helper.getView(R.id.tv_item_personal_live_lable);
        // A null topic_info hides the tag. Color.parseColor throws IllegalArgumentException if
        // color_start or color_end is not a colour string it accepts.
        if (item.getTopic_info() != null) {
            tv_item_personal_live_lable.setVisibility(View.VISIBLE);
            // 第一步 数据处理
            int[] colors = {Color.parseColor(item.getTopic_info().getColor_start()), Color.parseColor(item.getTopic_info().getColor_end())};//分别为开始颜色，结束颜色
            // LEFT_RIGHT puts the start colour on the left edge. The radii array below is read as
            // x/y pairs for top-left, top-right, bottom-right and bottom-left.
            topicBackground = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
            // 第二步 设置颜色渐变的类型
            topicBackground.setGradientType(GradientDrawable.LINEAR_GRADIENT);
            // 第三步 设置四个圆角的半径，左上和右下为圆角，右上和左下为直角
            topicBackground.setCornerRadii(new float[]{23, 23, 0, 0, 23, 23, 0, 0});
            tv_item_personal_live_lable.setText(item.getTopic_info().getTopic());
            // 第四步 设置背景
            tv_item_personal_live_lable.setBackground(topicBackground);
        } else {
            tv_item_personal_live_lable.setVisibility(View.GONE);
        }
        RelativeLayout rlLevel = helper.getView(R.id.rl_me_user_level);
        TextView tvLevel = helper.getView(R.id.tv_me_user_level);
        // A null or empty live_level hides the badge. Otherwise the value goes through
        // Integer.parseInt, which throws NumberFormatException on non-numeric text.
        if (!TextUtils.isEmpty(item.getLive_level()))
            LevelBadgeHelper.setAnchorLevelBadge(rlLevel, tvLevel, Integer.parseInt(item.getLive_level()));
        else {
            rlLevel.setVisibility(View.GONE);
        }
        context = helper.itemView.getContext();
        RoundedCornersTransform mRoundTransform = new RoundedCornersTransform(context, 6);
        // Decodes at a square of sw_dp_110 per side. CenterCrop runs before the rounded-corner
        // transform, so the corners are cut on the final cropped square.
        RequestOptions mRequestOptionsf = new RequestOptions()
                .error(R.drawable.icon_dynamic_placeholder)
                .placeholder(R.drawable.icon_dynamic_placeholder)
                .override(context.getResources().getDimensionPixelSize(R.dimen.sw_dp_110), context.getResources().getDimensionPixelSize(R.dimen.sw_dp_110))
                .transform(new CenterCrop(), mRoundTransform);     //圆角裁剪
        Glide.with(context).load(item.getAvatar())
                .centerCrop()
                .dontAnimate()
                .apply(mRequestOptionsf).into((ImageView) helper.getView(R.id.iv_item_personal_live_pic));
        // Type 4 shows the private icon and hides the viewer count and same-city tag; the resting
        // label appears only when status_room is 0. This branch does not touch the LiveStatusView.
        if (item.getType() == 4) {
            helper.setGone(R.id.iv_item_personal_live_private, false);
            helper.setGone(R.id.ll_living_people_num, true);
            helper.setGone(R.id.tv_item_personal_live_same_city, true);
            if (item.getStatus_room() == 0) {
                helper.setGone(R.id.tv_anchor_resting, false);
            } else {
                helper.setGone(R.id.tv_anchor_resting, true);
            }
        } else {
            ((LiveStatusView) helper.getView(R.id.tv_item_personal_living_status)).setPlaying(2);
            // Other types hide the private icon, and the same-city tag follows is_same_city.
            helper.setGone(R.id.iv_item_personal_live_private, true);
            if (item.isIs_same_city()) {
                helper.setGone(R.id.tv_item_personal_live_same_city, false);
            } else {
                helper.setGone(R.id.tv_item_personal_live_same_city, true);
            }
            // status_room 0 hides the viewer count, shows the resting label and switches the
            // status view from 2 to 1. Any other value shows the count and keeps 2.
            if (item.getStatus_room() == 0) {
                helper.setGone(R.id.ll_living_people_num, true);
                helper.setGone(R.id.tv_anchor_resting, false);
                ((LiveStatusView) helper.getView(R.id.tv_item_personal_living_status)).setPlaying(1);
            } else {
                helper.setGone(R.id.ll_living_people_num, false);
                helper.setGone(R.id.tv_anchor_resting, true);
                ((LiveStatusView) helper.getView(R.id.tv_item_personal_living_status)).setPlaying(2);
            }
        }
        tv_item_personal_live_num.setTypeface(typeface);
        // An empty title falls back to user_name; appending "" turns a null name into the text
        // "null".
        if (TextUtils.isEmpty(item.getTitle())) {
            helper.setText(R.id.tv_item_personal_live_name, item.getUser_name() + "");
        } else {
            helper.setText(R.id.tv_item_personal_live_name, item.getTitle() + "");
        }
        // An empty address clears the text but leaves the location view visible.
        if (!TextUtils.isEmpty(item.getAddress())) {
            helper.setText(R.id.tv_item_personal_live_location, item.getAddress().replace("", "") + "");
        } else {
            helper.setText(R.id.tv_item_personal_live_location, "");
        }
        helper.setText(R.id.tv_item_personal_live_num, item.getUser_num() + "");
        // Rank takes precedence over PK. top_num "1", "2" and "3" pick the three rank drawables,
        // and any other non-empty value hides the icon. An empty top_num falls through to the PK
        // check, which shows the PK drawable only when pk_id is non-zero.
        if (listType == 1) {
            if (!TextUtils.isEmpty(item.getTop_num())) {
                helper.setGone(R.id.iv_item_personal_live_hour_list, false);
                if (TextUtils.equals(item.getTop_num(), "1")) {
                    helper.setImageResource(R.id.iv_item_personal_live_hour_list, R.drawable.img_live_top_one);
                } else if (TextUtils.equals(item.getTop_num(), "2")) {
                    helper.setImageResource(R.id.iv_item_personal_live_hour_list, R.drawable.img_live_top_two);
                } else if (TextUtils.equals(item.getTop_num(), "3")) {
                    helper.setImageResource(R.id.iv_item_personal_live_hour_list, R.drawable.img_live_top_three);
                } else {
                    helper.setGone(R.id.iv_item_personal_live_hour_list, true);
                }
            } else {
                helper.setGone(R.id.iv_item_personal_live_hour_list, true);
                if (item.getPk_id() == 0) {
                    helper.setGone(R.id.iv_item_personal_live_hour_list, true);
                } else {
                    helper.setGone(R.id.iv_item_personal_live_hour_list, false);
                    helper.setImageResource(R.id.iv_item_personal_live_hour_list, R.drawable.personal_live_pking);
                }
            }
        }
    }

}
