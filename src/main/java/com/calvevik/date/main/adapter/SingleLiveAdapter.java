/*
 * Binds a mixed live-room list for a RecyclerView in which each row is a single room card (type
 * 0), an image banner carousel (type 1) or a followed-anchors strip with its own nested adapter
 * and count badge (type 2). Room-card holders are collected as they bind so startAllPlayers and
 * stopAllPlayers can switch their live status together. The banner's page is saved when its holder
 * detaches and restored on the next bind, unless setNewInstance replaced the data. Banner
 * scrolling and taps on the followed strip go out to other screens as EventBus MsgEvents.
 * pauseBanner, resumeBanner and destroyBanner act on the last bound banner, and autoLoopEnabled
 * carries the pause or resume choice into later binds.
 */
package com.calvevik.date.main.adapter;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calvevik.base.click.AppUtils;
import com.calvevik.common.glide.RoundedCornersTransform;
import com.calvevik.date.R;
import com.calvevik.date.eventbus.MsgEvent;
import com.calvevik.date.main.bean.BlindDateBannerBean;
import com.calvevik.date.main.bean.LiveRoomListBean;
import com.calvevik.date.main.bean.TaLiveBannerBgBean;
import com.calvevik.date.main.fragment.viewholder.LiveListViewHolder;
import com.calvevik.date.main.fragment.viewholder.LiveStatusAware;
import com.calvevik.date.main.webview.WebViewActivity;
import com.calvevik.date.utils.LevelBadgeHelper;
import com.calvevik.date.view.LiveStatusView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.youth.banner.Banner;
import com.youth.banner.indicator.RectangleIndicator;
import com.youth.banner.listener.OnPageChangeListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import q.rorbin.badgeview.QBadgeView;

/**
 * BaseMultiItemQuickAdapter picks the layout registered in the constructor from each bean's item
 * type, and LoadMoreModule adds paging support.
 */
public class SingleLiveAdapter extends BaseMultiItemQuickAdapter<LiveRoomListBean.ListBean, LiveListViewHolder> implements LoadMoreModule {
    private Context context;
    private int listType;

    Banner bannerView;
    private RelativeLayout tipLayout;
    private RecyclerView anchorRecyclerView;
    private RelativeLayout attentionLayout;
    private AnchorLivingNowAdapter anchorLivingAdapter;
    private QBadgeView badgeView;
    /**
     * Toggled each time the scrolled-from banner position changes, and sent as the event's change
     * flag.
     */
    private boolean bannerFlipped;
    /**
     * Last banner position seen by onPageScrolled, compared there to decide when bannerFlipped
     * toggles.
     */
    private int currentBannerPosition;
    private boolean autoLoopEnabled;
    /**
     * Set when setNewInstance replaces a non-empty list, so the next banner detach does not save
     * its page; cleared by that detach.
     */
    private boolean dataReset;
    /**
     * -1 means there is no banner page to restore on bind.
     */
    private int savedBannerIndex = -1;
    /**
     * Room-card holders gathered in bindItem, each added once, used by startAllPlayers and
     * stopAllPlayers.
     */
    private List<LiveStatusAware> liveHolders;

    private Typeface numberTypeface;

    @Override
    protected void convert(LiveListViewHolder baseViewHolder, LiveRoomListBean.ListBean o) {
        // Both casts match the declared types; all binding happens in bindItem.
        bindItem((LiveListViewHolder) baseViewHolder, (LiveRoomListBean.ListBean) o);
    }

    @Override
    public void onViewDetachedFromWindow(LiveListViewHolder holder) {
        // Detach is routed through saveBannerState, which also calls the superclass detach.
        saveBannerState((LiveListViewHolder) holder);
    }

    /**
     * type becomes listType: value 1 turns on the rank and PK badge on room cards, and banner
     * events carry it as status and as listType - 1 for pagePosition.
     */
    public SingleLiveAdapter(final Context context, int type) {
        super();
        addItemType(0, R.layout.item_personal_live);
        addItemType(1, R.layout.layout_live_banner);
        addItemType(2, R.layout.layout_living_now_cardview);
        this.context = context;
        listType = type;
        badgeView = new QBadgeView(this.context);

        AssetManager mgr = context.getAssets();

        liveHolders = new ArrayList<>(10);
        // Loaded once per adapter and reused for every viewer-count text view.
        numberTypeface = Typeface.createFromAsset(mgr, "fonts/Oswald_DemiBold.ttf");
    }

    @Override
    public void setNewInstance(List<LiveRoomListBean.ListBean> list) {
        // Only a list that already had rows can have a banner that is about to detach, so a first
        // load leaves dataReset false.
        if (getData().size() != 0) {
            dataReset = true;
        }
        // New data starts the banner on its default page instead of the page saved from the old
        // data.
        savedBannerIndex = -1;
        super.setNewInstance(list);
    }

    /**
     * Marks every collected room card as live; stopAllPlayers below does the reverse with false.
     */
    public void startAllPlayers() {
        for (LiveStatusAware holder : liveHolders) {
            holder.setLiveStatus(true);
        }
    }

    public void stopAllPlayers() {
        for (LiveStatusAware holder : liveHolders) {
            holder.setLiveStatus(false);
        }
    }

    /**
     * Calls the superclass detach first. For a banner holder it stores the current item only if
     * the banner has pages and the detach was not caused by new data. Either way it clears
     * dataReset once the banner is found. Trace: setNewInstance sets dataReset, the old banner
     * detaches without saving and clears the flag, then a later scroll-off saves its page
     * normally.
     */
    public void saveBannerState(LiveListViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        if (holder.getItemViewType() == 1) {
            Banner banner = (holder).getViewOrNull(R.id.banner_general_blind_date);
            if (banner != null) {
                // Keep the current page only when the detach was not caused by new data
                if (banner.getRealCount() > 0 && !dataReset) {
                    savedBannerIndex = banner.getCurrentItem();
                }
                dataReset = false;
            }
        }
    }

    /**
     * Fills one row according to its view type; holders are recycled, so every view that can
     * change is set on each bind.
     */
    protected void bindItem(LiveListViewHolder holder, final LiveRoomListBean.ListBean bean) {

        switch (holder.getItemViewType()) {
            case 0:
                // A recycled holder is bound again and again, and the contains check keeps it from
                // being listed twice.
                if (!liveHolders.contains(holder)) {
                    liveHolders.add(holder);
                }

                TextView tvNumber = holder.getView(R.id.tv_item_personal_live_num);
                tvNumber.setTypeface(numberTypeface);

                TextView tvTopic = holder.getView(R.id.tv_item_personal_live_lable);
                if (bean.getTopic_info() != null) {
                    tvTopic.setVisibility(View.VISIBLE);
                    // Color.parseColor throws IllegalArgumentException when either topic color
                    // string is not a valid color.
                    int[] colors = {Color.parseColor(bean.getTopic_info().getColor_start()), Color.parseColor(bean.getTopic_info().getColor_end())};
                    topicBackground = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
                    topicBackground.setGradientType(GradientDrawable.LINEAR_GRADIENT);
                    // The radii come in x,y pairs for the top-left, top-right, bottom-right and
                    // bottom-left corners, so only top-left and bottom-right are rounded (23px).
                    topicBackground.setCornerRadii(new float[]{23f, 23f, 0f,
                            0f, 23f, 23f, 0f, 0f});
                    tvTopic.setText(bean.getTopic_info().getTopic());
                    tvTopic.setBackground(topicBackground);
                } else {
                    tvTopic.setVisibility(View.GONE);
                }

                RelativeLayout rlLiveLevel = holder.getView(R.id.rl_me_user_level);
                TextView tvLiveLevel = holder.getView(R.id.tv_me_user_level);
                // The level must be an integer string, because Integer.parseInt throws
                // NumberFormatException on anything else.
                if (!TextUtils.isEmpty(bean.getLive_level())) {
                    LevelBadgeHelper.setAnchorLevelBadge(rlLiveLevel, tvLiveLevel, Integer.parseInt(bean.getLive_level()));
                } else {
                    rlLiveLevel.setVisibility(View.GONE);
                }

                LiveStatusView lsStatus = holder.getView(R.id.tv_item_personal_living_status);
                // Default status value; only the non-private open-room branch below changes it to
                // 2.
                lsStatus.setPlaying(1);

                RequestOptions requestOptions = new RequestOptions()
                        .error(R.drawable.icon_dynamic_placeholder)
                        .placeholder(R.drawable.icon_dynamic_placeholder)
                        .override(context.getResources().getDimensionPixelSize(R.dimen.sw_dp_110), context.getResources().getDimensionPixelSize(R.dimen.sw_dp_110))
                        .transform(new CenterCrop(), new RoundedCornersTransform(context, 6));
                Glide.with(context).load(bean.getAvatar()).centerCrop().dontAnimate()
                        .apply(requestOptions)
                        .into((ImageView) holder.getView(R.id.iv_item_personal_live_pic));
                // With type 4 the private icon is shown and the viewer count and distance are
                // hidden; setGone(id, false) shows a view. The resting label is shown only when
                // status_room is 0.
                if (bean.getType() == 4) {
                    holder.setGone(R.id.iv_item_personal_live_private, false);
                    holder.setGone(R.id.ll_living_people_num, true);
                    holder.setGone(R.id.tv_item_personal_live_same_city, true);
                    if (bean.getStatus_room() == 0) {
                        holder.setGone(R.id.tv_anchor_resting, false);
                    } else {
                        holder.setGone(R.id.tv_anchor_resting, true);
                    }
                } else {
                    holder.setGone(R.id.iv_item_personal_live_private, true);
                    if (!TextUtils.isEmpty(bean.getDistance())) {
                        holder.setGone(R.id.tv_item_personal_live_same_city, false);
                        holder.setText(R.id.tv_item_personal_live_same_city, bean.getDistance());
                    } else {
                        holder.setGone(R.id.tv_item_personal_live_same_city, true);
                    }
                    // With status_room 0 the card shows the resting label, hides the viewer count
                    // and keeps status 1. Any other value shows the count and sets status 2.
                    if (bean.getStatus_room() == 0) {
                        holder.setGone(R.id.ll_living_people_num, true);
                        holder.setGone(R.id.tv_anchor_resting, false);
                        lsStatus.setPlaying(1);
                    } else {
                        holder.setGone(R.id.ll_living_people_num, false);
                        holder.setGone(R.id.tv_anchor_resting, true);
                        lsStatus.setPlaying(2);
                    }
                }

                tvNumber.setTypeface(numberTypeface);

                if (TextUtils.isEmpty(bean.getTitle())) {
                    holder.setText(R.id.tv_item_personal_live_name, "" + bean.getUser_name());
                } else {
                    holder.setText(R.id.tv_item_personal_live_name, bean.getTitle() + "");
                }
                if (!TextUtils.isEmpty(bean.getAddress())) {
                    // Every occurrence of the localized city string is removed from the address.
                    holder.setText(R.id.tv_item_personal_live_location, "" + bean.getAddress().replace(context.getText(R.string.city).toString(), ""));
                } else {
                    holder.setText(R.id.tv_item_personal_live_location, "");
                }
                holder.setText(R.id.tv_item_personal_live_num, "" + bean.getUser_num());
                // The badge view is only updated for listType 1. top_num "1" to "3" pick a medal
                // image, and any other non-empty value hides it. An empty top_num falls back to
                // the PK image when pk_id is nonzero.
                if (listType == 1) {
                    if (!TextUtils.isEmpty(bean.getTop_num())) {
                        holder.setGone(R.id.iv_item_personal_live_hour_list, false);
                        if (TextUtils.equals(bean.getTop_num(), "1")) {
                            holder.setImageResource(R.id.iv_item_personal_live_hour_list, R.drawable.img_live_top_one);
                        } else if (TextUtils.equals(bean.getTop_num(), "2")) {
                            holder.setImageResource(R.id.iv_item_personal_live_hour_list, R.drawable.img_live_top_two);
                        } else if (TextUtils.equals(bean.getTop_num(), "3")) {
                            holder.setImageResource(R.id.iv_item_personal_live_hour_list, R.drawable.img_live_top_three);
                        } else {
                            holder.setGone(R.id.iv_item_personal_live_hour_list, true);
                        }
                    } else {
                        holder.setGone(R.id.iv_item_personal_live_hour_list, true);
                        if (bean.getPk_id() == 0) {
                            holder.setGone(R.id.iv_item_personal_live_hour_list, true);
                        } else {
                            holder.setGone(R.id.iv_item_personal_live_hour_list, false);
                            holder.setImageResource(R.id.iv_item_personal_live_hour_list, R.drawable.personal_live_pking);
                        }
                    }
                }

                break;
            case 1:
                Log.e("轮播图", bean.getBannerBean().getList().size() + "");
                // The field keeps the most recently bound banner, and the pause, resume,
                // visibility and destroy methods act on that one.
                bannerView = holder.getView(R.id.banner_general_blind_date);
                if (bean.getBannerBean().getList().size() > 0) {
                    bannerView.setVisibility(View.VISIBLE);
                    // Uses the last pauseBanner/resumeBanner choice; it stays false until
                    // resumeBanner has run.
                    bannerView.isAutoLoop(autoLoopEnabled);
                    bannerView.setIndicator(new RectangleIndicator(context)).setIndicatorGravity(2)
                            .setBannerRound2(context.getResources().getDimensionPixelSize(R.dimen.sw_dp_4))
                            .setScrollTime(500);
                    // The click lambda captures this row's bean so onBannerClick can look up the
                    // tapped entry by position.
                    bannerView.setAdapter(new BlindDateBannerAdapter(bean.getBannerBean().getList()))
                            .setOnBannerListener((data, position) -> onBannerClick(bean, data, position))
                            .addOnPageChangeListener(new OnPageChangeListener() {
                                // Posts the background images of the upcoming banner page while scrolling
                                @Override
                                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                                    // Skips offsets above 1, exactly 0, or whose string form does
                                    // not start with "0". For example 0.37f passes, while 1.0E-5f
                                    // prints as "1.0E-5" and is skipped.
                                    if (positionOffset > 1.0f) {
                                        return;
                                    }
                                    if (positionOffset == 0f) {
                                        return;
                                    }
                                    if (!String.valueOf(positionOffset).startsWith("0")) {
                                        return;
                                    }
                                    if (bannerView != null && bannerView.getVisibility() == View.VISIBLE) {
                                        if (currentBannerPosition != position) {
                                            currentBannerPosition = position;
                                            bannerFlipped = !bannerFlipped;
                                        }

                                        // position is turned into the index of the next page's
                                        // background. With size 3: position 0 maps to index 3, so
                                        // nextIndex is (3+1)%3 = 1. Position 1 gives 2, position 2
                                        // gives 0, and position 4 (above size) is treated as 1,
                                        // giving 2.
                                        int size = bean.getBannerBean().getList().size();
                                        int index = position == 0 ? size : position;
                                        int nextIndex = ((index > size ? 1 : index) + 1) % size;
                                        MsgEvent event = new MsgEvent();
                                        event.setType(83);
                                        event.setUrlOne(((TaLiveBannerBgBean) bean.getBannerBean().getBannerBgList().get(nextIndex)).getBannerBgUrl());
                                        // This reads entry nextIndex + 1, and nextIndex can reach
                                        // size - 1, so getBannerBgList needs at least size + 1
                                        // entries or get throws IndexOutOfBoundsException.
                                        event.setUrlTwo(((TaLiveBannerBgBean) bean.getBannerBean().getBannerBgList().get(nextIndex + 1)).getBannerBgUrl());
                                        event.setPositionOffset(positionOffset);
                                        event.setChange(bannerFlipped);
                                        event.setBooleanResult(true);
                                        event.pagePosition = listType - 1;
                                        event.setStatus(listType);
                                        EventBus.getDefault().post(event);
                                    }
                                }

                                @Override
                                public void onPageSelected(int position) {
                                }

                                @Override
                                public void onPageScrollStateChanged(int state) {

                                }
                            });

                    // Jumps straight to the saved item without a smooth scroll. The indicator is
                    // told the page one below the stored item.
                    if (savedBannerIndex != -1) {
                        bannerView.getIndicator().onPageSelected(savedBannerIndex - 1);
                        bannerView.setCurrentItem(savedBannerIndex, false);
                    }
                } else {
                    // An empty banner list hides the carousel instead of showing an empty pager.
                    bannerView.setVisibility(View.GONE);
                }

                break;
            case 2:
                // Each bind builds a new nested adapter and rebinds the shared badge to this
                // holder's tip layout. Turning off the item animator stops change animations in
                // the nested list.
                anchorRecyclerView = (RecyclerView) holder.getView(R.id.rv_anchor_living_now);
                anchorRecyclerView.setItemAnimator(null);
                tipLayout = (RelativeLayout) holder.getView(R.id.rl_tip);
                attentionLayout = (RelativeLayout) holder.getView(R.id.rl_attention_live_card);
                badgeView.setBadgeBackgroundColor(context.getResources().getColor(R.color.color_EC466F));
                badgeView.bindTarget(tipLayout);
                anchorLivingAdapter = new AnchorLivingNowAdapter(context);
                anchorRecyclerView.setAdapter(anchorLivingAdapter);
                anchorLivingAdapter.setNewInstance(bean.getMyFollowListBean().getList());
                // The badge shows only when the count is above 3, and values above 99 are capped.
                // For example 120 shows "99+", 50 shows "50" and 3 hides it.
                if (bean.getMyFollowListBean().getCount() > 3) {
                    if (bean.getMyFollowListBean().getCount() > 99) {
                        badgeView.setBadgeText("99+");
                    } else {
                        badgeView.setBadgeText(bean.getMyFollowListBean().getCount() + "");
                    }
                    badgeView.setBadgeGravity(Gravity.END | Gravity.TOP);
                    badgeView.setGravityOffset(2.0F, true);
                    badgeView.setBadgePadding(8.0F, true);
                    badgeView.isShown();
                } else {
                    badgeView.hide(false);
                }

                anchorLivingAdapter.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(BaseQuickAdapter adapter, final View view, final int position) {
                        // A tap inside isFastClick's window is ignored. A tap on a nested item and
                        // a tap on the card post the same event type.
                        if (AppUtils.isFastClick()) return;
                        MsgEvent event = new MsgEvent();
                        event.setType(79);
                        EventBus.getDefault().post(event);
                    }
                });
                attentionLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tracking call runs whether or not a fast click is dropped, so every
                        // tap on the card is recorded.
                        if (AppUtils.isFastClick()) {
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            return;
                        }
                        MsgEvent event = new MsgEvent();
                        event.setType(79);
                        EventBus.getDefault().post(event);
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
                break;
        }
    }

    /**
     * Holds the topic drawable last built in bindItem; each bind makes a new one.
     */
    GradientDrawable topicBackground;

    /**
     * Opens the share-enabled web view only when the banner entry at position has a non-empty
     * link. position indexes the bean's banner list directly.
     */
    private void onBannerClick(LiveRoomListBean.ListBean bean, Object data, int position) {
        if (!TextUtils.isEmpty(((BlindDateBannerBean.ListBean) bean.getBannerBean().getList().get(position)).getLink())) {

            BlindDateBannerBean.ListBean bannerModel = (BlindDateBannerBean.ListBean) bean.getBannerBean().getList().get(position);
            String link = bannerModel.getLink();
            WebViewActivity.startWebViewWithShare(context, link, bannerModel.getName(), bannerModel.getWx_title(),
                    bannerModel.getWx_content(), bannerModel.getWx_icon(),
                    bannerModel.getWeixin(), bannerModel.getPoint(),
                    bannerModel.getPoint_wechat(), bannerModel.getPoint_timeline(),
                    bannerModel.getId());
        }
    }

    /**
     * Has no effect until a banner row has been bound.
     */
    public void setBannerVisible(boolean visible) {
        if (bannerView != null) {
            if (visible) {
                bannerView.setVisibility(View.VISIBLE);
            } else {
                bannerView.setVisibility(View.GONE);
            }
        }
    }

    public boolean isBannerVisible() {
        return bannerView != null && bannerView.getVisibility() == View.VISIBLE;
    }

    /**
     * Clearing autoLoopEnabled first keeps a later rebind from starting auto-loop again. A hidden
     * banner is not stopped.
     */
    public void pauseBanner() {
        autoLoopEnabled = false;
        if (bannerView != null && isBannerVisible()) {
            bannerView.stop();
        }
    }

    /**
     * Sets auto-loop again before start because bindItem may have turned it off while the adapter
     * was paused.
     */
    public void resumeBanner() {
        autoLoopEnabled = true;
        if (bannerView != null && isBannerVisible()) {
            bannerView.isAutoLoop(autoLoopEnabled);
            bannerView.start();
        }
    }

    /**
     * Releases the last bound banner; banners bound earlier are not touched here.
     */
    public void destroyBanner() {
        if (bannerView != null) {
            bannerView.destroy();
        }
    }
}
