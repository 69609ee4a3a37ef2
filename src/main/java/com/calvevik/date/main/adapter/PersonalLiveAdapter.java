/*
 * Binds personal live room cards: a topic tag on a gradient, an anchor level badge, a rounded
 * avatar loaded by Glide, and badges driven by room type and room status. It also sets the
 * location, name and viewer count, plus an hour-rank or PK badge when listType is 1. Rows are
 * drawn from the layout, context, font and listType given to the public constructor. The protected
 * constructor passes layout 0 and sets none of these.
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

public class PersonalLiveAdapter extends BaseQuickAdapter<LiveRoomListBean.ListBean, BaseViewHolder> implements LoadMoreModule {

    private Typeface typeface;
    private Context context;
    private int listType;
    /**
     * Replaced with a new drawable on each bind that has topic_info, so no two cards share one
     * background instance.
     */
    GradientDrawable gradientDrawable;

    @Override
    protected void convert(BaseViewHolder helper, LiveRoomListBean.ListBean item) {
        TextView tvNum = helper.getView(R.id.tv_item_personal_live_num);
        TextView tvAnchorResting = helper.getView(R.id.tv_anchor_resting);
        RelativeLayout liveLevelLayout = helper.getView(R.id.rl_me_user_level);
        TextView liveLeveTv = helper.getView(R.id.tv_me_user_level);
        // Both number-style views use the one font loaded in the constructor.
        tvNum.setTypeface(typeface);
        tvAnchorResting.setTypeface(typeface);

        TextView tagText = (TextView) helper.getView(R.id.tv_item_personal_live_lable);

        // Color.parseColor throws IllegalArgumentException if either topic color string is not a
        // valid color. When topic_info is null, the tag is hidden.
        if (item.getTopic_info() != null) {
            tagText.setVisibility(View.VISIBLE);
            int[] gradientColor = new int[]{
                    Color.parseColor(item.getTopic_info().getColor_start()),
                    Color.parseColor(item.getTopic_info().getColor_end())};
            gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                    gradientColor);
            gradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
            // The radii are x,y pairs for top-left, top-right, bottom-right and bottom-left. The
            // tag is rounded by 23 pixels at top-left and bottom-right and square at the other two
            // corners.
            gradientDrawable.setCornerRadii(new float[]{23f, 23f, 0, 0, 23f, 23f, 0, 0});
            tagText.setText(item.getTopic_info().getTopic());
            tagText.setBackground(gradientDrawable);
        } else {
            tagText.setVisibility(View.GONE);
        }

        // live_level must be an integer string, because Integer.parseInt throws
        // NumberFormatException otherwise. A null or empty level hides the badge layout.
        if (!TextUtils.isEmpty(item.getLive_level())) {
            LevelBadgeHelper.setAnchorLevelBadge(liveLevelLayout, liveLeveTv, Integer.parseInt(item.getLive_level()));
        } else {
            liveLevelLayout.setVisibility(View.GONE);
        }

        // The same drawable serves as placeholder and error image. The override decodes the image
        // at a sw_dp_110 square in pixels.
        RequestOptions requestOptions = new RequestOptions()
                .error(R.drawable.icon_dynamic_placeholder)
                .placeholder(R.drawable.icon_dynamic_placeholder)
                .override(context.getResources().getDimensionPixelSize(R.dimen.sw_dp_110),
                        context.getResources().getDimensionPixelSize(R.dimen.sw_dp_110));
        // transform replaces any earlier transformation on these options. CenterCrop runs first,
        // so the rounded corners are cut on the final cropped square.
        requestOptions = requestOptions.transform(new CenterCrop(), new RoundedCornersTransform(context, 6));
        // dontAnimate swaps the image in without a cross-fade, so a recycled card does not fade
        // from the previous room's avatar.
        Glide.with(context)
                .load(item.getAvatar())
                .centerCrop()
                .dontAnimate()
                .apply(requestOptions)
                .into((ImageView) helper.getView(R.id.iv_item_personal_live_pic));
        // Sets the private icon, viewer count, resting label and live status view from type and
        // status_room. Type 4 is the only case that shows the private icon.
        if (item.getType() == 4) {
            helper.setGone(R.id.iv_item_personal_live_private, false);
            helper.setGone(R.id.ll_living_people_num, true);
            helper.setGone(R.id.tv_item_personal_live_same_city, true);
        } else {
            helper.setGone(R.id.iv_item_personal_live_private, true);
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

        // This second pass sets the same views again, and its result is what the card shows. With
        // type 4, the resting label follows status_room and same-city follows is_same_city. With
        // any other type, same-city is always shown and a status_room of 0 hides the viewer count,
        // shows resting and sets status 1.
        if (item.getType() == 4) {
            helper.setGone(R.id.iv_item_personal_live_private, false);
            helper.setGone(R.id.ll_living_people_num, true);
            if (item.getStatus_room() == 0) {
                helper.setGone(R.id.tv_anchor_resting, false);
            } else {
                helper.setGone(R.id.tv_anchor_resting, true);
            }
            if (item.isIs_same_city()) {
                helper.setGone(R.id.tv_item_personal_live_same_city, false);
            } else {
                helper.setGone(R.id.tv_item_personal_live_same_city, true);
            }
        } else {
            helper.setGone(R.id.iv_item_personal_live_private, true);
            if (item.getStatus_room() == 0) {
                helper.setGone(R.id.ll_living_people_num, true);
                helper.setGone(R.id.tv_anchor_resting, false);
                ((LiveStatusView) helper.getView(R.id.tv_item_personal_living_status)).setPlaying(1);
            } else {
                helper.setGone(R.id.ll_living_people_num, false);
                helper.setGone(R.id.tv_anchor_resting, true);
                ((LiveStatusView) helper.getView(R.id.tv_item_personal_living_status)).setPlaying(2);
            }
            helper.setGone(R.id.tv_item_personal_live_same_city, false);
        }

        // A null or empty address clears the location text.
        if (!TextUtils.isEmpty(item.getAddress())) {
            helper.setText(R.id.tv_item_personal_live_location,
                    "" + item.getAddress().replace("", ""));
        } else {
            helper.setText(R.id.tv_item_personal_live_location, "");
        }

        helper.setText(R.id.tv_item_personal_live_name,
                item.getUser_name());
        // Appending "" makes the number a CharSequence, so it is shown as text and not taken as a
        // resource id.
        helper.setText(R.id.tv_item_personal_live_num,
                item.getUser_num() + "");

        // Only listType 1 touches the rank badge. A top_num of "1", "2" or "3" picks the matching
        // medal, and any other non-empty value hides it. An empty top_num falls back to the PK
        // badge when pk_id is non-zero, for example top_num "" with pk_id 57 shows the PK image.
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

    /**
     * Passes layout id 0 and sets no context, font or listType.
     */
    protected PersonalLiveAdapter() {
        super(0);
    }

    /**
     * One card per room from item_personal_live; listType 1 shows the hour-rank and PK badges.
     */
    public PersonalLiveAdapter(Context context, int listType) {
        super(R.layout.item_personal_live);
        this.context = context;
        this.listType = listType;
        // Loads the same asset font as PKLiveAdapter, once per adapter instance.
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Oswald_DemiBold.ttf");
    }
}
