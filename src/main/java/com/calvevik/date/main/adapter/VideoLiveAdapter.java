/*
 * Binds a live-room list with two row kinds: view type 0 is a single room card and view type 2 is
 * a card holding a horizontal strip of followed anchors. Type 0 rows can carry a rocking
 * red-packet ObjectAnimator stored as a view tag. bindLiveItem creates that animator,
 * startRedPacketAnimation restarts it when the row is attached, and stopRedPacketAnimation cancels
 * it when the row is detached. Each bound type 0 holder is also recorded so expandAll and
 * collapseAll can push one live-status flag to all of them. Taps on the anchor strip or on the
 * type 2 card post a MsgEvent of type 79 on the default EventBus.
 */
package com.calvevik.date.main.adapter;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.CycleInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calvevik.base.click.AppUtils;
import com.calvevik.common.glide.RoundedCornersTransform;
import com.calvevik.date.R;
import com.calvevik.date.eventbus.MsgEvent;
import com.calvevik.date.main.bean.LiveRoomListBean;
import com.calvevik.date.main.fragment.viewholder.LiveListViewHolder;
import com.calvevik.date.main.fragment.viewholder.LiveStatusAware;
import com.calvevik.date.utils.LevelBadgeHelper;
import com.calvevik.date.view.LiveStatusView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import q.rorbin.badgeview.QBadgeView;

public class VideoLiveAdapter extends BaseMultiItemQuickAdapter<LiveRoomListBean.ListBean, LiveListViewHolder> implements LoadMoreModule {
    /**
     * Only the value 1 is checked, in bindLiveItem, and it enables the rank and PK icon logic on
     * type 0 rows.
     */
    private int type;
    private Context context;
    /**
     * Holds the drawable from the latest type 0 bind that had topic info; each such bind builds a
     * new instance, so rows do not share one.
     */
    GradientDrawable topicDrawable;
    /**
     * Type 0 holders that have been bound at least once; the contains check in bindLiveItem keeps
     * each holder in the list only once.
     */
    private List<LiveStatusAware> livingHolders;
    /**
     * Together with the next three fields, refers to the views and adapter of the most recent type
     * 2 bind; each type 2 bind overwrites them.
     */
    private AnchorLivingNowAdapter anchorAdapter;
    private RecyclerView anchorRecyclerView;
    private RelativeLayout tipLayout;
    private RelativeLayout attentionCardLayout;
    /**
     * Created once in the constructor and rebound to the latest tipLayout on each type 2 bind.
     */
    private QBadgeView badgeView;

    /**
     * startRedPacketAnimation also calls the base attach handling, so this override only has to
     * delegate.
     */
    @Override
    public void onViewAttachedToWindow(LiveListViewHolder helper) {
        startRedPacketAnimation((LiveListViewHolder) helper);
    }

    @Override
    protected void convert(LiveListViewHolder helper, LiveRoomListBean.ListBean item) {
        this.bindLiveItem((LiveListViewHolder) helper, (LiveRoomListBean.ListBean)item);
    }

    /**
     * stopRedPacketAnimation also calls the base detach handling first.
     */
    @Override
    public void onViewDetachedFromWindow(LiveListViewHolder holder) {
        stopRedPacketAnimation((LiveListViewHolder)holder);
    }

    @Override
    public void setNewInstance(List<LiveRoomListBean.ListBean> data) {
        super.setNewInstance(data);
    }

    /**
     * Loaded once in the constructor and applied to the viewer count text of every type 0 row.
     */
    private Typeface typeface;


    /**
     * Maps item type 0 to the room card layout and item type 2 to the followed-anchor card layout.
     * Typeface.createFromAsset throws a RuntimeException if the font asset is not found.
     */
    public VideoLiveAdapter(Context context, int type) {
        addItemType(0, R.layout.item_personal_live);
        addItemType(2, R.layout.layout_living_now_cardview);

        this.context = context;
        this.type = type;
        badgeView=new QBadgeView(this.context);

        AssetManager mgr = this.context.getAssets();//得到AssetManager
        livingHolders = new ArrayList<>(10);
        typeface = Typeface.createFromAsset(mgr, "fonts/Oswald_DemiBold.ttf");//根据路径得到Typeface
    }


    /**
     * Reaches every recorded holder, including holders that are off screen or now bound to another
     * position.
     */
    public void expandAll() {
        for (LiveStatusAware holder : livingHolders) {
            holder.setLiveStatus(true);
        }
    }

    public void collapseAll() {
        for (LiveStatusAware holder : livingHolders) {
            holder.setLiveStatus(false);
        }
    }

    /**
     * Cancels the red-packet animator only when it is running. Listeners are removed before cancel
     * so no end or cancel callbacks fire. The tag is left on the view, so a later attach can
     * restart the same animator.
     */
    public void stopRedPacketAnimation(LiveListViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        if (holder.getItemViewType() == 0) {
            View view = holder.getViewOrNull(R.id.tv_item_live_red_packet_iv);
            if (view != null) {
                Object object = view.getTag(R.id.live_list_red_packet_anim);
                if (object instanceof ObjectAnimator) {
                    ObjectAnimator animator = (ObjectAnimator) object;
                    if (animator.isRunning()) {
                        animator.removeAllListeners();
                        animator.cancel();
                    }
                }
            }
        }
    }

    /**
     * Rotation is reset to 0 first so a restarted animator begins from a level icon. The bean is
     * looked up by adapter position, and NO_POSITION (-1) or an out-of-range index skips the
     * restart. The animator is restarted only when the room is not resting (status_room not 0),
     * is_rp is set, and bindLiveItem left an animator in the tag.
     */
    public void startRedPacketAnimation(LiveListViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        if (holder.getItemViewType() == 0) {
            View view = holder.getViewOrNull(R.id.tv_item_live_red_packet_iv);
            if (view != null) {
                Object object = view.getTag(R.id.live_list_red_packet_anim);
                view.setRotation(0f);
                int position = holder.getAdapterPosition();
                List<LiveRoomListBean.ListBean> dataList = getData();
                if (position >= 0 && position < dataList.size()) {
                    LiveRoomListBean.ListBean bean = dataList.get(position);
                    if (bean.getStatus_room() != 0) {
                        //显示飘红
                        if (bean.is_rp && object instanceof ObjectAnimator) {
                            ObjectAnimator animator = (ObjectAnimator) object;
                            if (!animator.isRunning()) {
                                animator.start();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Fills a row according to its view type; item types other than 0 and 2 fall through the
     * switch and bind nothing.
     */
    protected void bindLiveItem(final LiveListViewHolder helper, LiveRoomListBean.ListBean item) {

        switch (helper.getItemViewType()) {
            case 2:
                anchorRecyclerView = helper.getView(R.id.rv_anchor_living_now);
                // Turns off item change animations on the inner strip, whose data is replaced on
                // every bind.
                anchorRecyclerView.setItemAnimator(null);
                tipLayout = helper.getView(R.id.rl_tip);
                attentionCardLayout = helper.getView(R.id.rl_attention_live_card);

                badgeView.setBadgeBackgroundColor(context.getResources().getColor(R.color.color_EC466F));
                badgeView.bindTarget(tipLayout);

                // Each type 2 bind creates a fresh inner adapter, and the previous one is dropped
                // when setAdapter runs below.
                anchorAdapter = new AnchorLivingNowAdapter(context);
                LinearLayoutManager manager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
                anchorRecyclerView.setLayoutManager(manager);

                // The recycler view is reused across binds, so the decoration is added only while
                // none exists; otherwise every rebind would stack another negative offset. Every
                // item after position 0 gets a left offset of minus the sw_dp_2 size, so
                // neighbouring avatars overlap by that amount.
                if (anchorRecyclerView.getItemDecorationCount() == 0) {
                    anchorRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                        @Override
                        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                            super.getItemOffsets(outRect, view, parent, state);
                            int position = parent.getChildAdapterPosition(view);
                            if (position != 0) {
                                outRect.left = -context.getResources().getDimensionPixelSize(R.dimen.sw_dp_2);
                            }
                        }
                    });
                }

                anchorRecyclerView.setAdapter(anchorAdapter);
                anchorAdapter.setNewInstance(item.getMyFollowListBean().getList());
                // is_follow values 1, 2 and 3 choose the status line; any other value leaves the
                // text that was already in the view.
                if (item.getMyFollowListBean().getIs_follow() == 1) {
                    helper.setText(R.id.tv_attention_anchor_status, context.getString(R.string.you_not_attention_anchor_recommond_to_you));
                } else if (item.getMyFollowListBean().getIs_follow() == 2) {
                    helper.setText(R.id.tv_attention_anchor_status, context.getString(R.string.anchor_living_now));
                } else if (item.getMyFollowListBean().getIs_follow() == 3) {
                    helper.setText(R.id.tv_attention_anchor_status, context.getString(R.string.you_attention_anchor_still_resting));
                }
                // The badge appears only when count exceeds 3 and is capped at "99+". For example,
                // 150 shows "99+", 42 shows "42", and 3 hides the badge.
                if (item.getMyFollowListBean().getCount() > 3) {
                    if (item.getMyFollowListBean().getCount() > 99) {
                        badgeView.setBadgeText("99+");//显示的文本
                    } else {
                        badgeView.setBadgeText("" + item.getMyFollowListBean().getCount());//显示的文本
                    }
                    badgeView.setBadgeGravity(Gravity.END | Gravity.TOP);//设置显示位置，显示在右上角
                    badgeView.setGravityOffset(2, true);
                    badgeView.setBadgePadding(8, true);
                    badgeView.isShown();
                } else {
                    badgeView.hide(false);
                }

                anchorAdapter.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                        // Taps that AppUtils reports as a fast repeat are dropped.
                        if (AppUtils.isFastDoubleClick()) return;
                        MsgEvent msgEvent = new MsgEvent();
                        msgEvent.setType(79);
                        EventBus.getDefault().post(msgEvent);
                    }

                });
                attentionCardLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The click is reported to the Sensors tracker on both paths. A fast
                        // repeat is tracked and then returns without posting the event.
                        if (AppUtils.isFastDoubleClick()){
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            return;
                        }else {
                            MsgEvent msgEvent = new MsgEvent();
                            msgEvent.setType(79);
                            EventBus.getDefault().post(msgEvent);
                        }

                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
                break;
            case 0:
                // A recycled holder is bound many times, so the contains check keeps it from being
                // added again.
                if (!this.livingHolders.contains(helper)) {
                    this.livingHolders.add(helper);
                }
                TextView userNumText = helper.getView(R.id.tv_item_personal_live_num);
                userNumText.setTypeface(typeface);
                final TextView topicText = helper.getView(R.id.tv_item_personal_live_lable);
                if (item.getTopic_info() != null) {
                    topicText.setVisibility(View.VISIBLE);
                    // Both colour strings must be in a format Color.parseColor accepts, such as
                    // "#RRGGBB"; otherwise it throws IllegalArgumentException.
                    int[] colors = new int[]{Color.parseColor(item.getTopic_info().getColor_start()), Color.parseColor(item.getTopic_info().getColor_end())};
                    topicDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
                    topicDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
                    // The radii are x,y pairs in the order top-left, top-right, bottom-right,
                    // bottom-left. This rounds the top-left and bottom-right corners by 23 px and
                    // leaves the other two square.
                    topicDrawable.setCornerRadii(new float[]{23, 23, 0, 0, 23, 23, 0, 0});
                    topicText.setText(item.getTopic_info().getTopic());
                    topicText.setBackground(topicDrawable);
                } else {
                    topicText.setVisibility(View.GONE);
                }
                final RelativeLayout finalHeaderView = helper.getView(R.id.rl_me_user_level);
                TextView liveLevel = helper.getView(R.id.tv_me_user_level);
                // A non-empty live_level must be integer text, or Integer.parseInt throws
                // NumberFormatException. An empty level hides the badge container.
                if (!TextUtils.isEmpty(item.getLive_level())) {
                    LevelBadgeHelper.setAnchorLevelBadge(finalHeaderView, liveLevel, Integer.parseInt(item.getLive_level()));
                }
                else{
                    finalHeaderView.setVisibility(View.GONE);
                }

                LiveStatusView liveStatusView = helper.getView(R.id.tv_item_personal_living_status);
                // This is the default state. The non-password branch below sets it again to 1 for
                // a resting room or 2 for a live one, while password rooms keep 1.
                liveStatusView.setPlaying(1);
                // The image is decoded at a square of sw_dp_113 pixels, then center-cropped and
                // given rounded corners with radius 6, with the same placeholder used for loading
                // and error.
                RequestOptions options = new RequestOptions()
                        .error(R.drawable.icon_dynamic_placeholder)
                        .placeholder(R.drawable.icon_dynamic_placeholder)
                        .override(context.getResources().getDimensionPixelSize(R.dimen.sw_dp_113), context.getResources().getDimensionPixelSize(R.dimen.sw_dp_113));

                options.transform(new CenterCrop(),
                        new RoundedCornersTransform(context, 6));
                Glide.with(context)
                        .load(item.getAvatar())
                        .centerCrop()
                        .dontAnimate()
                        .apply(options)
                        .into((ImageView) helper.getView(R.id.iv_item_personal_live_pic));
                // A recycled view may still carry the animator from its previous item, so it is
                // cancelled before this item decides whether it needs one.
                Object oldRedPacketAnim = helper.getView(R.id.tv_item_live_red_packet_iv).getTag(R.id.live_list_red_packet_anim);
                if (oldRedPacketAnim instanceof ObjectAnimator) {
                    ((ObjectAnimator) oldRedPacketAnim).cancel();
                }
                // Password rooms never show the red packet. Clearing the tag also stops
                // startRedPacketAnimation from restarting an old animator. The lock icon is shown,
                // viewer count and distance are hidden, and the resting label follows status_room.
                if (item.getType() == 4) {// 密码房
                    View lockedRedPacketImg = helper.getView(R.id.tv_item_live_red_packet_iv);
                    helper.setGone(R.id.tv_item_live_red_packet_iv, true);
                    lockedRedPacketImg.setTag(R.id.live_list_red_packet_anim, null);
                    helper.setGone(R.id.iv_item_personal_live_private, false);
                    helper.setGone(R.id.ll_living_people_num, true);
                    helper.setGone(R.id.tv_item_personal_live_same_city, true);
                    if (item.getStatus_room() == 0) {
                        helper.setGone(R.id.tv_anchor_resting,false);
                    }else {
                        helper.setGone(R.id.tv_anchor_resting,true);
                    }
                } else {
                    helper.setGone(R.id.iv_item_personal_live_private, true);
                    if (!TextUtils.isEmpty(item.getDistance())) {
                        helper.setGone(R.id.tv_item_personal_live_same_city, false);
                        helper.setText(R.id.tv_item_personal_live_same_city, item.getDistance());
                    } else {
                        helper.setGone(R.id.tv_item_personal_live_same_city, true);
                    }

                    // The red packet starts hidden with no animator, and only a live room with
                    // is_rp gets one again below.
                    View redPacketImg = helper.getView(R.id.tv_item_live_red_packet_iv);
                    helper.setGone(R.id.tv_item_live_red_packet_iv, true);
                    redPacketImg.setTag(R.id.live_list_red_packet_anim, null);

                    if (item.getStatus_room() == 0) {
                        helper.setGone(R.id.ll_living_people_num, true);
                        helper.setGone(R.id.tv_anchor_resting,false);
                        LiveStatusView item_personal_living_status = helper.getView(R.id.tv_item_personal_living_status);
                        item_personal_living_status.setPlaying(1);
                    } else {
                        if (item.is_rp) {
                            //显示飘红
                            helper.setGone(R.id.tv_item_live_red_packet_iv, false);

                            // Rocks the icon between -4 and +4 degrees. CycleInterpolator(4) runs
                            // four sine cycles within each 1000 ms pass, and the pass repeats
                            // forever in reverse. setAutoCancel cancels any other ObjectAnimator
                            // on the same target and property when this one starts. The tag is set
                            // so the attach and detach hooks can find this animator.
                            ObjectAnimator animator = ObjectAnimator.ofFloat(redPacketImg, "rotation", -4f, +4f);
                            redPacketImg.setTag(R.id.live_list_red_packet_anim, animator);

                            animator.setAutoCancel(true);
                            animator.setRepeatCount(ObjectAnimator.INFINITE);
                            animator.setRepeatMode(ObjectAnimator.REVERSE);
                            animator.setDuration(1000);
                            animator.setInterpolator(new CycleInterpolator(4));
                            animator.start();
                        }
                        helper.setGone(R.id.ll_living_people_num, false);
                        helper.setGone(R.id.tv_anchor_resting,true);
                        LiveStatusView item_personal_living_status = helper.getView(R.id.tv_item_personal_living_status);
                        item_personal_living_status.setPlaying(2);
                    }
                }
                userNumText.setTypeface(typeface);//设置字体
                // The room title is shown when present; otherwise the user name is used.
                if (TextUtils.isEmpty(item.getTitle())) {
                    helper.setText(R.id.tv_item_personal_live_name, "" + item.getUser_name());
                } else {
                    helper.setText(R.id.tv_item_personal_live_name, "" + item.getTitle());
                }
                if (!TextUtils.isEmpty(item.getAddress())) {
                    // Removes every occurrence of the localized R.string.city text from the
                    // address before it is shown.
                    helper.setText(R.id.tv_item_personal_live_location, "" + item.getAddress().replace(context.getText(R.string.city).toString(), ""));
                } else {
                    helper.setText(R.id.tv_item_personal_live_location, "");
                }
                helper.setText(R.id.tv_item_personal_live_num, "" + item.getUser_num());


                // Rank values "1", "2" and "3" pick the top-three images, and any other non-empty
                // rank hides the icon. With no rank, a non-zero pk_id shows the PK image instead.
                if (type == 1) {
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
                        if (item.getPk_id() == 0) {// 没有连线
                            helper.setGone(R.id.iv_item_personal_live_hour_list, true);
                        } else {// 有连线
                            helper.setGone(R.id.iv_item_personal_live_hour_list, false);
                            helper.setImageResource(R.id.iv_item_personal_live_hour_list, R.drawable.personal_live_pking);
                        }
                    }
                }
                break;
        }



    }

}
