/*
 * Shows a ranking screen with four time-range tabs, each backed by a child page from
 * LiveListTimeTypeFragment, above a header that displays the top three entries for the selected
 * range. Lists arrive over EventBus as MsgEvent type 56; setListByType caches each one under its
 * range and redraws the header through showTopThree only when that range matches selectedPage.
 * Page changes redraw the header from the cached list, so the four lists and selectedPage are
 * shared between the event path and the swipe path. Tapping a header avatar either enters that
 * entrant's live room through LiveEnterRepository or opens their profile.
 */
package com.calvevik.date.main.live.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.viewpager.widget.ViewPager;

import com.calvevik.base.click.AppUtils;
import com.calvevik.base.click.SafeClickListener;
import com.calvevik.common.log.Logger;
import com.calvevik.common.glide.ImageLoader;
import com.calvevik.date.R;
import com.calvevik.date.base.BaseLazyFragment;
import com.calvevik.date.eventbus.MsgEvent;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.main.bean.IsEnterLiveBean;
import com.calvevik.date.main.bean.NetListBean;
import com.calvevik.date.main.home.shortvideo.comment.format.CommentState;
import com.calvevik.date.main.live.adapter.LiveCommPagerAdapter;
import com.calvevik.date.main.live.room.LiveEnterRepository;
import com.calvevik.date.main.live.room2.NimChatRoomManager;
import com.calvevik.date.main.me.detail.UserDetailActivity;
import com.calvevik.date.model.CommRespData;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.utils.ActivityNavigator;
import com.calvevik.date.view.LiveStatusView;
import com.google.android.material.tabs.TabLayout;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 描述:魅力榜排行榜
 */
public class CharmListFragment extends BaseLazyFragment {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ImageView bgImage;
    private ImageView iconImage;
    //中间
    private ImageView intermediateAvatarIv;
    private ImageView intermediateIv;
    private RelativeLayout intermediateLivingLayout;
    private LiveStatusView intermediateLivingStatus;
    private TextView intermediateNicknameTv;
    private TextView intermediateIncomeTv;
    private View intermediateLine;
    private TextView intermediateLoseTv;
    //最高
    private ImageView highestAvatarIv;
    private ImageView highestIv;
    private RelativeLayout highestLivingLayout;
    private LiveStatusView highestLivingStatus;
    private TextView highestNicknameTv;
    private TextView highestIncomeTv;
    private View highestLine;
    private TextView highestLoseTv;
    //最低
    private ImageView primaryAvatarIv;
    private ImageView primaryIv;
    private RelativeLayout primaryLivingLayout;
    private LiveStatusView primaryLivingStatus;
    private TextView primaryNicknameTv;
    private TextView primaryIncomeTv;
    private View primaryLine;
    private TextView primaryLoseTv;

    /**
     * Written on every page change and read when a list arrives.
     */
    private int selectedPage;
    /**
     * One cached list per range, replaced whole by setListByType; initData starts them empty so a
     * page change before any event draws three empty slots.
     */
    private List<NetListBean.ListBean> hourList;
    private List<NetListBean.ListBean> yesterdayList;
    private List<NetListBean.ListBean> weekList;
    private List<NetListBean.ListBean> monthList;

    private String[] tabTitles;

    @Override
    protected void initView(Bundle savedInstanceState) {
        tabLayout = findView(R.id.tablayout);
        viewPager = findView(R.id.viewpager);
        bgImage = findView(R.id.iv_net_list_bg);
        iconImage = findView(R.id.iv_net_list_icon);
        intermediateAvatarIv = findView(R.id.net_list_intermediate_avatar_iv);
        intermediateIv = findView(R.id.net_list_intermediate_iv);
        intermediateLivingLayout = findView(R.id.rl_net_list_intermediate_living);
        intermediateLivingStatus = findView(R.id.tv_net_list_intermediate_living_status);
        intermediateNicknameTv = findView(R.id.net_list_intermediate_nickname_tv);
        intermediateIncomeTv = findView(R.id.net_list_intermediate_income_tv);
        intermediateLine = findView(R.id.vv_net_list_intermediate_line);
        intermediateLoseTv = findView(R.id.tv_net_list_intermediate_lose);
        highestAvatarIv = findView(R.id.net_list_highest_avatar_iv);
        highestIv = findView(R.id.net_list_highest_iv);
        highestLivingLayout = findView(R.id.rl_net_list_highest_living);
        highestLivingStatus = findView(R.id.tv_net_list_highest_living_status);
        highestNicknameTv = findView(R.id.net_list_highest_nickname_tv);
        highestIncomeTv = findView(R.id.net_list_highest_income_tv);
        highestLine = findView(R.id.vv_net_list_highest_line);
        highestLoseTv = findView(R.id.tv_net_list_highest_lose);
        primaryAvatarIv = findView(R.id.net_list_primary_avatar_iv);
        primaryIv = findView(R.id.net_list_primary_iv);
        primaryLivingLayout = findView(R.id.rl_net_list_primary_living);
        primaryLivingStatus = findView(R.id.tv_net_list_primary_living_status);
        primaryNicknameTv = findView(R.id.live_reward_list_primary_nickname_tv);
        primaryIncomeTv = findView(R.id.net_list_primary_income_tv);
        primaryLine = findView(R.id.vv_net_list_primary_line);
        primaryLoseTv = findView(R.id.tv_net_list_primary_lose);

        // The three status views observe this fragment's lifecycle; onDestroy removes the same
        // three, so additions here must be mirrored there.
        getLifecycle().addObserver(highestLivingStatus);
        getLifecycle().addObserver(intermediateLivingStatus);
        getLifecycle().addObserver(primaryLivingStatus);
    }

    @Override
    protected void initData() {
        // Title order fixes the tab and page index: 0 hour, 1 yesterday, 2 last week, 3 last
        // month.
        tabTitles = new String[]{getString(R.string.personal_live_hour_list), getString(R.string.yesterday_list), getString(R.string.last_week_list), getString(R.string.last_month_list)};
        LiveCommPagerAdapter pagerAdapter = new LiveCommPagerAdapter(getChildFragmentManager());
        // Registration happens here, so events posted before initData runs are never received by
        // this fragment.
        EventBus.getDefault().register(this);

        hourList = new ArrayList<>();
        yesterdayList = new ArrayList<>();
        weekList = new ArrayList<>();
        monthList = new ArrayList<>();
        ImageLoader.loadImage(activity, "", iconImage, R.drawable.icon_charm_list);
        ArrayList<Fragment> fragments = new ArrayList<>();
        // Page order fixes the type numbers: page 0 gets 4 and pages 1 to 3 get 1 to 3, the same
        // rule setListByType uses to compare a type with selectedPage, so reordering pages means
        // changing that rule too.
        fragments.add(LiveListTimeTypeFragment.newInstance(0, 4));
        fragments.add(LiveListTimeTypeFragment.newInstance(0, 1));
        fragments.add(LiveListTimeTypeFragment.newInstance(0, 2));
        fragments.add(LiveListTimeTypeFragment.newInstance(0, 3));
        pagerAdapter.setFragments(fragments);
        viewPager.setAdapter(pagerAdapter);

        // Tabs are added in page order so a tab position can be passed straight to setCurrentItem.
        tabLayout.addTab(tabLayout.newTab().setText(tabTitles[0]));
        tabLayout.addTab(tabLayout.newTab().setText(tabTitles[1]));
        tabLayout.addTab(tabLayout.newTab().setText(tabTitles[2]));
        tabLayout.addTab(tabLayout.newTab().setText(tabTitles[3]));

        // TabLayout selects the first tab as it is added, before the listener below exists, so tab
        // 0 must be bolded by hand here.
        String fristText = tabLayout.getTabAt(0).getText().toString().trim();
        SpannableString fristSpan = new SpannableString(fristText);
        fristSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, fristText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        tabLayout.getTabAt(0).setText(fristSpan);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Syncs the pager first, so analytics tracking and restyling both happen after the
                // page switch is requested.
                viewPager.setCurrentItem(tab.getPosition());
                // A tab without text is still tracked but gets no restyle.
                if (tab.getText() == null) {
                    SensorsDataAutoTrackHelper.trackTabLayoutSelected(this, tab);
                    return;
                }
                // The title is rebuilt as a new SpannableString with a bold span over its full
                // trimmed length; setText replaces any earlier span.
                String text = tab.getText().toString().trim();
                SpannableString span = new SpannableString(text);
                span.setSpan(new StyleSpan(Typeface.BOLD), 0, text.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                tab.setText(span);
                SensorsDataAutoTrackHelper.trackTabLayoutSelected(this, tab);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                if (tab == null || tab.getText() == null) {
                    return;
                }
                // A NORMAL span over a fresh copy of the text drops the bold applied when the tab
                // was selected.
                String text = tab.getText().toString().trim();
                SpannableString span = new SpannableString(text);
                span.setSpan(new StyleSpan(Typeface.NORMAL), 0, text.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                tab.setText(span);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // The super call keeps the tab strip following swipes; the override then redraws the
        // header, e.g. swiping to page 2 sets selectedPage to 2 and shows weekList.
        TabLayout.TabLayoutOnPageChangeListener changeListener = new TabLayout.TabLayoutOnPageChangeListener(tabLayout) {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                selectedPage = position;
                if (position == 0) {
                    showTopThree(hourList);
                } else if (position == 1) {
                    showTopThree(yesterdayList);
                } else if (position == 2) {
                    showTopThree(weekList);
                } else {
                    showTopThree(monthList);
                }
            }
        };
        viewPager.addOnPageChangeListener(changeListener);
        // A limit equal to the page count keeps all four child pages alive, so swiping never
        // destroys and recreates any of them.
        viewPager.setOffscreenPageLimit(fragments.size());
    }

    /**
     * Delivered on the main thread, so the handler may touch views directly; any type other than
     * 56 is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgEvent(MsgEvent event) {
        if (event.getType() == 56) {
            setListByType(event.getNetListType(), event.getNetListBeans());
        }
    }

    /**
     * The type numbers follow the page mapping in initData, with 4 meaning the hour list. An
     * unknown type stores nothing and redraws nothing.
     */
    private void setListByType(int type, List<NetListBean.ListBean> listBeans) {
        if (type == 1) {
            yesterdayList = listBeans;
        } else if (type == 2) {
            weekList = listBeans;
        } else if (type == 3) {
            monthList = listBeans;
        } else if (type == 4) {
            hourList = listBeans;
        }

        // Only the selected tab's list redraws the header. A null list is stored,
        // but nothing is redrawn.
        if (listBeans != null && type == (selectedPage == 0 ? 4 : selectedPage)) {
            showTopThree(listBeans);
        }
    }

    /**
     * Fills slot index 0 into the highest views, 1 into the intermediate views and 2 into the
     * primary views; a slot is filled only when the list is longer than its index. Example: a
     * two-entry list fills highest and intermediate, while primary shows the empty-list name,
     * blank income, an invisible rank icon and no live badge. Each total must parse as a long, or
     * Long.parseLong throws NumberFormatException. The click listeners are replaced on every call
     * and capture this list.
     */
    private void showTopThree(List<NetListBean.ListBean> listBeans) {
        // INVISIBLE rather than GONE keeps the rank icon's space so the header layout does not
        // shift for short lists.
        highestIv.setVisibility(listBeans.size() > 0 ? View.VISIBLE : View.INVISIBLE);
        ImageLoader.loadImage(activity, listBeans.size() > 0 ? listBeans.get(0).getAvatar() : "", highestAvatarIv, R.drawable.icon_user_default_avatar);
        highestNicknameTv.setText(listBeans.size() > 0 ? listBeans.get(0).getName() : activity.getResources().getString(R.string.net_list_empty));
        // Income text is the fixed prefix, two spaces, then the total passed through
        // CommentState's formatCount.
        highestIncomeTv.setText(listBeans.size() > 0 ? ("获得" + "花花") + "  " + CommentState.getInstance().formatCount(Long.parseLong(listBeans.get(0).getTotal())) : "");
        // A non-zero room marks the entrant as live: the badge layout is shown and the status view
        // gets 2, otherwise GONE and 1.
        highestLivingLayout.setVisibility(listBeans.size() > 0 && (listBeans.get(0).getRoom() != 0) ? View.VISIBLE : View.GONE);
        highestLivingStatus.setPlaying(listBeans.size() > 0 && (listBeans.get(0).getRoom() != 0) ? 2 : 1);
        // The click reads the captured list at tap time, so after enterLiveRoom clears an ended
        // room to 0 the next tap opens the profile instead of retrying the room.
        highestAvatarIv.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View view) {
                if (listBeans.size() > 0) {
                    if (listBeans.get(0).getRoom() != 0) {
                        enterLiveRoom(0, listBeans.get(0));
                    } else {
                        // Only the profile path checks for a fast double click; the live path has
                        // no such check here.
                        if (AppUtils.isFastDoubleClick()) {
                            return;
                        }
                        UserDetailActivity.start(getActivity(), listBeans.get(0).getUid());
                    }
                }
            }
        });
        // Same rules as slot 0, for the entry at index 1.
        intermediateIv.setVisibility(listBeans.size() > 1 ? View.VISIBLE : View.INVISIBLE);
        ImageLoader.loadImage(activity, listBeans.size() > 1 ? listBeans.get(1).getAvatar() : "", intermediateAvatarIv, R.drawable.icon_user_default_avatar);
        intermediateNicknameTv.setText(listBeans.size() > 1 ? listBeans.get(1).getName() : activity.getResources().getString(R.string.net_list_empty));
        intermediateIncomeTv.setText(listBeans.size() > 1 ? ("获得" + "花花") + "  " + CommentState.getInstance().formatCount(Long.parseLong(listBeans.get(1).getTotal())) : "");
        intermediateLivingLayout.setVisibility(listBeans.size() > 1 && (listBeans.get(1).getRoom() != 0) ? View.VISIBLE : View.GONE);
        intermediateLivingStatus.setPlaying(listBeans.size() > 1 && (listBeans.get(1).getRoom() != 0) ? 2 : 1);
        intermediateAvatarIv.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View view) {
                if (listBeans.size() > 1) {
                    if (listBeans.get(1).getRoom() != 0) {
                        enterLiveRoom(1, listBeans.get(1));
                    } else {
                        if (AppUtils.isFastDoubleClick()) {
                            return;
                        }
                        UserDetailActivity.start(getActivity(), listBeans.get(1).getUid());
                    }
                }
            }
        });
        // Same rules as slot 0, for the entry at index 2.
        primaryIv.setVisibility(listBeans.size() > 2 ? View.VISIBLE : View.INVISIBLE);
        ImageLoader.loadImage(activity, listBeans.size() > 2 ? listBeans.get(2).getAvatar() : "", primaryAvatarIv, R.drawable.icon_user_default_avatar);
        primaryNicknameTv.setText(listBeans.size() > 2 ? listBeans.get(2).getName() : activity.getResources().getString(R.string.net_list_empty));
        primaryIncomeTv.setText(listBeans.size() > 2 ? ("获得" + "花花") + "  " + CommentState.getInstance().formatCount(Long.parseLong(listBeans.get(2).getTotal())) : "");
        primaryLivingLayout.setVisibility(listBeans.size() > 2 && (listBeans.get(2).getRoom() != 0) ? View.VISIBLE : View.GONE);
        primaryLivingStatus.setPlaying(listBeans.size() > 2 && (listBeans.get(2).getRoom() != 0) ? 2 : 1);
        primaryAvatarIv.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View view) {
                if (listBeans.size() > 2) {
                    if (listBeans.get(2).getRoom() != 0) {
                        enterLiveRoom(2, listBeans.get(2));
                    } else {
                        if (AppUtils.isFastDoubleClick()) {
                            return;
                        }
                        UserDetailActivity.start(getActivity(), listBeans.get(2).getUid());
                    }
                }
            }
        });
    }

    /**
     * 进入主播直播间
     */
    private void enterLiveRoom(int type, NetListBean.ListBean bean) {
        if (NimChatRoomManager.getInstance().isConnected() || NimChatRoomManager.getInstance().isPaused()) {
            ToastUtils.show((Object) getString(R.string.in_live_room));
            return;
        }
        Logger.log("chatroomId = " + NimChatRoomManager.getInstance().getRoomId2());
        showLoading(false);
        String token = PreferenceStore.getString2("access_token");
        // The LiveData is observed with this fragment as owner, so the callback stops once the
        // fragment is destroyed; the room number is sent as its decimal string.
        LiveEnterRepository.getInstance().enterLive(token, bean.getRoom() + "").observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                handleEnterResult((CommRespData<IsEnterLiveBean>) o);
            }

            public void handleEnterResult(CommRespData<IsEnterLiveBean> result) {
                // The loading shown before the request is dismissed on every result, including
                // errors other than 601000, which change nothing else.
                dismissLoading();
                if (result.success) {
                    // If the returned chat room is the one already joined, only a toast is shown
                    // and no navigation happens.
                    if (NimChatRoomManager.getInstance().isCurrentRoom(String.valueOf(result.mData.getInfo().getChat_room_id()))) {
                        ToastUtils.show((Object) getString(R.string.in_live_room));
                    } else {
                        // Posts a type 80 event carrying the current chat room id before starting
                        // the new room, then finishes the host activity.
                        MsgEvent event = new MsgEvent();
                        event.setType(80);
                        event.setChatRoomId(NimChatRoomManager.getInstance().getRoomId2());
                        EventBus.getDefault().post(event);
                        ActivityNavigator.startLiveRoom(requireActivity(), result, result.mData.getInfo().getType(), false, 0, false);
                        finishHostActivity();
                    }
                } else if (result.errorCode == 601000) {
                    // 直播已结束，隐藏直播状态
                    bean.setRoom(0L);
                    if (type == 0) {
                        highestLivingLayout.setVisibility(View.GONE);
                        highestLivingStatus.setPlaying(1);
                    } else if (type == 1) {
                        intermediateLivingLayout.setVisibility(View.GONE);
                        intermediateLivingStatus.setPlaying(1);
                    } else {
                        primaryLivingLayout.setVisibility(View.GONE);
                        primaryLivingStatus.setPlaying(1);
                    }
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers destruction before initView ran; all three views are set together
        // there, so checking one is enough.
        if (highestLivingStatus != null) {
            getLifecycle().removeObserver(highestLivingStatus);
            getLifecycle().removeObserver(intermediateLivingStatus);
            getLifecycle().removeObserver(primaryLivingStatus);
        }
        // initData may never have run, so unregistering is guarded by isRegistered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_live_list_type;
    }

    @Override
    protected boolean isLazyLoad() {
        return true;
    }
}
