/*
 * Shows a three-tab ranking screen whose header draws the top three entries of whichever period
 * page is current. initData builds one child fragment per tab and links the tabs and the pager, so
 * a tab tap moves the pager and a page change redraws the header. Ranking data arrives as EventBus
 * events of type 57. updateRankList stores each list by its period and draws it only if that page
 * is showing. Tapping a header avatar either enters that entry's live room through
 * LiveEnterRepository or opens the user detail screen. The three period lists and currentPage are
 * shared by the event handler, the page listener and the click handlers.
 */
package com.calvevik.date.main.live.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.calvevik.base.click.AppUtils;
import com.calvevik.base.click.SafeClickListener;
import com.calvevik.common.glide.ImageLoader;
import com.calvevik.common.log.Logger;
import com.calvevik.date.R;
import com.calvevik.date.base.BaseLazyFragment;
import com.calvevik.date.eventbus.MsgEvent;
import com.calvevik.date.main.bean.NetListBean;
import com.calvevik.date.main.home.shortvideo.comment.format.CommentState;
import com.calvevik.date.main.live.adapter.LiveCommPagerAdapter;
import com.calvevik.date.main.live.room2.NimChatRoomManager;
import com.calvevik.date.main.live.room.LiveEnterRepository;
import com.calvevik.date.main.me.detail.UserDetailActivity;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.utils.ActivityNavigator;
import com.calvevik.date.view.LiveStatusView;
import com.google.android.material.tabs.TabLayout;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RichListFragment extends BaseLazyFragment {
    private ArrayList<Fragment> mFragments;
    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private TabLayout.TabLayoutOnPageChangeListener mPageChangeListener;
    private ImageView iv_net_list_bg;
    private ImageView iv_net_list_icon;

    /**
     * Lists for pages 0, 1 and 2, filled by event types 1, 2 and 3. updateRankList replaces each
     * list whole. initData sets them to empty lists, and after that they are never null.
     */
    private List<NetListBean.ListBean> mDayList;
    private List<NetListBean.ListBean> mWeekList;
    private List<NetListBean.ListBean> mMonthList;
    /**
     * Index of the page last reported by onPageSelected. It starts at 0, which matches the pager's
     * first page. updateRankList compares it with type - 1 to decide whether to draw.
     */
    private int currentPage;

    //"昨日榜", "上周榜", "上月榜"
    private String[] mTitles = {"昨日榜", "上周榜", "上月榜"};
    private ImageView net_list_highest_avatar_iv;
    private ImageView net_list_highest_iv;
    private RelativeLayout rl_net_list_highest_living;
    private LiveStatusView tv_net_list_highest_living_status;
    private TextView net_list_highest_nickname_tv;
    private TextView net_list_highest_income_tv;
    private View vv_net_list_highest_line;
    private TextView tv_net_list_highest_lose;

    private View vv_net_list_intermediate_line;
    private TextView tv_net_list_intermediate_lose;
    private TextView net_list_primary_income_tv;
    private ImageView net_list_primary_iv;
    private RelativeLayout rl_net_list_primary_living;
    private LiveStatusView tv_net_list_primary_living_status;
    private TextView live_reward_list_primary_nickname_tv;
    private ImageView net_list_primary_avatar_iv;
    private View vv_net_list_primary_line;
    private TextView tv_net_list_primary_lose;

    private TextView net_list_intermediate_income_tv;
    private TextView net_list_intermediate_nickname_tv;
    private RelativeLayout rl_net_list_intermediate_living;
    private ImageView net_list_intermediate_iv;
    private ImageView net_list_intermediate_avatar_iv;
    private LiveStatusView tv_net_list_intermediate_living_status;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_live_list_type;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        mTabLayout = findView(R.id.tablayout);
        mViewPager = findView(R.id.viewpager);

        iv_net_list_bg = findView(R.id.iv_net_list_bg);
        iv_net_list_icon = findView(R.id.iv_net_list_icon);

        net_list_intermediate_avatar_iv = findView(R.id.net_list_intermediate_avatar_iv);
        net_list_intermediate_iv = findView(R.id.net_list_intermediate_iv);
        rl_net_list_intermediate_living = findView(R.id.rl_net_list_intermediate_living);
        tv_net_list_intermediate_living_status = findView(R.id.tv_net_list_intermediate_living_status);
        net_list_intermediate_nickname_tv = findView(R.id.net_list_intermediate_nickname_tv);
        net_list_intermediate_income_tv = findView(R.id.net_list_intermediate_income_tv);
        vv_net_list_intermediate_line = findView(R.id.vv_net_list_intermediate_line);
        tv_net_list_intermediate_lose = findView(R.id.tv_net_list_intermediate_lose);

        net_list_highest_avatar_iv = findView(R.id.net_list_highest_avatar_iv);
        net_list_highest_iv = findView(R.id.net_list_highest_iv);
        rl_net_list_highest_living = findView(R.id.rl_net_list_highest_living);
        tv_net_list_highest_living_status = findView(R.id.tv_net_list_highest_living_status);
        net_list_highest_nickname_tv = findView(R.id.net_list_highest_nickname_tv);
        net_list_highest_income_tv = findView(R.id.net_list_highest_income_tv);
        vv_net_list_highest_line = findView(R.id.vv_net_list_highest_line);
        tv_net_list_highest_lose = findView(R.id.tv_net_list_highest_lose);

        net_list_primary_avatar_iv = findView(R.id.net_list_primary_avatar_iv);
        net_list_primary_iv = findView(R.id.net_list_primary_iv);
        rl_net_list_primary_living = findView(R.id.rl_net_list_primary_living);
        tv_net_list_primary_living_status = findView(R.id.tv_net_list_primary_living_status);
        live_reward_list_primary_nickname_tv = findView(R.id.live_reward_list_primary_nickname_tv);
        net_list_primary_income_tv = findView(R.id.net_list_primary_income_tv);
        vv_net_list_primary_line = findView(R.id.vv_net_list_primary_line);
        tv_net_list_primary_lose = findView(R.id.tv_net_list_primary_lose);

        // Each LiveStatusView follows this fragment's lifecycle. onDestroy removes the same three
        // observers.
        getLifecycle().addObserver(tv_net_list_highest_living_status);
        getLifecycle().addObserver(tv_net_list_intermediate_living_status);
        getLifecycle().addObserver(tv_net_list_primary_living_status);
    }

    @Override
    protected void initData() {
        // The child fragment manager makes this fragment the owner of the page fragments.
        LiveCommPagerAdapter pagerAdapter = new LiveCommPagerAdapter(getChildFragmentManager());

        // Registration happens here and not in initView, so onDestroy checks isRegistered before
        // it unregisters.
        EventBus.getDefault().register(this);
        mDayList = new ArrayList<>();
        mWeekList = new ArrayList<>();
        mMonthList = new ArrayList<>();

        ImageLoader.loadImage(activity, "", iv_net_list_bg, R.drawable.bg_rich_list);
        ImageLoader.loadImage(activity, "", iv_net_list_icon, R.drawable.icon_rich_list);

        mFragments = new ArrayList<>();
        for (int i = 0; i < mTitles.length; i++) {
            // The second argument runs 1, 2, 3 for tabs 0, 1, 2. These are the same period types
            // that updateRankList uses to pick a list.
            mFragments.add(LiveListTimeTypeFragment.newInstance(2, i + 1));
        }

        pagerAdapter.setFragments(mFragments);
        mViewPager.setAdapter(pagerAdapter);
        mTabLayout.addTab(mTabLayout.newTab().setText(mTitles[0]));
        mTabLayout.addTab(mTabLayout.newTab().setText(mTitles[1]));
        mTabLayout.addTab(mTabLayout.newTab().setText(mTitles[2]));

        // The selection listener is attached only after the tabs are added, so the first tab's
        // initial selection never reaches it. Its bold title is therefore set here by hand.
        String text = mTabLayout.getTabAt(0).getText().toString().trim();
        SpannableString ss = new SpannableString(text);
        ss.setSpan(new StyleSpan(Typeface.BOLD), 0, text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        mTabLayout.getTabAt(0).setText(ss);

        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                mViewPager.setCurrentItem(tab.getPosition());
                // A tab with no text skips the restyling but is still reported to the analytics
                // helper before returning.
                if (tab.getText() == null) {
                    SensorsDataAutoTrackHelper.trackTabLayoutSelected(this, tab);
                    return;
                }
                String text = tab.getText().toString().trim();
                SpannableString ss = new SpannableString(text);
                ss.setSpan(new StyleSpan(Typeface.BOLD), 0, text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                tab.setText(ss);
                SensorsDataAutoTrackHelper.trackTabLayoutSelected(this, tab);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // The text is rebuilt from the trimmed plain string, so the bold span set on
                // selection is dropped and replaced by a NORMAL one.
                if (tab != null) {
                    if (tab.getText() != null) {
                        String textUnselect = tab.getText().toString().trim();
                        SpannableString ssUnselect = new SpannableString(textUnselect);
                        ssUnselect.setSpan(new StyleSpan(Typeface.NORMAL), 0, textUnselect.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        tab.setText(ssUnselect);
                    }
                }

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // The super call keeps the tab indicator in step with swipes. A tab tap calls
        // setCurrentItem, which also ends up here, so both paths redraw the header. Any position
        // other than 0 or 1 shows the month list.
        mPageChangeListener = new TabLayout.TabLayoutOnPageChangeListener(mTabLayout) {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                currentPage = position;
                if (position == 0) {
                    showRankList(mDayList);
                } else if (position == 1) {
                    showRankList(mWeekList);
                } else {
                    showRankList(mMonthList);
                }

            }
        };
        mViewPager.addOnPageChangeListener(mPageChangeListener);
        // With the limit set to the page count, all three child fragments stay alive while
        // swiping.
        mViewPager.setOffscreenPageLimit(mFragments.size());
    }

    /**
     * MAIN thread delivery lets the handler change views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgEvent(MsgEvent msgEvent) {
        // 57: rank list data event
        if (msgEvent.getType() == 57) {
            Logger.log("====>" + msgEvent.getNetListBeans());

            // The list type is expected to be 1, 2 or 3. Any other value stores nothing, and
            // because type - 1 can never equal a page index, nothing is drawn either.
            updateRankList(msgEvent.getNetListType(), msgEvent.getNetListBeans());
        }
    }

    /**
     * Example: a type 2 list arriving while currentPage is 1 replaces mWeekList and redraws the
     * header at once. If currentPage is 0, the list is only stored, and onPageSelected draws it
     * when the user moves to page 1.
     */
    private void updateRankList(int type, List<NetListBean.ListBean> beans) {
        if (type == 1) {
            mDayList = beans != null ? beans : new ArrayList<>();
        } else if (type == 2) {
            mWeekList = beans != null ? beans : new ArrayList<>();
        } else if (type == 3) {
            mMonthList = beans != null ? beans : new ArrayList<>();
        }

        // A null list is stored as empty but not drawn. Other lists draw only when their page is current.
        if (beans != null) {
            if (currentPage == (type - 1)) {
                showRankList(beans);
            }
        }
    }


    /**
     * Slot mapping: index 0 fills the highest views, index 1 the intermediate views and index 2
     * the primary views. For each slot the marker icon, avatar, name, income, live badge and click
     * target all depend on whether the list has an entry at that index. Example: a two-entry list
     * leaves the primary slot with an invisible marker, the empty-list name, a blank income and a
     * click that does nothing.
     */
    private void showRankList(List<NetListBean.ListBean> mList) {
        // INVISIBLE is used instead of GONE, so the empty slot keeps its space in the layout.
        net_list_highest_iv.setVisibility(mList.size() > 0 ? View.VISIBLE : View.INVISIBLE);
        ImageLoader.loadImage(this.activity, mList.size() > 0 ? mList.get(0).getAvatar() : "", net_list_highest_avatar_iv, R.drawable.icon_user_default_avatar);
        net_list_highest_nickname_tv.setText(mList.size() > 0 ? mList.get(0).getName() : this.activity.getResources().getString(R.string.net_list_empty));
        // The total is read as a string, parsed to a long, then shortened by
        // CommentState.formatCount after the fixed label.
        net_list_highest_income_tv.setText(mList.size() > 0 ? "打赏花花  "+ CommentState.getInstance().formatCount(Long.parseLong(mList.get(0).getTotal())) : "");
        // A room value other than 0 marks the entry as live. The badge and setPlaying(2) follow
        // it, and setPlaying(1) is used otherwise.
        rl_net_list_highest_living.setVisibility(mList.size() > 0 && mList.get(0).getRoom() != 0 ? View.VISIBLE : View.GONE);
        tv_net_list_highest_living_status.setPlaying(mList.size() > 0 && mList.get(0).getRoom() != 0 ? 2 : 1);
        // The listener captures the list given to this call and is replaced on every redraw. A
        // click therefore always acts on the list last drawn, not on lists that were stored but
        // not drawn.
        net_list_highest_avatar_iv.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                if (mList.size() > 0) {
                    if (mList.get(0).getRoom() != 0) {
                        enterLiveRoom(0,mList.get(0));
                    } else {
                        // Only the profile branch checks isFastDoubleClick. The live-room branch
                        // goes straight to enterLiveRoom.
                        if (AppUtils.isFastDoubleClick()) {
                            return;
                        }
                        UserDetailActivity.start(getActivity(), mList.get(0).getUid());
                    }
                }
            }
        });

        // Same steps as the top slot, using index 1 and the intermediate views.
        net_list_intermediate_iv.setVisibility(mList.size() > 1 ? View.VISIBLE : View.INVISIBLE);
        ImageLoader.loadImage(this.activity, mList.size() > 1 ? mList.get(1).getAvatar() : "", net_list_intermediate_avatar_iv, R.drawable.icon_user_default_avatar);
        net_list_intermediate_nickname_tv.setText(mList.size() > 1 ? mList.get(1).getName() : this.activity.getResources().getString(R.string.net_list_empty));
        net_list_intermediate_income_tv.setText(mList.size() > 1 ? "打赏花花  "+CommentState.getInstance().formatCount(Long.parseLong(mList.get(1).getTotal())) : "");
        rl_net_list_intermediate_living.setVisibility(mList.size() > 1 && mList.get(1).getRoom() != 0 ? View.VISIBLE : View.GONE);
        tv_net_list_intermediate_living_status.setPlaying(mList.size() > 1 && mList.get(1).getRoom() != 0 ? 2 : 1);
        net_list_intermediate_avatar_iv.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                if (mList.size() > 1) {
                    if (mList.get(1).getRoom() != 0) {
                        enterLiveRoom(1,mList.get(1));
                    } else {
                        if (AppUtils.isFastDoubleClick()) {
                            return;
                        }
                        UserDetailActivity.start(getActivity(),mList.get(1).getUid());
                    }
                }
            }
        });

        // Same steps again, using index 2 and the primary views.
        net_list_primary_iv.setVisibility(mList.size() > 2 ? View.VISIBLE : View.INVISIBLE);
        ImageLoader.loadImage(this.activity, mList.size() > 2 ? mList.get(2).getAvatar() : "", net_list_primary_avatar_iv, R.drawable.icon_user_default_avatar);
        live_reward_list_primary_nickname_tv.setText(mList.size() > 2 ? mList.get(2).getName() : this.activity.getResources().getString(R.string.net_list_empty));
        net_list_primary_income_tv.setText(mList.size() > 2 ? "打赏花花  "+CommentState.getInstance().formatCount(Long.parseLong(mList.get(2).getTotal())) : "");
        rl_net_list_primary_living.setVisibility(mList.size() > 2 && mList.get(2).getRoom() != 0 ? View.VISIBLE : View.GONE);
        tv_net_list_primary_living_status.setPlaying(mList.size() > 2 && mList.get(2).getRoom() != 0 ? 2 : 1);
        net_list_primary_avatar_iv.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                if (mList.size() > 2) {
                    if (mList.get(2).getRoom() != 0) {
                        enterLiveRoom(2,mList.get(2));
                    } else {
                        if (AppUtils.isFastDoubleClick()) {
                            return;
                        }
                        UserDetailActivity.start(getActivity(),mList.get(2).getUid());
                    }
                }
            }
        });
    }


    /**
     * The position is 0, 1 or 2 and names the header slot to update if the room turns out to be
     * closed. listBean is the same object held in the stored list, so changes to it persist across
     * redraws.
     */
    private void enterLiveRoom(int position, NetListBean.ListBean listBean) {
        // A connected or paused chat room blocks any new entry, and the user gets only a toast.
        if (NimChatRoomManager.getInstance().isConnected() || NimChatRoomManager.getInstance().isPaused()) {
            /**
             * 不能去进行其他房间的操作
             */
            ToastUtils.show((Object) getString(R.string.in_live_room));
            return;
        }
        // The loading indicator is dismissed first thing in the observer, on both the success and
        // the failure path.
        showLoading(false);
        String token = PreferenceStore.getString2("access_token");
        // The room number is sent as a string, and the result is observed with this fragment as
        // lifecycle owner.
        LiveEnterRepository.getInstance().enterLive(token, listBean.getRoom() + "").observe(this, commRespData -> {
            dismissLoading();
            if (commRespData.success) {
                // If the server's chat room id is the one already joined, a toast is shown and no
                // navigation happens.
                if (NimChatRoomManager.getInstance().isCurrentRoom(String.valueOf(commRespData.mData.getInfo().getChat_room_id()))) {
                    ToastUtils.show((Object) getString(R.string.in_live_room));
                } else {
                    // event type 80 carrying the current chat room id
                    MsgEvent msgEvent = new MsgEvent();
                    msgEvent.setType(80);
                    // The event carries the chat room id held before the new room opens and is
                    // posted ahead of startLiveRoom.
                    msgEvent.setChatRoomId(NimChatRoomManager.getInstance().getRoomId2());
                    EventBus.getDefault().post(msgEvent);

                    ActivityNavigator.startLiveRoom(requireActivity(), commRespData, commRespData.mData.getInfo().getType(), false, 0, false);
                    // The host activity is closed once the live room activity has been started.
                    finishHostActivity();
                }
            } else {
                // For error 601000, the entry's room is set to 0 and only that slot's badge is
                // cleared. After this change, later redraws and taps treat the entry as not live
                // and open the profile instead. Other errors leave everything unchanged.
                if (commRespData.errorCode == 601000) {
                    // 更新 直播间状态 房间号变成0
                    listBean.setRoom(0);
                    if (position == 0) {
                        rl_net_list_highest_living.setVisibility(View.GONE);
                        tv_net_list_highest_living_status.setPlaying(1);
                    } else if (position == 1) {
                        rl_net_list_intermediate_living.setVisibility(View.GONE);
                        tv_net_list_intermediate_living_status.setPlaying(1);

                    } else {
                        rl_net_list_primary_living.setVisibility(View.GONE);
                        tv_net_list_primary_living_status.setPlaying(1);
                    }
                }
            }

        });
    }

    @Override
    protected boolean isLazyLoad() {
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The three status views are assigned together in initView, so checking one of them is
        // enough to know the observers were added.
        if (tv_net_list_highest_living_status != null) {
            getLifecycle().removeObserver(tv_net_list_highest_living_status);
            getLifecycle().removeObserver(tv_net_list_intermediate_living_status);
            getLifecycle().removeObserver(tv_net_list_primary_living_status);
        }

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
