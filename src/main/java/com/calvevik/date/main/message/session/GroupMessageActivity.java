/*
 * Displays a team chat screen. It reads the chat id and a from-live flag from the intent, hosts a
 * GroupMessageFragment that gets the intent extras plus the Team session type, and resolves the
 * Team from the local store or from the server. Once the team is known, it loads the creator's
 * user info through UserDetailsViewModel. If the creator has a live room, a banner with the
 * creator's avatar appears; tapping it either closes the screen or checks access and opens that
 * live room. deferInit returns true, so the base class decides when initData runs. initData
 * registers EventBus and the team, member, friend and mute listeners, which onNewIntent and
 * onDestroy release.
 */
package com.calvevik.date.main.message.session;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;

import com.calvevik.base.click.SafeClickListener;
import com.calvevik.common.glide.ImageLoader;
import com.calvevik.common.log.Logger;
import com.calvevik.date.R;
import com.calvevik.date.account.AppFacade;
import com.calvevik.date.base.BaseLazyActivity;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.eventbus.MsgEvent;
import com.calvevik.date.main.bean.IsEnterLiveBean;
import com.calvevik.date.main.http.user.model.UserInfo;
import com.calvevik.date.main.me.viewmodel.UserDetailsViewModel;
import com.calvevik.date.main.message.session.fragment.GroupMessageFragment;
import com.calvevik.date.message.helper.ContactDisplayNames;
import com.calvevik.date.message.user.FriendListener;
import com.calvevik.date.message.user.TeamListener;
import com.calvevik.date.message.user.TeamMemberListener;
import com.calvevik.date.message.user.TeamQueryCallback;
import com.calvevik.date.model.CommRespData;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.utils.ActivityNavigator;
import com.calvevik.date.view.LiveStatusView;
import com.gyf.immersionbar.ImmersionBar;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.friend.FriendServiceObserve;
import com.netease.nimlib.sdk.friend.model.MuteListChangedNotify;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GroupMessageActivity extends BaseLazyActivity {

    /**
     * Team id from the "chat_id" extra. It is the key for store and server lookups, the source of
     * the initial display-name title and the id passed to the detail screen.
     */
    private String chatId;
    /**
     * Assigned only by refreshTeam, so it stays null until a lookup succeeds.
     * requestWhiteScreenConfig reads its creator, and onUpdateTeams ignores events while it is
     * null.
     */
    private Team team;
    /**
     * Banner that handleLiveRoom shows only when the creator's user info carries a live room.
     */
    private LinearLayout masterLivingLayout;

    private TextView goAndSeeText;
    private FrameLayout topBarContainer;

    /**
     * Created in requestWhiteScreenConfig, which runs only after the team resolves. The banner
     * becomes visible only through this model's data, so enterLiveRoom can rely on it existing by
     * the time the banner is tapped.
     */
    private UserDetailsViewModel userDetailsViewModel;

    private LiveStatusView liveStatusView;
    /**
     * Non-null once initData has run, so onNewIntent can tell whether there are registrations to
     * release before it initialises again.
     */
    private GroupMessageFragment groupMessageFragment;
    private ImageView masterLivingAvatar;

    /**
     * From the "from_live" extra, defaulting to false. When true, the banner click only closes
     * this screen.
     */
    private boolean fromLive;

    // 通过Team ID跳转到群聊
    public static void openChat(Context context, String chatId, boolean fromLive) {
        // The "chat_id" and "from_live" keys must match what parseIntent reads back.
        Intent intent = new Intent(context, GroupMessageActivity.class);
        intent.putExtra("chat_id", chatId);
        intent.putExtra("from_live", fromLive);
        // CLEAR_TOP with SINGLE_TOP reuses an instance already in the task and drops the
        // activities above it, instead of stacking a second chat screen; onNewIntent then shows
        // this chat.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    /***
     * 监听群变动
     */
    TeamListener teamListener = new TeamListener() {

        // Does nothing until the current team has resolved. Only the first team whose id matches
        // the open one is applied, and the loop then stops.
        @Override
        public void onUpdateTeams(List<Team> teams) {
            Logger.log("onUpdateTeams");
            if (team == null) {
                return;
            }
            for (Team t : teams) {
                if (t.getId().equals(team.getId())) {
                    refreshTeam(t);
                    break;
                }
            }
        }

        @Override
        public void onRemoveTeam(Team team) {
            Logger.log("onRemoveTeam");
            if (team == null) {
                return;
            }
            // The parameter shadows the field; the open chat's id is chatId, which is set even
            // while the team lookup is still pending.
            if (team.getId().equals(chatId)) {
                refreshTeam(team);
            }
        }
    };

    /**
     * 移除/添加群成员状态监听
     */
    TeamMemberListener teamMemberListener = new TeamMemberListener() {
        // Member additions and updates are only logged; the title count changes only when a team
        // update arrives.
        @Override
        public void onUpdateTeamMember(List<TeamMember> members) {
            Logger.log("onUpdateTeamMember");
            // 暂不处理群成员添加
        }

        @Override
        public void onRemoveTeamMember(List<TeamMember> members) {
            Logger.log("onRemoveTeamMember");
        }
    };

    /**
     * Friend and blacklist events are only logged.
     */
    FriendListener friendListener = new FriendListener() {

        @Override
        public void onAddedOrUpdatedFriends(List<String> accounts) {
            Logger.log("onAddedOrUpdatedFriends");
        }

        @Override
        public void onDeletedFriends(List<String> accounts) {
            Logger.log("onDeletedFriends");
        }

        @Override
        public void onAddUserToBlackList(List<String> accounts) {
            Logger.log("onAddUserToBlackList");
        }

        @Override
        public void onRemoveUserFromBlackList(List<String> accounts) {
            Logger.log("onRemoveUserFromBlackList");
        }
    };

    /***
     * 消息免打扰监听
     */
    Observer<MuteListChangedNotify> muteListener = new Observer<MuteListChangedNotify>() {
        @Override
        public void onEvent(MuteListChangedNotify muteListChangedNotify) {
            handleMuteChanged(muteListChangedNotify);
        }

        private void handleMuteChanged(MuteListChangedNotify muteListChangedNotify) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent is required because parseIntent and initData read getIntent(); without it, the
        // reinitialisation would use the previous chat's extras.
        setIntent(intent);
        // Before the deferred initData has run it reads this intent itself. After it ran, what it
        // registered is released so that it can run again for the new chat.
        if (groupMessageFragment != null) {
            // Listeners and the EventBus subscription are removed first because initData registers
            // them again; registering this activity with EventBus twice would make EventBus throw.
            registerListeners(false);
            EventBus.getDefault().unregister(this);
            initData();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_group_message;
    }

    @Override
    protected int getTopBarContainerId() {
        return 0;
    }

    @Override
    protected boolean hasTopBar() {
        return true;
    }

    @Override
    protected void initViews() {
        setLeftIconRes(R.drawable.back_black);
        setDividerVisible(true);
        setDividerColor(Color.parseColor("#1f000000"));
        masterLivingLayout = findViewById(R.id.ll_group_message_master_living);
        masterLivingAvatar = findViewById(R.id.iv_group_message_master_living_avatar);
        goAndSeeText = findViewById(R.id.tv_group_message_living_go_and_see);
        topBarContainer = findViewById(R.id.top_bar_container_fl);

        // Sets a white status bar, matching useImmersionBar returning true.
        ImmersionBar.with(this).statusBarColor(R.color.white).init();
    }

    @Override
    protected void initData() {
        // Registered before any early return below, so it is always balanced by the unregister in
        // onDestroy or onNewIntent.
        EventBus.getDefault().register(this);

        // Must run before anything reads chatId, including the display-name title and the team
        // lookup.
        parseIntent(getIntent());
        onConnected();

        // 设置标题
        titleView.setText(ContactDisplayNames.getDisplayName(chatId, SessionTypeEnum.Team), TextView.BufferType.SPANNABLE);

        // 加载聊天消息界面
        Bundle extras = getIntent().getExtras();
        // Without extras there is no chat to show, so the screen closes. Listeners are never
        // registered in this case.
        if (extras == null) {
            finish();
            return;
        }
        // Added to the same extras bundle, so the fragment also receives chat_id and from_live
        // alongside the session type.
        extras.putSerializable("type", SessionTypeEnum.Team);
        groupMessageFragment = new GroupMessageFragment();

        groupMessageFragment.setArguments(extras);
        // replace, rather than add, means a second initData from onNewIntent swaps out the
        // previous chat's fragment instead of stacking a new one on top.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_group_message_container, groupMessageFragment, "content").commit();

        // Resolves the team. If it is found locally, the title is overwritten right away;
        // otherwise this happens after the server answers.
        onDisconnected();

        // 注册群状态监听
        registerListeners(true);

    }

    @Override
    protected boolean useImmersionBar() {
        return true;
    }

    @Override
    protected boolean deferInit() {
        return true;
    }

    @Override
    protected void initListeners() {
        goAndSeeText.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                if (fromLive) {
                    finish();
                } else {
                    enterLiveRoom();
                }
            }
        });
    }

    /**
     * One flag drives all four subscriptions, so registering and unregistering must stay paired.
     * initData registers, and onNewIntent and onDestroy unregister.
     */
    private void registerListeners(boolean register) {
        AppFacade.getUserDataCache().observeTeams(teamListener, register);
        AppFacade.getUserDataCache().observeTeamMembers(teamMemberListener, register);
        AppFacade.getRelationCache().observeFriends(friendListener, register);
        NIMClient.getService(FriendServiceObserve.class).observeMuteListChangedNotify(muteListener, register);
    }

    /**
     * Prepares the top bar's right icon; refreshTeam later decides whether that icon is shown.
     */
    private void onConnected() {
        setRightTextVisible(false);
        setRightIconRes(R.drawable.icon_user_detail_menu);
        setRightIconTint(Color.BLACK);
    }

    @Override
    protected void onRightIconAction() {
        GroupDetailActivity.start(this, chatId);
    }

    /**
     * A null intent leaves the previous chatId and fromLive unchanged.
     */
    private void parseIntent(Intent intent) {
        if (intent != null) {
            chatId = intent.getStringExtra("chat_id");
            fromLive = intent.getBooleanExtra("from_live", false);
        }
    }

    /**
     * Checks the local store first, so a cached team updates the title and triggers the creator
     * lookup synchronously. Only a miss goes to the server through teamQueryCallback.
     */
    private void onDisconnected() {
        Logger.log(chatId);
        Team team1 = AppFacade.getUserStore().getTeamById(chatId);
        if (team1 != null) {
            refreshTeam(team1);
            requestWhiteScreenConfig();
        } else {
            // 如果为空，去服务器确认一下
            AppFacade.getUserStore().queryTeamById(chatId, teamQueryCallback);
        }
    }

    TeamQueryCallback<Team> teamQueryCallback = new TeamQueryCallback<Team>() {

        @Override
        public void onResult(boolean success, Team team, int code) {
            handleTeamResult(success, team, code);
        }

        // A successful result with a team follows the same path as a local hit. A failure, or a
        // null team, closes the screen.
        private void handleTeamResult(boolean success, Team team, int code) {
            if (success && team != null) {
                refreshTeam(team);
                requestWhiteScreenConfig();
            } else {
                showWhiteScreenIfNeeded();
            }
        }
    };

    /**
     * Always shows the failure toast and then closes the chat.
     */
    private void showWhiteScreenIfNeeded() {
        String text = getText(R.string.get_group_info_failure).toString();
        ToastUtils.toast(text);
        finish();
    }

    /**
     * A null team is ignored. The detail icon is shown only when isMyTeam is true, and the title
     * becomes the name followed by the member count in brackets, e.g. a team named Hiking with 12
     * members shows "Hiking(12)".
     */
    private void refreshTeam(Team t) {
        if (t == null) {
            return;
        }
        if (!t.isMyTeam()) {
            setRightIconVisible(false);
        } else {
            setRightIconVisible(true);
        }
        this.team = t;
        if (team == null) {
            titleView.setText(chatId, TextView.BufferType.SPANNABLE);
        } else {
            titleView.setText(team.getName() + "(" + team.getMemberCount() + ")", TextView.BufferType.SPANNABLE);
        }
    }

    /**
     * Requires team to be non-null; both callers invoke it right after refreshTeam has stored a
     * non-null team. The result is delivered through LiveData to handleLiveRoom.
     */
    private void requestWhiteScreenConfig() {
        userDetailsViewModel = ViewModelProviders.of(this).get(UserDetailsViewModel.class);
        userDetailsViewModel.loadUserInfo(team.getCreator(), false);
        userDetailsViewModel.getUserInfo().observe(this, userInfoResource -> {
            handleLiveRoom(userInfoResource);
        });

    }

    /**
     * The banner is shown only when both the user info and its live room are non-null. The avatar
     * falls back to the default drawable.
     */
    private void handleLiveRoom(UserInfo userInfo) {
        if (userInfo != null && userInfo.getLive_room() != null) {
            ImageLoader.loadImageWithPlaceholder(this, userInfo.getAvatar(), masterLivingAvatar, R.drawable.icon_user_default_avatar);
            masterLivingLayout.setVisibility(View.VISIBLE);
        } else {
            masterLivingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Shows a loading indicator and asks the server, using the session access token, whether the
     * current user may enter the live room. handleEnterLiveResult hides the indicator.
     */
    private void enterLiveRoom() {
        showLoading(false);
        userDetailsViewModel.checkEnterCurrentLive(UserSession.getInstance().getAccessToken()).observe(this, data -> handleEnterLiveResult(data));
    }

    /**
     * On success, the cached creator info is read again, and navigation happens only if it still
     * has a live room. mData is cast to IsEnterLiveBean to get the room type, and the chat then
     * closes. On failure, only errorCode -1 shows a toast; other failures close the loading
     * indicator silently.
     */
    private void handleEnterLiveResult(CommRespData data) {
        hideLoading();
        if (data.success) {
            UserInfo userInfo = userDetailsViewModel.getUserInfo().getValue();
            if (userInfo != null && userInfo.getLive_room() != null) {
                ActivityNavigator.startLiveRoom(this, data,
                        ((IsEnterLiveBean) data.mData).getInfo().getType(), false, 0, false);
                finish();
            }

        } else {
            if (data.errorCode == -1) {
                ToastUtils.show(getString(R.string.request_fail));
            }
        }
    }

    // 收到类型为35的消息事件时关闭页面
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgEvent(MsgEvent msgEvent) {
        int type = msgEvent.getType();
        if (type == 35) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Releases everything initData registered. Unregistering at this point keeps the listeners
        // from holding on to a destroyed activity.
        super.onDestroy();
        if (liveStatusView != null) {
            getLifecycle().removeObserver(liveStatusView);
        }
        registerListeners(false);
        EventBus.getDefault().unregister(this);
    }
}
