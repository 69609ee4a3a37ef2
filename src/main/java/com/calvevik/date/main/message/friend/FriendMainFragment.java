/*
 * Hosts the contact picker and browser: a TabLayout bound to a ViewPager of friend, follow, fan
 * and, in some modes, group pages. All pages share the FriendSelectData singleton as their
 * selection store. The type argument picks the mode. Type 1 browses, with no complete button and a
 * title that follows the tab. Type 3 hands the selected ids back over EventBus. Type 4 invites the
 * selected users to the team in groupId. Types 2, 5 and 6 share a room, a video or a post with the
 * selected users and groups. EventBus messages from the child pages update the tab labels and the
 * complete button.
 */
package com.calvevik.date.main.message.friend;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.calvevik.base.click.SafeClickListener;
import com.calvevik.date.R;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.base.BaseDataFragment;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.eventbus.MsgEvent;
import com.calvevik.date.eventbus.ShortVideoEvent;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.callback.HttpCallback2;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.http.request.LiveDataRequest;
import com.calvevik.date.login.bean.CommonBean;
import com.calvevik.date.main.adapter.CommFragmentAdapter;
import com.calvevik.date.main.bean.DynamicShareResultBean;
import com.calvevik.date.main.dynamic.state.PostState;
import com.calvevik.date.model.FriendSelectData;
import com.calvevik.date.utils.StatusBarUtils;
import com.calvevik.date.view.NoAnimationViewPager;
import com.calvevik.common.livedatabus.BusLiveDataManager;
import com.google.android.material.tabs.TabLayout;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FriendMainFragment extends BaseDataFragment {

    private NoAnimationViewPager viewPager;
    private String title;
    private TabLayout tabLayout;
    private TextView titleView;
    private TextView completeView;
    /**
     * Comma-separated ids passed unchanged to the friend, follow and fan pages as their
     * preselection.
     */
    private String selectDatas;
    /**
     * Meaning depends on type: team id for 4, room id for 2, video id for 5, post id for 6. For
     * type 6 it must be an integer string.
     */
    private String groupId;
    private int type;
    /**
     * Filled from the selection only when type 3 completes, then sent as the MsgEvent payload.
     */
    private List<String> userIds = new ArrayList<>();
    /**
     * Plain tab labels, in page order. onPageSelected indexes this list by page position, so its
     * order must match the fragment list built in initData.
     */
    private List<String> titles = new ArrayList<>();

    public static FriendMainFragment newInstance(String title, String groupId, String selectDatas, int type) {
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("group_id", groupId);
        args.putInt("type", type);
        args.putString("key_select_datas", selectDatas);
        FriendMainFragment fragment = new FriendMainFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected View createContentView(ViewGroup parent) {
        return inflateView(requireContext(), parent, R.layout.fragment_friend_main);
    }

    @Override
    protected void onContentReady() {
        viewPager = (NoAnimationViewPager) findView(R.id.frag_friend_main_view_page);
        viewPager.setEnabledScroll(true);
        ((ImageButton) findView(R.id.frag_friend_main_toolbar_back_iv)).setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View view) {
                finishHostActivity();
            }
        });
        tabLayout = (TabLayout) findView(R.id.frag_friend_main_tab_layout);
        titleView = (TextView) findView(R.id.frag_friend_main_toolbar_title_tv);
        completeView = (TextView) findView(R.id.frag_friend_main_toolbar_complete_tv);
        // Pads the header below the status bar, since hasTopBar returns false and the layout draws
        // its own toolbar.
        StatusBarUtils.setStatusBarPadding(requireContext(), findView(R.id.frag_friend_main_header_fl));
    }

    @Override
    protected boolean hasTopBar() {
        return false;
    }

    @Override
    protected void parseArguments(Bundle arguments) {
        title = arguments.getString("title", "");
        groupId = arguments.getString("group_id", "");
        type = arguments.getInt("type", 1);
        selectDatas = arguments.getString("key_select_datas", "");
    }

    @Override
    protected void initData() {
        // Both selections are cleared before the child pages are created here. In type 3,
        // FriendFragment's preselection then lands in an emptied store and nothing carries over
        // from an earlier picker.
        FriendSelectData.getInstance().clearDatas();
        FriendSelectData.getInstance().clearSelectGroupDatas();
        EventBus.getDefault().register(this);
        // Builds the tabs before the pages, so tab i and page i describe the same list.
        initTabs();
        List<Fragment> fragments = new ArrayList<>(4);
        fragments.add(FriendFragment.newInstance(type, selectDatas, groupId));
        fragments.add(FollowFragment.newInstance(type, selectDatas));
        fragments.add(FansFragment.newInstance(type, selectDatas));
        // The groups page opens a group's chat, and picks groups only when sharing a room or a video (2, 5), so it
        // shows when browsing and in those two picks.
        if (hasGroupsTab()) {
            GroupsFragment groups = new GroupsFragment();
            Bundle groupsArgs = new Bundle();
            groupsArgs.putInt("type", type);
            groups.setArguments(groupsArgs);
            fragments.add(groups);
        }
        CommFragmentAdapter adapter = new CommFragmentAdapter(getChildFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
        // With at most four pages, this keeps every page alive. Each stays subscribed to type-32
        // events, and rows stay in sync across tabs.
        viewPager.setOffscreenPageLimit(4);
        setupTabListeners();
        // Only browse mode picks the start page, by matching the title against the tab labels. For
        // example, the fans label opens page 2. Page 3 exists in type 1 because that mode has the
        // groups tab, and any other title stays on page 0.
        if (type == 1) {
            if (TextUtils.equals(title, getText(R.string.attention).toString())) {
                viewPager.setCurrentItem(1);
            } else if (TextUtils.equals(title, getText(R.string.friend_fans).toString())) {
                viewPager.setCurrentItem(2);
            } else if (TextUtils.equals(title, getText(R.string.groups).toString())) {
                viewPager.setCurrentItem(3);
            }
        }
        titleView.setText(title);
        completeView.setVisibility(type == 1 ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onDataLoaded() {
        // A tap does nothing while both selections are empty. Otherwise the mode decides the
        // action. Type 4 makes the button unclickable until the invite request answers.
        completeView.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                int userSize = FriendSelectData.getInstance().getSelectDatas().size();
                int groupSize = FriendSelectData.getInstance().getSelectGroupDatas().size();
                if (userSize > 0 || groupSize > 0) {
                    if (type == 4) {
                        completeView.setClickable(false);
                        inviteUsers();
                    } else if (type == 3) {
                        // Type 3 makes no request. It posts type 33 with the selected user ids and
                        // closes the host.
                        userIds.addAll(FriendSelectData.getInstance().getSelectDatas());
                        MsgEvent msgEvent = new MsgEvent();
                        msgEvent.setType(33);
                        msgEvent.setSelectDatas(userIds);
                        EventBus.getDefault().post(msgEvent);
                        finishHostActivity();
                    } else if (type == 2) {
                        shareToTeams();
                    } else if (type == 5) {
                        onConnected();
                    } else if (type == 6) {
                        shareDynamic();
                    }
                }
            }
        });
    }

    private void initTabs() {
        titles.add(getText(R.string.good_friend).toString());
        titles.add(getText(R.string.attention).toString());
        titles.add(getText(R.string.friend_fans).toString());
        if (hasGroupsTab()) {
            titles.add(getText(R.string.groups).toString());
        }
        for (int i = 0; i < titles.size(); i++) {
            tabLayout.addTab(tabLayout.newTab().setText(titles.get(i)));
        }
    }

    private boolean hasGroupsTab() {
        // The groups page and tab exist in browse mode and in the room and video share modes.
        return type == 1 || type == 2 || type == 5;
    }

    /**
     * Sends the selected user ids, joined with commas, with team_id set to groupId. Selected
     * groups are not part of this request. The button is made clickable again on both success and
     * error.
     */
    private void inviteUsers() {
        showLoading(false);
        String s = getSelectedUserIds();
        String accessToken = PreferenceStore.getString2("access_token");
        LiveDataRequest teamApplication = (LiveDataRequest) HttpClient.post(ApiUrls.baseUrl + ApiUrls.teamBatchDeliverPath)
                .params("access_token", accessToken)
                .params("user_ids", s)
                .params("team_id", groupId);
        // Added to the fragment's disposables, so the request's subscription belongs to this
        // fragment.
        getDisposables().add(teamApplication.execute(new HttpCallback2<CommonBean>() {
            @Override
            public void onSuccess(CommonBean applyBean) {
                handleInvite(applyBean);
            }

            @Override
            public void onError(ApiException t) {
                dismissLoading();
                completeView.setClickable(true);
                ToastUtils.show((Object) t.getMessage());
            }

            public void handleInvite(CommonBean applyBean) {
                dismissLoading();
                completeView.setClickable(true);
                ToastUtils.show((Object) getText(R.string.invite_success).toString());
                finishHostActivity();
            }
        }));
    }

    /**
     * Shares the room in groupId, sent as rid, with the selected users and groups. On success it
     * shows a toast and closes the host. On error it only dismisses loading and shows the message.
     */
    private void shareToTeams() {
        showLoading(false);
        String accessToken = PreferenceStore.getString2("access_token");
        LiveDataRequest request = (LiveDataRequest) HttpClient.post(ApiUrls.baseUrl + ApiUrls.shareRoomPath)
                .params("access_token", accessToken)
                .params("rid", groupId)
                .params("user_ids", getSelectedUserIds())
                .params("team_ids", getSelectedGroupIds());
        getDisposables().add(request.execute(new HttpCallback2<CommonBean>() {
            @Override
            public void onSuccess(CommonBean bean) {
                handleShare(bean);
            }

            @Override
            public void onError(ApiException t) {
                dismissLoading();
                ToastUtils.show((Object) t.getMessage());
            }

            public void handleShare(CommonBean applyBean) {
                dismissLoading();
                ToastUtils.show((Object) getText(R.string.share_success).toString());
                finishHostActivity();
            }
        }));
    }

    /**
     * Shares the video in groupId. On success it publishes a ShortVideoEvent with action 1, the
     * video id and the count returned by the server on the "video_share_action" bus before closing
     * the host.
     */
    protected void onConnected() {
        showLoading(false);
        String accessToken = PreferenceStore.getString2("access_token");
        LiveDataRequest request = (LiveDataRequest) HttpClient.post(ApiUrls.baseUrl + ApiUrls.shareVideoPath)
                .params("access_token", accessToken)
                .params("video_id", groupId)
                .params("user_ids", getSelectedUserIds())
                .params("team_ids", getSelectedGroupIds());
        getDisposables().add(request.execute(new HttpCallback2<CommonBean>() {
            @Override
            public void onSuccess(CommonBean updateUserEntity) {
                handleVideoShare(updateUserEntity);
            }

            @Override
            public void onError(ApiException t) {
                dismissLoading();
                ToastUtils.show((Object) t.getMessage());
            }

            public void handleVideoShare(CommonBean bodyBean) {
                dismissLoading();
                ToastUtils.show((Object) getText(R.string.share_success).toString());
                ShortVideoEvent shortVideoEvent = new ShortVideoEvent();
                shortVideoEvent.action = 1;
                shortVideoEvent.videoId = groupId;
                shortVideoEvent.shareSuccessNum = bodyBean.getCount();
                BusLiveDataManager.getInstance()
                        .getLiveData("video_share_action")
                        .setValue(shortVideoEvent);
                finishHostActivity();
            }
        }));
    }

    /**
     * Shares the post in groupId. On success, groupId goes through Integer.parseInt, which throws
     * if it is not a decimal integer, and the new share count from the response is broadcast
     * before the host closes.
     */
    private void shareDynamic() {
        showLoading(true);
        String accessToken = PreferenceStore.getString2("access_token");
        LiveDataRequest request = (LiveDataRequest) HttpClient.post(ApiUrls.baseUrl + ApiUrls.sharePostPath)
                .params("access_token", accessToken)
                .params("post_id", groupId)
                .params("user_ids", getSelectedUserIds())
                .params("team_ids", getSelectedGroupIds());
        getDisposables().add(request.execute(new HttpCallback2<DynamicShareResultBean>() {
            @Override
            public void onSuccess(DynamicShareResultBean entity) {
                handleDynamicShare(entity);
            }

            @Override
            public void onError(ApiException t) {
                dismissLoading();
                ToastUtils.show((Object) t.getMessage());
            }

            public void handleDynamicShare(DynamicShareResultBean entity) {
                dismissLoading();
                notifyShareCount(Integer.parseInt(groupId), entity.getShare_count());
                ToastUtils.show((Object) getText(R.string.share_success).toString());
                finishHostActivity();
            }
        }));
    }

    /**
     * shareCount carries the total returned by the share request.
     */
    private void notifyShareCount(int postId, int share_count) {
        // Posted with accessLevel 13. viewCount then holds the post id.
        PostState postState = new PostState();
        postState.accessLevel = 13;
        postState.viewCount = postId;
        postState.shareCount = share_count;
        EventBus.getDefault().post(postState);
    }

    /**
     * Joins the selected user ids with commas and no trailing comma. For example, ["7","9"]
     * becomes "7,9", and an empty selection gives "".
     */
    private String getSelectedUserIds() {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < FriendSelectData.getInstance().getSelectDatas().size(); i++) {
            if (i == FriendSelectData.getInstance().getSelectDatas().size() - 1) {
                builder.append(FriendSelectData.getInstance().getSelectDatas().get(i));
            } else {
                builder.append(FriendSelectData.getInstance().getSelectDatas().get(i));
                builder.append(",");
            }
        }
        return builder.toString();
    }

    /**
     * Same joining for selected group ids. For example, ["3"] becomes "3".
     */
    private String getSelectedGroupIds() {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < FriendSelectData.getInstance().getSelectGroupDatas().size(); i++) {
            if (i == FriendSelectData.getInstance().getSelectGroupDatas().size() - 1) {
                builder.append(FriendSelectData.getInstance().getSelectGroupDatas().get(i));
            } else {
                builder.append(FriendSelectData.getInstance().getSelectGroupDatas().get(i));
                builder.append(",");
            }
        }
        return builder.toString();
    }


    /**
     * Types 28 to 31 map to tabs 0 to 3. A positive amount is appended after a space, so 12
     * friends shows as the friend label plus " 12", and zero or a negative amount restores the
     * bare label. When there is no groups tab, getTabAt(3) returns null and the update is skipped.
     */
    private void updateTabCounts(MsgEvent msgEvent) {
        if (msgEvent == null) {
            return;
        }
        int amount = msgEvent.getAmount();
        switch (msgEvent.getType()) {
            case 28:
                TabLayout.Tab tab0 = tabLayout.getTabAt(0);
                if (tab0 != null) {
                    if (amount > 0) {
                        tab0.setText(getString(R.string.good_friend) + " " + amount);
                    } else {
                        tab0.setText(getString(R.string.good_friend));
                    }
                }
                break;
            case 29:
                TabLayout.Tab tab1 = tabLayout.getTabAt(1);
                if (tab1 != null) {
                    if (amount > 0) {
                        tab1.setText(getString(R.string.attention) + " " + amount);
                    } else {
                        tab1.setText(getString(R.string.attention));
                    }
                }
                break;
            case 30:
                TabLayout.Tab tab2 = tabLayout.getTabAt(2);
                if (tab2 != null) {
                    if (amount > 0) {
                        tab2.setText(getString(R.string.friend_fans) + " " + amount);
                    } else {
                        tab2.setText(getString(R.string.friend_fans));
                    }
                }
                break;
            case 31:
                TabLayout.Tab tab3 = tabLayout.getTabAt(3);
                if (tab3 != null) {
                    if (amount > 0) {
                        tab3.setText(getString(R.string.groups) + " " + amount);
                    } else {
                        tab3.setText(getString(R.string.groups));
                    }
                }
                break;
        }
    }

    /**
     * The button looks and acts enabled when either selection holds at least one id, whether user
     * or group.
     */
    private void updateCompleteButton() {
        if (FriendSelectData.getInstance().getSelectDatas().size() <= 0 &&
                FriendSelectData.getInstance().getSelectGroupDatas().size() <= 0) {
            completeView.setClickable(false);
            completeView.setTextColor(ContextCompat.getColor(requireActivity(), R.color.white_sixty));
            completeView.setBackgroundResource(R.drawable.all_thirty_red_rose_twelve_shape);
        } else {
            completeView.setClickable(true);
            completeView.setTextColor(ContextCompat.getColor(requireActivity(), R.color.white));
            completeView.setBackgroundResource(R.drawable.all_red_rose_shape);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgEvent(MsgEvent msgEvent) {
        // Types 32 and 42 re-check the button. Every other type goes to updateTabCounts, which
        // ignores types outside 28 to 31.
        switch (msgEvent.getType()) {
            case 32:
            case 42:
                updateCompleteButton();
                break;
            default:
                updateTabCounts(msgEvent);
                break;
        }
    }


    private void setupTabListeners() {
        // These two listeners bind tabs and pager both ways, so a tap changes the page and a swipe
        // moves the tab indicator.
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (type == 1) {
                    // In browse mode the title copies the tab text, which may include a count
                    // added by updateTabCounts.
                    titleView.setText(tab.getText());
                }
                SensorsDataAutoTrackHelper.trackTabLayoutSelected(this, tab);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (type == 1) {
                    // titles holds the bare labels, so this path sets the title without any count.
                    titleView.setText(titles.get(position));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Only the user selection is cleared here. The group selection stays until the next
        // initData clears it.
        FriendSelectData.getInstance().clearDatas();
    }
}
