/*
 * Binds a list with two kinds of rows. Type 0 rows show one voice room: its avatar strip of online
 * users, distance, title, avatar and an optional swinging red-packet marker. Type 2 rows show a
 * horizontal strip of followed anchors, a count badge and a status line. Binding runs from convert
 * into bindLiveRoom. The red-packet animator is stored as a view tag so that bind, attach and
 * detach all reach the same instance. The attach and detach callbacks hand off to
 * startRedPacketAnim and cancelRedPacketAnim. Type 0 holders are collected so that
 * enableAllHolders and disableAllHolders can switch their live status together.
 */
package com.calvevik.date.main.adapter;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.CycleInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calvevik.base.click.AppUtils;
import com.calvevik.date.R;
import com.calvevik.date.eventbus.MsgEvent;
import com.calvevik.date.main.bean.LiveRoomListBean;
import com.calvevik.date.main.fragment.viewholder.LiveListViewHolder;
import com.calvevik.date.main.fragment.viewholder.LiveStatusAware;
import com.calvevik.date.main.live.adapter.LiveListOnlineUserAdapter;
import com.calvevik.date.view.LiveStatusView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import q.rorbin.badgeview.QBadgeView;

public class VoiceLiveAdapter extends BaseMultiItemQuickAdapter<LiveRoomListBean.ListBean, LiveListViewHolder> implements LoadMoreModule {

    private Context context;
    /**
     * One badge view shared by the whole adapter; each bind of a type 2 row rebinds it to that
     * row's tip layout, so it follows the most recently bound card.
     */
    private QBadgeView unreadCountBadge;
    private RelativeLayout tipLayout;
    /**
     * Type 0 holders gathered while binding, each instance added once; it is walked by
     * enableAllHolders and disableAllHolders.
     */
    private List<LiveStatusAware> animatedHolders;
    /**
     * Like tipLayout, this is overwritten on every type 2 bind and so points at the last bound
     * card.
     */
    private RelativeLayout attentionCardLayout;              // 关注卡片

    /**
     * Registers layout 0 for single room rows and layout 2 for the followed-anchors card; the base
     * multi-item adapter picks the layout from each bean's item type.
     */
    public VoiceLiveAdapter(Context context) {
        super();
        addItemType(0, R.layout.item_voice_live);
        //正在直播关注的主播
        addItemType(2, R.layout.layout_living_now_cardview);
        this.context = context;
        unreadCountBadge = new QBadgeView(this.context);
        this.context.getAssets();
        // 10 is only the initial capacity; the list grows as more holders are bound.
        animatedHolders = new ArrayList<>(10);
    }

    @Override
    public void setNewInstance(List<LiveRoomListBean.ListBean> list) {
        super.setNewInstance(list);
    }

    /**
     * Chooses the binding branch by the holder's view type; a type other than 0 or 2 binds
     * nothing.
     */
    protected void bindLiveRoom(LiveListViewHolder holder, LiveRoomListBean.ListBean item) {
        switch (holder.getItemViewType()) {
            case 2:
                RecyclerView recyclerView = (RecyclerView) holder.getView(R.id.rv_anchor_living_now);
                // Each bind sets a fresh adapter on this strip; with no item animator, the new
                // data appears without item change animations.
                recyclerView.setItemAnimator(null);
                tipLayout = holder.getView(R.id.rl_tip);
                attentionCardLayout = holder.getView(R.id.rl_attention_live_card);
                unreadCountBadge.setBadgeBackgroundColor(context.getResources().getColor(R.color.color_EC466F));
                // Moves the shared badge onto this card's tip layout.
                unreadCountBadge.bindTarget(tipLayout);
                LinearLayoutManager manager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
                recyclerView.setLayoutManager(manager);
                // The decoration stays on the view through recycling, so checking the count keeps
                // repeated binds from stacking more overlap offsets.
                if (recyclerView.getItemDecorationCount() == 0) {
                    recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                        @Override
                        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                            super.getItemOffsets(outRect, view, parent, state);
                            // Every item after the first gets a negative left offset of sw_dp_2,
                            // so neighbouring items overlap by that width.
                            if (parent.getChildAdapterPosition(view) != 0) {
                                outRect.left = -context.getResources().getDimensionPixelSize(R.dimen.sw_dp_2);
                            }
                        }
                    });
                }
                AnchorLivingNowAdapter anchorLivignNowAdapter = new AnchorLivingNowAdapter(context);
                recyclerView.setLayoutManager(manager);
                recyclerView.setAdapter(anchorLivignNowAdapter);
                anchorLivignNowAdapter.setNewInstance(item.getMyFollowListBean().getList());
                // is_follow values 1, 2 and 3 each pick a status string; any other value leaves
                // the status text unchanged.
                if (item.getMyFollowListBean().getIs_follow() == 1) {
                    holder.setText(R.id.tv_attention_anchor_status, context.getString(R.string.you_not_attention_anchor_recommond_to_you));
                } else if (item.getMyFollowListBean().getIs_follow() == 2) {
                    holder.setText(R.id.tv_attention_anchor_status, context.getString(R.string.anchor_living_now));
                } else if (item.getMyFollowListBean().getIs_follow() == 3) {
                    holder.setText(R.id.tv_attention_anchor_status, context.getString(R.string.you_attention_anchor_still_resting));
                }

                // The badge appears only when the count exceeds 3. For example, a count of 4 shows
                // "4", 150 shows "99+", and 3 or less hides the badge without animation.
                if (item.getMyFollowListBean().getCount() > 3) {
                    if (item.getMyFollowListBean().getCount() > 99) {
                        unreadCountBadge.setBadgeText("99+");
                    } else {
                        unreadCountBadge.setBadgeText(item.getMyFollowListBean().getCount() + "");
                    }
                    unreadCountBadge.setBadgeGravity(Gravity.END | Gravity.TOP);
                    // The second argument, true, gives the offset and the padding in dp rather
                    // than pixels.
                    unreadCountBadge.setGravityOffset(2, true);
                    unreadCountBadge.setBadgePadding(8, true);
                    unreadCountBadge.isShown();
                } else {
                    unreadCountBadge.hide(false);
                }

                // A tap on any anchor in the strip does the same as a tap on the card: it posts a
                // type 79 MsgEvent on the default EventBus, whatever the position. Rapid repeat
                // taps are dropped by isFastDoubleClick.
                anchorLivignNowAdapter.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                        if (AppUtils.isFastDoubleClick()) {
                            return;
                        }
                        MsgEvent msgEvent = new MsgEvent();
                        msgEvent.setType(79);
                        EventBus.getDefault().post(msgEvent);
                    }
                });

                attentionCardLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (AppUtils.isFastDoubleClick()) {
                            // The click is reported to the analytics helper on both paths,
                            // including a dropped double tap.
                            SensorsDataAutoTrackHelper.trackViewOnClick(view);
                            return;
                        }
                        MsgEvent msgEvent = new MsgEvent();
                        msgEvent.setType(79);
                        EventBus.getDefault().post(msgEvent);
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    }
                });


                break;
            case 0:
                // The same holder is rebound many times while scrolling; the contains check keeps
                // it listed only once.
                if (!animatedHolders.contains(holder)) {
                    animatedHolders.add(holder);
                }
                final View redPacketIv = holder.getView(R.id.tv_item_live_red_packet_iv);
                // A recycled view may still carry a swing animator from an earlier item. It is
                // cancelled, the tag is cleared and the marker is hidden, so only a live room with
                // a red packet creates both again below.
                Object oldRedPacketAnim = redPacketIv.getTag(R.id.live_list_red_packet_anim);
                if (oldRedPacketAnim instanceof ObjectAnimator) {
                    ((ObjectAnimator) oldRedPacketAnim).cancel();
                }
                redPacketIv.setTag(R.id.live_list_red_packet_anim, null);
                holder.setGone(R.id.tv_item_live_red_packet_iv, true);
                // A room that is not live hides the avatar strip and status row and shows the
                // resting text in place of a head count.
                if (item.getStatus_room() == 0) {                       //是否正在直播 0 否
                    holder.setGone(R.id.rv_item_voice_live_online_user, true);             //在线人数头像列表
                    holder.setGone(R.id.ll_item_voice_live_status, true);                  //直播状态显示

                    holder.setText(R.id.tv_item_voice_live_online_num, context.getString(R.string.resting));

                    //正在直播状态展示
                    LiveStatusView statusView = holder.getView(R.id.tv_item_personal_living_status);
                    // LiveStatusView gets 1 for a room that is not live and 2 for a live one.
                    statusView.setPlaying(1);
                } else {
                    if (item.is_rp) {                             //是否自带红包
                        holder.setGone(R.id.tv_item_live_red_packet_iv, false);                //红包标记显示
                        // 红包标记摇摆动画
                        ObjectAnimator animator = ObjectAnimator.ofFloat(redPacketIv, "rotation",
                                -4, 4);
                        // The animator is tagged before it starts, so later attach and detach
                        // callbacks can find it on this view.
                        redPacketIv.setTag(R.id.live_list_red_packet_anim, animator);
                        animator.setAutoCancel(true);
                        animator.setRepeatCount(ObjectAnimator.INFINITE);
                        animator.setRepeatMode(ObjectAnimator.REVERSE);
                        animator.setDuration(1000);
                        animator.setInterpolator(new CycleInterpolator(4));
                        animator.start();
                    }
                    holder.setGone(R.id.rv_item_voice_live_online_user, false);             //在线人数头像列表
                    holder.setGone(R.id.ll_item_voice_live_status, false);                  //直播状态显示

                    holder.setText(R.id.tv_item_voice_live_online_num, item.getUser_num() + context.getString(R.string.people_online));

                    //正在直播状态展示
                    LiveStatusView statusView = holder.getView(R.id.tv_item_personal_living_status);
                    statusView.setPlaying(2);

                    // The number of placeholder entries used when the room reports no online
                    // users.
                    int topicLength = 5;
                    if (TextUtils.isEmpty(item.getTheme())) {
                        holder.setText(R.id.tv_item_voice_live_topic, context.getString(R.string.living));
                    } else {
                        holder.setText(R.id.tv_item_voice_live_topic, item.getTheme());
                    }

                    RecyclerView onlineUserRv = holder.getView(R.id.rv_item_voice_live_online_user);
                    // A new layout manager is set on each bind, while the decoration below is
                    // added only once per view.
                    onlineUserRv.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
                    if (onlineUserRv.getItemDecorationCount() == 0) {
                        onlineUserRv.addItemDecoration(new RecyclerView.ItemDecoration() {
                            @Override
                            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                                super.getItemOffsets(outRect, view, parent, state);
                                if (parent.getChildAdapterPosition(view) != 0) {
                                    // Avatars after the first overlap their left neighbour by
                                    // sw_dp_5.
                                    outRect.left = -context.getResources().getDimensionPixelSize(R.dimen.sw_dp_5);
                                }
                            }
                        });
                    }


                    LiveListOnlineUserAdapter adapter = new LiveListOnlineUserAdapter(context);
                    onlineUserRv.setAdapter(adapter);
                    // An empty user list is replaced by five UserListBean entries that hold only
                    // default field values, so the strip still gets five items.
                    if (item.getUser_list().size() > 0) {
                        adapter.setNewInstance(item.getUser_list());
                    } else {
                        List<LiveRoomListBean.ListBean.UserListBean> list = new ArrayList<>();
                        for (int i = 0; i < topicLength; i++) {
                            list.add(new LiveRoomListBean.ListBean.UserListBean());
                        }

                        adapter.setNewInstance(list);
                    }
                }

                // The distance label is hidden when the distance is null or empty.
                if (!TextUtils.isEmpty(item.getDistance())) {                            //路程
                    holder.setGone(R.id.tv_item_voice_live_distance, false);
                    holder.setText(R.id.tv_item_voice_live_distance, item.getDistance());
                } else {
                    holder.setGone(R.id.tv_item_voice_live_distance, true);
                }

                // The room title is shown, falling back to the user's name when the title is null
                // or empty.
                if (TextUtils.isEmpty(item.getTitle())) {                                 //标题
                    holder.setText(R.id.tv_item_voice_live_name, item.getUser_name());
                } else {
                    holder.setText(R.id.tv_item_voice_live_name, item.getTitle());
                }

                // The default avatar is used both while loading and on error, and the image is
                // decoded as a centre-cropped square of sw_dp_38 on each side.
                RequestOptions defaultRequestOptions = new RequestOptions()
                        .error(R.drawable.icon_user_default_avatar).placeholder(R.drawable.icon_user_default_avatar)
                        //默认头像
                        .override(context.getResources().getDimensionPixelSize(R.dimen.sw_dp_38), context.getResources().getDimensionPixelSize(R.dimen.sw_dp_38)).transform(new CenterCrop());//设置宽高
                RequestBuilder<Drawable> thumbnailRequestBuilder = Glide.with(context)
                        .load(item.getAvatar())
                        .centerCrop()
                        .dontAnimate();
                thumbnailRequestBuilder.apply(defaultRequestOptions)
                        .into((ImageView) holder.getView(R.id.iv_item_voice_live_avatar));

                // Four backgrounds rotate by adapter position: remainders 1, 2, 3 and 0 take one,
                // two, three and four, so position 5 gets the first and position 8 the fourth.
                // While the position is pending it is -1, and -1 % 4 is -1 in Java, which matches
                // no branch and leaves the background as it was.
                if (holder.getAdapterPosition() % 4 == 1) {
                    holder.setBackgroundResource(R.id.view_item_voice_live_bg, R.drawable.voice_live_item_one_bg_shape);
                } else if (holder.getAdapterPosition() % 4 == 2) {
                    holder.setBackgroundResource(R.id.view_item_voice_live_bg, R.drawable.voice_live_item_two_bg_shape);
                } else if (holder.getAdapterPosition() % 4 == 3) {
                    holder.setBackgroundResource(R.id.view_item_voice_live_bg, R.drawable.voice_live_item_three_bg_shape);
                } else if (holder.getAdapterPosition() % 4 == 0) {
                    holder.setBackgroundResource(R.id.view_item_voice_live_bg, R.drawable.voice_live_item_four_bg_shape);
                }
                break;
        }
    }

    @Override
    protected void convert(LiveListViewHolder helper, LiveRoomListBean.ListBean item) {
        bindLiveRoom((LiveListViewHolder) helper, (LiveRoomListBean.ListBean) item);
    }

    @Override
    public void onViewAttachedToWindow(LiveListViewHolder holder) {
        startRedPacketAnim((LiveListViewHolder) holder);
    }

    @Override
    public void onViewDetachedFromWindow(LiveListViewHolder holder) {
        cancelRedPacketAnim((LiveListViewHolder) holder);
    }

    /**
     * Makes the base detach call, then cancels the tagged animator only if it is running, removing
     * its listeners first. The animator stays in the tag, so a later attach can start it again.
     */
    public void cancelRedPacketAnim(LiveListViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        if (holder.getItemViewType() == 0) {
            // getViewOrNull returns null instead of throwing when the holder has no such view.
            final View redPacketIv = holder.getViewOrNull(R.id.tv_item_live_red_packet_iv);
            if (redPacketIv != null) {
                Object animator = redPacketIv.getTag(R.id.live_list_red_packet_anim);
                if (animator instanceof ObjectAnimator) {
                    ObjectAnimator obj = (ObjectAnimator) animator;
                    if (obj.isRunning()) {
                        obj.removeAllListeners();
                        obj.cancel();
                    }
                }

            }
        }
    }

    /**
     * Makes the base attach call and resets the rotation to 0, so a cancelled swing does not leave
     * the marker tilted. It restarts the tagged animator only when the holder maps to a valid
     * position whose item is live and has a red packet.
     */
    public void startRedPacketAnim(LiveListViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        if (holder.getItemViewType() == 0) {
            final View redPacketIv = holder.getViewOrNull(R.id.tv_item_live_red_packet_iv);
            if (redPacketIv != null) {
                Object animator = redPacketIv.getTag(R.id.live_list_red_packet_anim);
                redPacketIv.setRotation(0);
                int position = holder.getAdapterPosition();
                List<LiveRoomListBean.ListBean> datas = getData();
                // This covers the pending position -1 and positions past the end of a list that
                // has shrunk.
                if (position < 0 || position >= datas.size()) {
                    return;
                }
                LiveRoomListBean.ListBean item = datas.get(position);
                if (item.getStatus_room()==0||!item.is_rp) {
                    return;
                }
                if (animator instanceof ObjectAnimator) {
                    ObjectAnimator obj = (ObjectAnimator) animator;
                    if (!obj.isRunning()) {
                        obj.start();
                    }
                }

            }
        }
    }

    /**
     * Sets the live status to true on every collected holder, whether or not it is on screen.
     */
    public void enableAllHolders() {
        for (LiveStatusAware animatedHolder : animatedHolders) {
            animatedHolder.setLiveStatus(true);
        }
    }

    /**
     * Sets the live status to false on every holder in animatedHolders.
     */
    public void disableAllHolders() {
        for (LiveStatusAware animatedHolder : animatedHolders) {
            animatedHolder.setLiveStatus(false);
        }
    }

}
