/*
 * Shows live rooms in a vertical pager that swipes between rooms. The first room is built from the
 * launch intent extras. When the viewer is not the room owner, more rooms are fetched through
 * LiveRoomListViewModel, once at start and again on each pull-up, and appended to the shared
 * roomList that backs the adapter. The adapter makes VoiceRoomFragment or PersonalLiveFragment
 * pages by liveType. When the pager settles, the old page is told it was unselected and the
 * current page that it was selected. Finishing the activity starts asynchronous teardown through
 * LiveRoomManager.
 */
package com.calvevik.date.main.live;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.ViewPager;

import com.calvevik.common.livedatabus.BusLiveDataManager;
import com.calvevik.common.log.Logger;
import com.calvevik.date.R;
import com.calvevik.date.base.BaseLazyActivity;
import com.calvevik.date.base.MainApplication;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.main.bean.LiveRoomListBean;
import com.calvevik.date.main.bean.LiveRoomListData;
import com.calvevik.date.main.home.adapter.FragmentFactory;
import com.calvevik.date.main.live.adapter.LiveFragmentStatePagerAdapter;
import com.calvevik.date.main.live.base.LiveRoomFragment;
import com.calvevik.date.main.live.fragment.PersonalLiveFragment;
import com.calvevik.date.main.live.fragment.VoiceRoomFragment;
import com.calvevik.date.main.live.room.LiveRoomManager;
import com.calvevik.date.main.live.viewmodel.LiveRoomListViewModel;
import com.calvevik.date.model.CommRespData;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.utils.ActivityNavigator;
import com.calvevik.date.utils.KeyboardUtils2;
import com.calvevik.date.view.PullUpLayout;
import com.calvevik.date.view.VerticalViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 直播间房间切换列表
 */
public class LiveRoomListActivity extends BaseLazyActivity {

    private VerticalViewPager viewPager;
    private PullUpLayout pullLayout;
    private LiveFragmentStatePagerAdapter pagerAdapter;
    /**
     * Index 0 is always the intent room; loaded rooms are only appended, so list indices match
     * pager positions.
     */
    private List<LiveRoomListData> roomList;

    private LiveRoomListViewModel viewModel;

    /**
     * Room-list tab sent to the view model: liveType 1 gives 1, 2 gives 3, 5 gives 5, and any
     * other value keeps the default 3.
     */
    private int liveTab = 3;
    /**
     * Last settled pager position; used to unselect the previous page and to decide whether to
     * show the no-more-rooms hint.
     */
    private int currentPosition;

    /**
     * True while a list request is outstanding; further calls are dropped until a response
     * arrives.
     */
    private boolean loadingInProgress; // 是否正在加载列表数据;

    /**
     * Incremented on every loadRoomList call, including dropped ones, so a response can tell
     * whether a newer pull happened since it was sent.
     */
    private int requestCounter;


    @Override
    protected void initViews() {
        super.initViews();
        ((MainApplication) getApplication()).initLiveSdk();
        keepScreenOn(getWindow());
        // Touching the first child of the content view hides the soft keyboard.
        KeyboardUtils2.setupHideKeyboardOnTouch(((ViewGroup) this.findViewById(android.R.id.content)).getChildAt(0), this);
        viewPager = (VerticalViewPager) findViewOf(R.id.act_live_room_list_v_view_pager);
        pullLayout = (PullUpLayout) findViewOf(R.id.act_live_room_list_pull_layout);
    }

    protected void keepScreenOn(Window window) {
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void initData() {
        super.initData();

        viewModel = ViewModelProviders.of(this).get(LiveRoomListViewModel.class);
        // 1. 如果是直接进入的房主自己的直播间 暂时关闭 roomlist 拉取房间数据的逻辑
        // 2. 如果非房主身份进入 roomlist 拉取房间数据的逻辑不受约束
        boolean isRoomOwner = parseIntent();
        // An owner cannot swipe or pull to other rooms; the "live_audience" bus event can change
        // this later.
        viewPager.setEnableScrollEvent(!isRoomOwner);
        pullLayout.setTouchEnabled(!isRoomOwner);

        pagerAdapter = new LiveFragmentStatePagerAdapter(getSupportFragmentManager(), new FragmentFactory<LiveRoomListData>() {
            @Override
            public Fragment createFragment(LiveRoomListData room, int pos) {
                Bundle bundle = room.generateArgs();
                // The params-init flag is used only once: the first fragment made for the intent
                // room gets true, and the flag is then cleared. Any later fragment for that room
                // gets false, and loaded rooms always get false.
                boolean initParams = room.mParamsInit;
                room.mParamsInit = false;
                bundle.putBoolean("params_init", initParams);
                bundle.putInt("page_position", pos);
                // liveType 5 and any type other than 2 both give a VoiceRoomFragment; only 2 gives
                // a PersonalLiveFragment.
                if (room.liveType == 5) {
                    return VoiceRoomFragment.tryLoad(bundle);
                }
                return room.liveType == 2
                        ? PersonalLiveFragment.tryLoad(bundle)
                        : VoiceRoomFragment.tryLoad(bundle);
            }
        });
        pagerAdapter.setRooms(roomList);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                // Work happens only once a swipe has settled. The previous page is unselected
                // before the current one is selected, and the current page is selected again even
                // when the swipe settles back on the same position.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    final int position = viewPager.getCurrentItem();
                    if (currentPosition != position) {
                        // 通知切换前的房间已取消选中
                        notifyPageSelected(currentPosition, false);
                    }
                    Logger.debug("onPageScrollStateChanged currPosition=" + currentPosition + "; position=" + position);
                    notifyPageSelected(position, true);
                    currentPosition = position;
                }


            }
        });

        // The first page never gets a settle event, so it is selected here after 500 ms, unless
        // the user has already moved to another page.
        viewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (currentPosition != 0) {
                    return;
                }
                notifyPageSelected(0, true);
            }
        }, 500L);

        if (!isRoomOwner) {
            loadRoomList(false);
        }
    }

    /**
     * fromOwner 为初始进入本地room
     */
    private boolean parseIntent() {
        // Reads the launch extras with defaults (id 0, live-tab 1, allow_chat 1, other numbers 0,
        // booleans false, strings null); the "live-tab" value becomes the room's liveType, and the
        // method returns the is-room-owner flag.
        Intent intent = getIntent();
        int rid = intent.getIntExtra("id", 0);
        String roomName = intent.getStringExtra("room-name");
        boolean fromOwner = intent.getBooleanExtra("is-room-owner", false);
        String ownerUserId = intent.getStringExtra("room-owner-user_id");
        int liveType = intent.getIntExtra("live-tab", 1);
        String rtcChannelName = intent.getStringExtra("channel_name");
        boolean isAnchorEnterLive = intent.getBooleanExtra("is_anchor_enter_live", false);
        int prev_rid = intent.getIntExtra("last_personal_live_id", 0);
        String ownerRtcId = intent.getStringExtra("owner_rtc_id");
        String chatRoomId = intent.getStringExtra("chat_room_id");
        String isSuper = intent.getStringExtra("is_super");
        String teamId = intent.getStringExtra("team_id");
        String anchorAvatar = intent.getStringExtra("anchor_avatar");
        int liveCallFee = intent.getIntExtra("live_call_fee", 0);
        int livePrivateFee = intent.getIntExtra("live_private_fee", 0);

        int aid = intent.getIntExtra("aid", 0);
        int userLevel = intent.getIntExtra("user_level", 0);
        int userNobleId = intent.getIntExtra("user_noble_id", 0);
        String userNobleCarUrl = intent.getStringExtra("user_noble_car_url");
        String isGuard = intent.getStringExtra("is_guard");
        int isShadow = intent.getIntExtra("is_shadow", 0);

        int allowChat = intent.getIntExtra("allow_chat", 1);
        int coin = intent.getIntExtra("coin", 0);
        int commentLimit = intent.getIntExtra("comment_limit", 0);
        boolean isStartPK = intent.getBooleanExtra("room_is_pk", false);
        boolean isFreeBlindDate = intent.getBooleanExtra("free_blind_date", false);
        String anchorName = intent.getStringExtra("anchor_name");
        boolean isManager = intent.getBooleanExtra("is_manager", false);

        int app_jump_type = intent.getIntExtra("jump_type", 0);
        String giftName = intent.getStringExtra("gift_name");
        String redPacketOwnerName = intent.getStringExtra("red_packet_owner_name");
        // Created on demand; the intent room is appended whether or not the list already holds
        // entries.
        if (roomList == null) {
            roomList = new ArrayList<>();
        }
        LiveRoomListData roomListData = new LiveRoomListData();
        roomListData.isOwner = fromOwner;
        roomListData.redPacketOwnerName = redPacketOwnerName;
        roomListData.roomName = roomName;
        roomListData.anchorAvatar = anchorAvatar;
        roomListData.rid = rid;
        roomListData.ownerUserId = ownerUserId;
        roomListData.liveType = liveType;
        roomListData.rtcChannelName = rtcChannelName;
        roomListData.mIsAnchorEnterLive = isAnchorEnterLive;
        roomListData.mPreRid = prev_rid;
        roomListData.ownerRtcUid = ownerRtcId;
        roomListData.mChatRoomId = chatRoomId;
        roomListData.mIsSuper = isSuper;
        roomListData.teamId = teamId;
        roomListData.aid = aid;
        roomListData.live_call_fee = liveCallFee;
        roomListData.live_private_fee = livePrivateFee;
        roomListData.isStartPK = isStartPK;

        roomListData.userLevel = userLevel;
        roomListData.userNobleId = userNobleId;
        roomListData.userNobleCarUrl = userNobleCarUrl;
        roomListData.isGuard = isGuard;
        roomListData.isShadow = isShadow;

        roomListData.allowChat = allowChat;
        roomListData.coin = coin;
        roomListData.commentLimit = commentLimit;

        roomListData.anchorName = anchorName;
        roomListData.isFreeBlindData = isFreeBlindDate;
        roomListData.isManager = isManager;
        roomListData.jumpType = app_jump_type;
        roomListData.giftName = giftName;
        {
            // 收集开始时单条数据表示的是当前字段内的所有参数数据填充成功,需要特别标签
            // 因为一条开始数据只表示当前连接房间数据,所以在滑动viewpager 上下创建房间时不应该使用这个参数 rid
            roomListData.mParamsInit = true;
        }
        roomList.add(roomListData);
        // For example, an intent live-tab of 2 makes liveTab 3, so the list request asks for tab
        // 3.
        if (liveType == 1) liveTab = 1;
        if (liveType == 2) liveTab = 3;
        if (liveType == 5) liveTab = 5;

        return fromOwner;
    }

    /**
     * 加载列表推荐 (非 roomowner)
     *
     * @param toNextPage true 是手动拉动界面换页, false 界面展示时加载列表数据
     */
    private void loadRoomList(boolean toNextPage) {
        // The counter goes up before the in-progress check. So if pull A (id 1) is in flight and
        // pull B (id 2) is dropped, A's response sees 1 != 2 and does not jump pages.
        final int requestId = ++requestCounter; // 记录请求的流水号
        if (loadingInProgress) { // 刷新请求进行中,丢弃本次请求
            return;
        }

        {// 标记正在进行列表请求的动作
            loadingInProgress = true;
        }

        // Each call observes a new LiveData bound to this activity's lifecycle, and its value
        // arrives untyped and is cast.
        viewModel.loadRoomList(liveTab, toNextPage).observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                final CommRespData<LiveRoomListBean> respData = (CommRespData<LiveRoomListBean>) o;
                {// 请求已完成
                    // Cleared on every response, success or failure, so the next pull can send a
                    // request again.
                    loadingInProgress = false;
                }
                if (respData.success && respData.mData != null) {
                    LiveRoomListBean roomListBean = respData.mData;
                    List<LiveRoomListBean.ListBean> listBeans = roomListBean.getList();
                    if (listBeans != null && listBeans.size() > 0) {
                        int size = listBeans.size();
                        boolean newAdded = false;
                        int newAddedPosition = -1;
                        for (int i = 0; i < size; i++) {
                            LiveRoomListBean.ListBean item = listBeans.get(i);
                            // Only items whose status_room is 1 become pages.
                            if (item.getStatus_room() != 1) {
                                continue;
                            }

                            LiveRoomListData roomListData = new LiveRoomListData();
                            // mapLiveTab turns the server type into the liveType values that
                            // createFragment switches on.
                            roomListData.liveType = ActivityNavigator.mapLiveTab(item.getType()); // 和liveTab的值保持一致
                            roomListData.mIsSuper = UserSession.getInstance().isSuper() ? "1" : "0";
                            roomListData.mParamsInit = false;
                            roomListData.rid = item.getId();
                            roomListData.ownerRtcUid = item.getUnique_id();
                            roomListData.ownerUserId = item.getUid();
                            roomListData.anchorAvatar = item.getAvatar();
                            roomListData.mChatRoomId = String.valueOf(item.getChat_room_id());
                            roomListData.rtcChannelName = item.getChannel_name();
                            // Entries already present by LiveRoomListData equality are skipped, so
                            // repeated results do not add duplicate pages.
                            if (!roomList.contains(roomListData)) {
                                newAdded = true;
                                // Overwritten for each new room, so it ends at the last one added.
                                // With 3 rooms and 2 new items, they land at 3 and 4 and the pager
                                // jumps to 4.
                                newAddedPosition = roomList.size();
                                roomList.add(roomListData);
                            }

                        }
                        if (newAdded) {
                            Logger.debug("loadLiveListData ====>" + roomList.size());
                            // The same list reference is passed again after appending, so the
                            // adapter sees the new rooms.
                            pagerAdapter.setRooms(roomList);
                            // 检查两次请求之间用户是否有翻页操作
                            if (toNextPage && requestId == requestCounter) {
                                // 切换到新增集合的position
                                viewPager.setCurrentItem(newAddedPosition);
                            }
                        } else if (toNextPage) {
                            // When a pull adds nothing and the user is on the last page, the
                            // no-more-rooms hint is shown.
                            if (currentPosition == roomList.size() - 1) {
                                // 刷新结束后没有数据的新增
                                // 且当前页面是最后一页则提示
                                ToastUtils.showToast(LiveRoomListActivity.this.getString(R.string.no_more_live_room_hint));
                            }

                        }

                    } else if (toNextPage && currentPosition == roomList.size() - 1) {
                        ToastUtils.showToast(LiveRoomListActivity.this.getString(R.string.no_more_live_room_hint));
                    }
                }
            }
        });
    }

    private void notifyPageSelected(int position, boolean selected) {
        // The adapter may have no fragment, or a fragment of another type, at this position; only
        // LiveRoomFragment pages are notified.
        Fragment fragment = pagerAdapter.getFragment(position);
        Logger.debug("notifyPageSelected fragment=" + fragment);
        if (fragment instanceof LiveRoomFragment) {
            LiveRoomFragment liveRoomFragment = (LiveRoomFragment) fragment;
            if (selected) {
                liveRoomFragment.onPageSelected();
            } else {
                liveRoomFragment.onPageUnselected();
            }
        }
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        pullLayout.setListener(new PullUpLayout.PullUpListener() {
            @Override
            public void onPullStart() {
                // A pull-up asks for the next page, and a successful result may move the pager to
                // the new rooms.
                loadRoomList(true);
            }
        });

        BusLiveDataManager.getInstance().getLiveData("live_audience").observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                // The bus value switches both pull-up and swiping, overriding the owner lock set
                // in initData.
                Boolean aBoolean = (Boolean) o;
                pullLayout.setTouchEnabled(aBoolean);
                viewPager.setEnableScrollEvent(aBoolean);
            }
        });
    }


    @Override
    public void finish() {
        Logger.debug("finish ====>");
        // Room teardown starts before the activity finishes; it runs asynchronously.
        LiveRoomManager.getInstance().destroyAsync();
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.debug("onDestroy ====>");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_live_room_list;
    }

    @Override
    protected boolean isStatusBarDark() {
        return false;
    }
}
