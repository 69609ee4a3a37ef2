/*
 * Binds a home list with three row kinds: type 0 live-room cells, type 1 a banner carousel and
 * type 2 a card of followed anchors who are live now. Live cells are collected into a list so the
 * host can switch their live status on or off together. The last bound banner is kept so the host
 * can pause, resume, hide or destroy it. When the banner row detaches, its page is remembered and
 * put back on the next bind, unless a data reload replaced existing rows just before. Banner
 * scrolling and card clicks are sent to other screens as EventBus messages rather than handled
 * here.
 */
package com.calvevik.date.main.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calvevik.base.click.AppUtils;
import com.calvevik.common.glide.ImageLoader;
import com.calvevik.date.R;
import com.calvevik.date.eventbus.MsgEvent;
import com.calvevik.date.main.bean.BlindDateBannerBean;
import com.calvevik.date.main.bean.LiveRoomListBean;
import com.calvevik.date.main.fragment.viewholder.BlindDateListViewHolder;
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

public class GeneralBlindDateAdapter extends BaseMultiItemQuickAdapter<LiveRoomListBean.ListBean, BlindDateListViewHolder> implements LoadMoreModule {
    /**
     * pagePosition is copied into every banner scroll event; bannerPosition is the last page seen
     * while scrolling.
     */
    private int pagePosition, bannerPosition;
    /**
     * autoLoop is applied on each banner bind and changed only by pauseBanner and resumeBanner, so
     * a banner bound while paused starts without auto-play; bannerToggle flips each time the
     * scrolled page changes.
     */
    private boolean autoLoop, bannerToggle;
    /**
     * Set by setNewInstance when rows already existed; tells the next banner detach not to record
     * its page, and that detach clears it again.
     */
    private boolean skipNextScrollReset;
    /**
     * Banner page to restore on the next bind, or -1 for none; reset by every setNewInstance.
     */
    private int restoredBannerPosition = -1;
    private Context context;
    /**
     * Last banner view bound; null until a banner row binds.
     */
    private Banner banner;
    /**
     * Loaded once in the constructor and reused for every live-count label.
     */
    private Typeface typeface;

    /**
     * 已绑定的直播格子
     */
    private final List<LiveStatusAware> holders;
    /**
     * 正在直播cell
     */
    private RecyclerView livingRecyclerView;
    private AnchorLivingNowAdapter livingNowAdapter;
    /**
     * One badge shared by all binds of the live-now card and re-bound to its tip layout each time.
     */
    private QBadgeView badgeView;
    private RelativeLayout tipLayout;
    private RelativeLayout attentionCardLayout;

    /**
     * Registers the three view types against their layouts, so an item must report type 0, 1 or 2
     * to get a layout here. The font asset is read now, so a missing font file fails at
     * construction rather than at bind.
     */
    public GeneralBlindDateAdapter(Context context, int pagePosition) {
        super();
        this.pagePosition = pagePosition;
        addItemType(0, R.layout.item_blind_date_live);
        addItemType(1, R.layout.layout_live_banner);
        addItemType(2, R.layout.layout_living_now_cardview);

        this.context = context;
        badgeView = new QBadgeView(this.context);
        holders = new ArrayList<>(10);
        typeface = Typeface.createFromAsset(this.context.getAssets(), "fonts/Oswald_DemiBold.ttf");
    }

    /**
     * Replacing data that already had rows makes the next banner detach skip recording its page,
     * and clearing restoredBannerPosition lets the new banner start from its default page.
     */
    @Override
    public void setNewInstance(List<LiveRoomListBean.ListBean> newData) {
        if (getData().size() != 0) {
            skipNextScrollReset = true;
        }
        restoredBannerPosition = -1;
        super.setNewInstance(newData);
    }

    /**
     * Switches every collected live cell to its live state; pauseAllHolders below does the
     * reverse.
     */
    public void resumeAllHolders() {
        for (LiveStatusAware holder : holders) {
            holder.setLiveStatus(true);
        }
    }

    public void pauseAllHolders() {
        for (LiveStatusAware holder : holders) {
            holder.setLiveStatus(false);
        }
    }

    /**
     * Remembers the banner's current page when a banner row leaves the window, so bindHolder can
     * put it back. Nothing is recorded for an empty banner or while skipNextScrollReset is set.
     * The flag is cleared either way, so it covers exactly one detach. getViewOrNull lets a row
     * without the banner view return quietly.
     */
    public void onHolderDetached(BlindDateListViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        if (holder.getItemViewType() != 1) return;
        Banner bannerView = holder.getViewOrNull(R.id.banner_general_blind_date);
        if (bannerView == null) return;

        int live = bannerView.getRealCount();
        if (live > 0 && !skipNextScrollReset) {
            restoredBannerPosition = bannerView.getCurrentItem();
        }
        skipNextScrollReset = false;
    }

    @Override
    protected void convert(BlindDateListViewHolder helper, LiveRoomListBean.ListBean item) {
        // Forwards each row to bindHolder, which dispatches on view type.
        bindHolder((BlindDateListViewHolder) helper, (LiveRoomListBean.ListBean) item);
    }

    /**
     * Fills one row according to its view type; a type other than 0, 1 or 2 binds nothing.
     */
    protected void bindHolder(BlindDateListViewHolder helper, final LiveRoomListBean.ListBean item) {
        switch (helper.getItemViewType()) {
            case 0:
                // The contains check keeps a recycled holder from being listed twice, so resume
                // and pause reach it once.
                if (!holders.contains(helper)) {
                    holders.add(helper);
                }
                TextView itemBlindDateLiveNum = helper.getView(R.id.tv_item_blind_date_live_num);
                itemBlindDateLiveNum.setTypeface(typeface);
                RelativeLayout rlMeUserLevel = helper.getView(R.id.rl_me_user_level);
                TextView tvMeUserLevel = helper.getView(R.id.tv_me_user_level);
                // A non-empty live_level must be a decimal integer, or Integer.parseInt throws
                // NumberFormatException.
                if (TextUtils.isEmpty(item.getLive_level())) {
                    rlMeUserLevel.setVisibility(View.GONE);
                } else {
                    LevelBadgeHelper.setAnchorLevelBadge(rlMeUserLevel, tvMeUserLevel, Integer.parseInt(item.getLive_level()));
                }
                int radius = 6;
                ImageLoader.loadRoundedImage(context, item.getAvatar(),
                        helper.getView(R.id.iv_item_blind_date_live_pic), radius);
                // The room title wins; the user name is shown only when the title is empty.
                if (TextUtils.isEmpty(item.getTitle())) {
                    helper.setText(R.id.tv_item_blind_date_live_name, "" + item.getUser_name());
                } else {
                    helper.setText(R.id.tv_item_blind_date_live_name, "" + item.getTitle());
                }
                if (!TextUtils.isEmpty(item.getAddress())) {
                    helper.setText(R.id.tv_item_blind_date_live_location, "" + item.getAddress().replace("", ""));
                } else {
                    helper.setText(R.id.tv_item_blind_date_live_location, "");
                }
                if (!TextUtils.isEmpty(item.getLive_level())) {
                    LevelBadgeHelper.setAnchorLevelBadge(rlMeUserLevel, tvMeUserLevel, Integer.parseInt(item.getLive_level()));
                } else {
                    rlMeUserLevel.setVisibility(View.GONE);
                }
                // The distance label is shown only when a distance is supplied.
                if (!TextUtils.isEmpty(item.getDistance())) {
                    helper.setGone(R.id.tv_item_blind_date_live_same_city, false);
                    helper.setText(R.id.tv_item_blind_date_live_same_city, item.getDistance());
                } else {
                    helper.setGone(R.id.tv_item_blind_date_live_same_city, true);
                }
                // Status 1 shows the living badge and 2 the waiting badge; any other value leaves
                // both as the recycled view had them.
                if (item.getStatus() == 1) {
                    helper.setGone(R.id.ll_blind_date_living_status, false);
                    helper.setGone(R.id.ll_blind_date_wait_status, true);
                } else if (item.getStatus() == 2) {
                    helper.setGone(R.id.ll_blind_date_living_status, true);
                    helper.setGone(R.id.ll_blind_date_wait_status, false);
                }
                // A resting room hides the waiting badge and viewer count even when status chose
                // waiting, and shows the resting label instead. The status view gets 1 for resting
                // and 2 otherwise.
                if (item.getStatus_room() == 0) {//休息
                    helper.setGone(R.id.ll_blind_date_wait_status, true);
                    helper.setGone(R.id.ll_blind_date_people_num, true);

                    helper.setGone(R.id.tv_anchor_resting, false);
                    LiveStatusView liveRoomStatus = helper.getView(R.id.tv_item_personal_living_status);
                    liveRoomStatus.setPlaying(1);
                } else {//直播
                    helper.setGone(R.id.ll_blind_date_people_num, false);

                    helper.setGone(R.id.tv_anchor_resting, true);
                    LiveStatusView liveRoomStatus = helper.getView(R.id.tv_item_personal_living_status);
                    liveRoomStatus.setPlaying(2);
                }
                helper.setText(R.id.tv_item_blind_date_live_num, "" + item.getUser_num());
                break;
            case 1:
                Log.e("轮播图", "" + item.getBannerBean().getList().size());
                // Kept in the field so pauseBanner, resumeBanner and setBannerVisible act on the
                // latest bound banner.
                banner = helper.getView(R.id.banner_general_blind_date);
                // 当banner为0张时，不添加后续操作
                if (item.getBannerBean().getList().size() > 0) {
                    banner.setVisibility(View.VISIBLE);
                    // 播放模式
                    banner.isAutoLoop(autoLoop);
                    // 指示器样式
                    banner.setIndicator(new RectangleIndicator(context))
                            .setIndicatorGravity(2)
                            .setBannerRound2(context.getResources()
                                    .getDimensionPixelSize(R.dimen.sw_dp_4));
                    // 更改轮播图切换动画速度
                    banner.setScrollTime(500);
                    // A new banner adapter and listeners are attached on each bind; clicks go to
                    // onBannerClick with the clicked page index.
                    banner.setAdapter(new BlindDateBannerAdapter(item.getBannerBean().getList()))
                            .setOnBannerListener((data, position) -> onBannerClick(item, data, position))
                            .addOnPageChangeListener(new OnPageChangeListener() {
                                @Override
                                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                                    // Only offsets strictly between 0 and 1 get past these checks.
                                    // The string test also drops negative values and values Java
                                    // prints in exponent form, such as 1.0E-4.
                                    if (positionOffset > 1) {
                                        return;
                                    }
                                    if (positionOffset == 0) {
                                        return;
                                    }
                                    if (!String.valueOf(positionOffset).startsWith("0")) {
                                        return;
                                    }
                                    if (banner == null || banner.getVisibility() != View.VISIBLE) {
                                        return;
                                    }
                                    // 页码变化时翻转切换标记
                                    if (bannerPosition != position) {
                                        bannerPosition = position;
                                        bannerToggle = !bannerToggle;
                                    }
                                    // nextPosition is the background index after the current page,
                                    // wrapping to 0. With 3 banners, position 0 gives limited 3
                                    // and (3 + 1) % 3 = 1. Position 2 gives (2 + 1) % 3 = 0.
                                    // Position 4 exceeds 3, is treated as 1 and gives 2.
                                    final int limited = position == 0 ? item.getBannerBean().getList().size() : position;
                                    int nextPosition = ((limited > item.getBannerBean().getList().size() ? 1 : limited) + 1)
                                            % item.getBannerBean().getList().size();
                                    // 通知页面切换背景图
                                    final MsgEvent event = new MsgEvent();
                                    event.setType(83);
                                    // The background list needs an entry at nextPosition + 1. With
                                    // 3 banners nextPosition can reach 2, so the list must hold at
                                    // least 4 entries.
                                    event.setUrlOne(item.getBannerBean().getBannerBgList().get(nextPosition).getBannerBgUrl());
                                    event.setUrlTwo(item.getBannerBean().getBannerBgList().get(nextPosition + 1).getBannerBgUrl());
                                    event.setPositionOffset(positionOffset);
                                    // pagePosition tells receivers which page sent the event, and
                                    // a flip of the toggle tells them the page just changed.
                                    event.pagePosition = pagePosition;
                                    event.setChange(bannerToggle);
                                    event.setBooleanResult(true);
                                    event.setStatus(3);
                                    EventBus.getDefault().post(event);
                                }

                                @Override
                                public void onPageSelected(int position) {

                                }

                                @Override
                                public void onPageScrollStateChanged(int state) {

                                }
                            });
                    // Puts back the page saved at the last detach without animation; the indicator
                    // is given the index one below the banner item.
                    if (restoredBannerPosition != -1) {
                        banner.getIndicator().onPageSelected(restoredBannerPosition - 1);
                        banner.setCurrentItem(restoredBannerPosition, false);
                    }
                } else {
                    // With no banners the whole carousel is hidden and none of the setup above
                    // runs.
                    banner.setVisibility(View.GONE);
                }
                break;
            case 2:
                livingRecyclerView = helper.getView(R.id.rv_anchor_living_now);
                // With no item animator, updates to this list redraw without item animations.
                livingRecyclerView.setItemAnimator(null);
                tipLayout = helper.getView(R.id.rl_tip);
                attentionCardLayout = helper.getView(R.id.rl_attention_live_card);
                badgeView.setBadgeBackgroundColor(context.getResources().getColor(R.color.color_EC466F));
                // Re-binding the shared badge moves it onto the tip layout of the card just bound.
                badgeView.bindTarget(tipLayout);
                // A fresh adapter is created on every bind and filled with the followed anchors.
                livingNowAdapter = new AnchorLivingNowAdapter(context);
                livingRecyclerView.setAdapter(livingNowAdapter);
                livingNowAdapter.setNewInstance(item.getMyFollowListBean().getList());
                // The count badge appears only for more than 3 followed anchors and is capped: a
                // count of 150 shows 99+ and 42 shows 42.
                if (item.getMyFollowListBean().getCount() > 3) {
                    if (item.getMyFollowListBean().getCount() > 99) {
                        badgeView.setBadgeText("99+");
                    } else {
                        badgeView.setBadgeText(item.getMyFollowListBean().getCount() + "");
                    }
                    badgeView.setBadgeGravity(Gravity.END | Gravity.TOP);
                    badgeView.setGravityOffset(2, true);
                    badgeView.setBadgePadding(8, true);
                    badgeView.isShown();
                } else {
                    badgeView.hide(false);
                }

                // The list items and the whole card post the same type 79 event; isFastDoubleClick
                // drops rapid repeat taps.
                livingNowAdapter.setOnItemClickListener((adapter, view, position) -> {
                    if (AppUtils.isFastDoubleClick()) {
                        return;
                    }
                    MsgEvent event = new MsgEvent();
                    event.setType(79);
                    EventBus.getDefault().post(event);
                });
                attentionCardLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (AppUtils.isFastDoubleClick()) {
                            // The click is reported to the analytics helper on both the dropped
                            // path and the handled path.
                            SensorsDataAutoTrackHelper.trackViewOnClick(view);
                            return;
                        }
                        MsgEvent event = new MsgEvent();
                        event.setType(79);
                        EventBus.getDefault().post(event);
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    }
                });
                break;
        }
    }

    @Override
    public void onViewDetachedFromWindow(BlindDateListViewHolder holder) {
        // Routes the framework's detach callback to onHolderDetached, which also calls the
        // superclass.
        onHolderDetached((BlindDateListViewHolder) holder);
    }

    /**
     * Opens the tapped banner's link in a web view along with its share texts, icon, tracking
     * points and id. position indexes the same list the banner adapter was given. A banner with an
     * empty link does nothing.
     */
    private void onBannerClick(final LiveRoomListBean.ListBean bean, Object data, int position) {
        if (TextUtils.isEmpty(bean.getBannerBean().getList().get(position).getLink())) {
            return;
        }
        int bannerId;
        BlindDateBannerBean.ListBean bean1 = bean.getBannerBean().getList().get(position);
        String address = bean1.getLink();
        String title = bean1.getName();
        String wx_title = bean1.getWx_title();
        String wx_content = bean1.getWx_content();
        String wx_icon = bean1.getWx_icon();
        int wexin = bean1.getWeixin();
        String iaAdds = bean1.getPoint();
        String iaAddsWechat = bean1.getPoint_wechat();
        String iaAddsTimeline = bean1.getPoint_timeline();
        bannerId = bean1.getId();
        WebViewActivity.startWebViewWithShare(context, address, title, wx_title, wx_content, wx_icon, wexin, iaAdds, iaAddsWechat, iaAddsTimeline, bannerId);
    }

    /**
     * Does nothing until a banner row has been bound.
     */
    public void setBannerVisible(boolean visible) {
        if (this.banner != null) {
            if (visible) {
                this.banner.setVisibility(View.VISIBLE);
            } else {
                this.banner.setVisibility(View.GONE);
            }
        }
    }

    private boolean isBannerVisible() {
        return banner != null && banner.getVisibility() == View.VISIBLE;
    }

    /**
     * Clearing autoLoop also keeps banners bound later from auto-playing; a hidden banner is not
     * stopped here.
     */
    public void pauseBanner() {
        autoLoop = false;
        if (banner != null && isBannerVisible()) {
            banner.stop();
        }
    }

    /**
     * The banner's own loop flag is set to match before restarting; a hidden banner only picks up
     * the flag on its next bind.
     */
    public void resumeBanner() {
        autoLoop = true;
        if (banner != null && isBannerVisible()) {
            banner.isAutoLoop(autoLoop);
            banner.start();
        }
    }

    /**
     * Releases the last bound banner and does nothing if none was bound.
     */
    public void destroyBanner() {
        if (banner != null) {
            banner.destroy();
        }
    }
}
