/*
 * Shows the chat settings screen for a one-to-one session: the contact's profile summary, switches
 * for pinning the chat, blocking the user and online notices, and entries for setting a remark
 * name and reporting. Profile data comes from a ChatDataSourceViewModel shared with the host
 * activity, and the switches are wired to server requests once that data is bound. Each toggle
 * sends a request, and the response sets the switch to its final state through
 * setSwitchCheckedSilently, so changes made in code never re-enter the listeners. The pin and
 * block switches also use an in-flight flag that undoes toggles made while their request runs. Pin
 * and block results are written to StickTopCache and LiveDataHub as well.
 */
package com.calvevik.date.main.message.session.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.bumptech.glide.Glide;
import com.calvevik.base.click.SafeClickListener;
import com.calvevik.common.config.MobEventIds;
import com.calvevik.date.R;
import com.calvevik.date.base.BaseDataFragment;
import com.calvevik.date.db.repository.RepositoryFactory;
import com.calvevik.date.eventbus.MsgEvent;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.callback.HttpCallback2;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.http.request.LiveDataRequest;
import com.calvevik.date.login.bean.CommonBean;
import com.calvevik.date.main.bean.PlaceBean;
import com.calvevik.date.main.http.comm.model.Job;
import com.calvevik.date.main.http.user.model.UserInfo;
import com.calvevik.date.main.me.CommActivity;
import com.calvevik.date.main.me.detail.UserDetailActivity;
import com.calvevik.date.main.message.helper.LiveDataHub;
import com.calvevik.date.main.message.dialog.SetRemarksNameDialogFragment;
import com.calvevik.date.main.message.session.P2PMessageActivity;
import com.calvevik.date.main.message.viewmodel.ChatDataSourceViewModel;
import com.calvevik.date.message.cache.StickTopCache;
import com.calvevik.date.message.helper.ContactDisplayNames;
import com.calvevik.date.model.LiveDataRespData;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.utils.AnalyticsUtils;
import com.calvevik.date.view.roundedimageview.RoundedImageView;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MsgSettingFragment extends BaseDataFragment {

    private static final String ARG_SESSION_ID = "session_id";

    /**
     * Contact's id. It starts from the arguments, but initData replaces it with the view model's
     * loaded user id when one is cached, and it is sent as the target id in every request.
     */
    private String sessionId;
    private TextView nicknameText;
    private ConstraintLayout userLayout;
    private RoundedImageView avatarImage;
    private TextView userInfoText;
    private TextView sloganText;
    private SwitchMaterial topChatSwitch;
    private ConstraintLayout remarkLayout;
    private ConstraintLayout reportLayout;
    private SwitchMaterial blacklistSwitch;
    private SwitchMaterial noticeSwitch;
    private boolean blacklisted;
    /**
     * Holds -1 until the online-notice config has loaded, then the server's onlineNoticeState,
     * where 1 means on. While it is -1 the notice switch refuses toggles and retries the load.
     */
    private int noticeState = -1;
    /**
     * Pin state read from StickTopCache; it stays false for official accounts because the cache is
     * never read for them.
     */
    private boolean topChat;
    /**
     * Each flag is true while its pin or block request runs; toggles made meanwhile are undone
     * silently instead of starting a second request.
     */
    private boolean topRequesting;
    private boolean blacklistRequesting;
    private ChatDataSourceViewModel viewModel;

    /**
     * The session id travels in the arguments Bundle so it survives fragment recreation;
     * parseArguments reads it back.
     */
    public static MsgSettingFragment newInstance(String sessionId) {
        Bundle args = new Bundle();
        args.putString(ARG_SESSION_ID, sessionId);
        MsgSettingFragment fragment = new MsgSettingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void parseArguments(Bundle arguments) {
        super.parseArguments(arguments);
        sessionId = arguments.getString(ARG_SESSION_ID);
    }

    @Override
    protected View createContentView(ViewGroup parent) {
        return inflateView(parent, R.layout.fragment_msg_setting_layout);
    }

    @Override
    protected void exitPage() {
        // Only a P2PMessageActivity host is handled: this fragment is popped off its back stack
        // and the host's home views are shown again. With any other host nothing happens.
        FragmentActivity activity = requireActivity();
        if (activity instanceof P2PMessageActivity) {
            ((P2PMessageActivity) activity).getSupportFragmentManager().popBackStack();
            ((P2PMessageActivity) activity).setHomeActivitiesHidden(false);
        }
    }

    @Override
    protected boolean hasTopBar() {
        return true;
    }

    @Override
    protected boolean hasBackHandler() {
        return true;
    }

    @Override
    protected void onContentReady() {
        // A clickable root consumes taps on empty areas so they do not fall through to views
        // beneath this fragment.
        rootView.setClickable(true);
        setTopBarLeftIconResource(R.drawable.back_black);
        setTopBarTitle(getString(R.string.friend_settings));
        nicknameText = findView(R.id.msg_settings_nickname_tv);
        userLayout = findView(R.id.msg_settings_user_cl);
        avatarImage = findView(R.id.msg_settings_avatar_riv);
        userInfoText = findView(R.id.msg_settings_user_info_tv);
        sloganText = findView(R.id.msg_settings_des_tv);
        topChatSwitch = findView(R.id.msg_settings_top_chat_sw);
        remarkLayout = findView(R.id.msg_settings_remark_cl);
        reportLayout = findView(R.id.msg_settings_report_cl);
        blacklistSwitch = findView(R.id.msg_settings_blacklist_sw);
        noticeSwitch = findView(R.id.msg_settings_notice_sw);
    }

    @Override
    protected void initData() {
        // Scoped to the activity, so this fragment reads the same user info the chat screen
        // already holds.
        viewModel = ViewModelProviders.of(requireActivity(), RepositoryFactory.createChatViewModelFactory(requireActivity()))
                .get(ChatDataSourceViewModel.class);
        // There are two paths: bind at once when the model already holds user info, otherwise
        // observe the model and trigger a load.
        UserInfo userInfo = viewModel.getUserInfo().getValue();
        if (userInfo != null) {
            // The model's user id takes precedence over the argument value for every later
            // request.
            sessionId = userInfo.getId();
            if (!LiveDataHub.isOfficialAccount(sessionId)) {
                topChat = StickTopCache.isStickTop(sessionId, SessionTypeEnum.P2P);
            }
            bindUserInfo(userInfo);
        } else {
            // In this branch topChat is read from the cache with the session id from the
            // arguments.
            if (!LiveDataHub.isOfficialAccount(sessionId)) {
                topChat = StickTopCache.isStickTop(sessionId, SessionTypeEnum.P2P);
            }
            // One-shot observer: it removes itself on the first emission, even a null one, so a
            // later refresh of the shared LiveData does not bind again and re-register the
            // listeners.
            viewModel.getUserInfo().observe(this, new Observer<UserInfo>() {
                @Override
                public void onChanged(UserInfo userInfo1) {
                    handleUserInfo(userInfo1);
                }

                private void handleUserInfo(UserInfo userInfo) {
                    viewModel.getUserInfo().removeObserver(this);
                    if (userInfo != null) {
                        bindUserInfo(userInfo);
                    }
                }
            });
            // The observer is registered before the load starts, so the result is not missed.
            viewModel.loadUserInfo(sessionId, true);
        }
    }

    private void bindUserInfo(UserInfo userInfo) {
        blacklisted = userInfo.isBlacklist();
        // On first bind these setChecked calls run before the listeners below are attached, so
        // they do not start requests.
        topChatSwitch.setChecked(topChat);
        blacklistSwitch.setChecked(blacklisted);
        Glide.with(this).load(userInfo.getAvatar()).placeholder(R.drawable.icon_user_default_avatar).into(this.avatarImage);
        nicknameText.setText(userInfo.getName());
        if (TextUtils.isEmpty(userInfo.getSlogan())) {
            sloganText.setVisibility(View.GONE);
        } else {
            sloganText.setVisibility(View.VISIBLE);
            sloganText.setText(userInfo.getSlogan());
        }
        // Builds the summary line from the city (only when the signed-in user is female), the age
        // with its localized suffix, the height in cm and the job name, skipping blank or
        // non-positive parts. For example, age 25, height 170 and job Designer give 25 plus the
        // suffix, then 丨170cm丨Designer; with no parts at all, the unknown text is shown.
        List<String> list = new ArrayList<>(4);
        UserInfo mUserInfo = UserSession.getInstance().getUser();
        if (mUserInfo != null && mUserInfo.isFemale()) {
            PlaceBean placeBean = userInfo.getPlace();
            if (placeBean != null && !TextUtils.isEmpty(placeBean.getCity())) {
                list.add(placeBean.getCity());
            }
        }
        if (userInfo.getAge() > 0) {
            list.add(userInfo.getAge() + getString(R.string.sui));
        }
        if (userInfo.getHeight() > 0) {
            list.add(userInfo.getHeight() + "cm");
        }
        Job job = userInfo.getJob();
        if (job != null && !TextUtils.isEmpty(job.getName())) {
            list.add(job.getName());
        }
        if (list.size() == 0) {
            userInfoText.setText(getString(R.string.unknow));
        } else {
            userInfoText.setText(TextUtils.join("丨", list));
        }
        // Each call creates new listeners, which replace any earlier ones on the same views.
        userLayout.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View view) {
                // The profile is not opened when no session id is known.
                if (!TextUtils.isEmpty(sessionId)) {
                    AnalyticsUtils.trackEvent(MobEventIds.mobEvent172);
                    UserDetailActivity.startFromSensors(requireActivity(), sessionId, 6);
                }
            }
        });
        remarkLayout.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View view) {
                // onDisconnected opens the remark-name dialog for this contact.
                onDisconnected();
            }
        });
        reportLayout.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View view) {
                CommActivity.startReportList(requireActivity(), "1", sessionId, null);
            }
        });
        blacklistSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A toggle made during an in-flight block request is undone silently; that
                // request's result later sets the final state.
                if (blacklistRequesting) {
                    setSwitchCheckedSilently(blacklistSwitch, !isChecked);
                } else if (isChecked) {
                    // 1 blocks and 0 unblocks; the switch keeps the user's value until
                    // onBlacklistResult confirms or reverts it.
                    updateBlacklist(1);
                } else {
                    updateBlacklist(0);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
            }
        });
        topChatSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Same guard as the block switch, keyed on topRequesting.
                if (topRequesting) {
                    setSwitchCheckedSilently(topChatSwitch, !isChecked);
                } else {
                    if (isChecked) {
                        updateTopChat(1);
                    } else {
                        updateTopChat(0);
                    }
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
            }
        });
        noticeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Config not loaded yet: revert the switch and load it again
                if (noticeState == -1) {
                    setSwitchCheckedSilently(noticeSwitch, !isChecked);
                    onConnected();
                } else {
                    // With the config loaded, the new value is sent, and toggleLifecycleObservers
                    // reverts the switch if the request fails.
                    toggleLifecycleObservers(isChecked);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
            }
        });
        // The notice config is fetched after the listeners exist; its silent update sets the
        // switch and moves noticeState off -1.
        onConnected();
    }

    /**
     * Loads this contact's online-notice config. On failure or empty data nothing changes and
     * noticeState stays -1, so the next toggle retries, and a null LiveData from the request is
     * ignored.
     */
    private void onConnected() {
        LiveData<LiveDataRespData<CommonBean>> liveData = ((LiveDataRequest) HttpClient.newRequest(ApiUrls.anchorUrl("/user/onlineNotice/getOnlineNoticeConfig"))
                .addParam("access_token", UserSession.getInstance().getAccessToken())
                .addParam("toUserId", sessionId))
                .requestLiveData(CommonBean.class, true);
        if (liveData != null) {
            liveData.observe(this, new Observer<LiveDataRespData<CommonBean>>() {
                @Override
                public void onChanged(LiveDataRespData<CommonBean> commonBeanLiveDataRespData) {
                    handleResponse(commonBeanLiveDataRespData);
                }

                private void handleResponse(LiveDataRespData<CommonBean> liveData) {
                    if (liveData.success && liveData.mData != null) {
                        // The switch is on only for state 1; any other server value shows it as
                        // off.
                        noticeState = liveData.mData.onlineNoticeState;
                        setSwitchCheckedSilently(noticeSwitch, noticeState == 1);
                    }
                }
            });
        }
    }

    /**
     * Sends the new online-notice state, "1" or "0", for this contact and then sets the switch to
     * match the outcome.
     */
    private void toggleLifecycleObservers(boolean enabled) {
        LiveData<LiveDataRespData<CommonBean>> liveData = ((LiveDataRequest) HttpClient.newRequest(ApiUrls.anchorUrl("/user/onlineNotice/doOnlineNoticeConfig"))
                .addParam("onlineNoticeState", enabled ? "1" : "0")
                .addParam("access_token", UserSession.getInstance().getAccessToken())
                .addParam("toUserId", sessionId))
                .requestLiveData(CommonBean.class, true);
        if (liveData != null) {
            liveData.observe(this, new Observer<LiveDataRespData<CommonBean>>() {
                @Override
                public void onChanged(LiveDataRespData<CommonBean> commonBeanLiveDataRespData) {
                    handleResponse(commonBeanLiveDataRespData);
                }

                private void handleResponse(LiveDataRespData<CommonBean> liveData) {
                    // On success noticeState follows the value sent; on failure the switch goes
                    // back and the exception message is shown.
                    if (liveData.success) {
                        noticeState = enabled ? 1 : 0;
                        setSwitchCheckedSilently(noticeSwitch, enabled);
                    } else {
                        setSwitchCheckedSilently(noticeSwitch, !enabled);
                        ToastUtils.showMessage(liveData.mException.getMessage());
                    }
                }
            });
        } else {
            // A null LiveData means no observable request was made, so the toggle is undone at
            // once.
            setSwitchCheckedSilently(noticeSwitch, !enabled);
        }
    }

    /**
     * Pins (1) or unpins (0) the chat on the server. topRequesting and the loading view stay on
     * until a callback ends, and the call's disposable is added to getDisposables.
     */
    private void updateTopChat(final int top) {
        topRequesting = true;
        showLoading(true);
        String token = UserSession.getInstance().getAccessToken();
        getDisposables().add(((LiveDataRequest) HttpClient.newRequest(ApiUrls.apiBaseUrl + ApiUrls.userFriendSetTopPath)
                .addParam("access_token", token)
                .addParam("user_id", sessionId)
                .addParam("is_top", top + ""))
                .execute(new HttpCallback2<CommonBean>() {
                    @Override
                    public void onSuccess(CommonBean commonBean) {
                        handleSuccess(commonBean);
                    }

                    private void handleSuccess(CommonBean commonBean) {
                        dismissLoading();
                        // The MsgEvent of type 111 is posted after the field, the switch and
                        // StickTopCache have been updated, so subscribers see the new cache state.
                        MsgEvent event = new MsgEvent();
                        event.setType(111);
                        if (top == 0) {
                            topChat = false;
                            setSwitchCheckedSilently(topChatSwitch, false);
                            ToastUtils.showMessage(getString(R.string.cancel_top_success));
                            StickTopCache.setStickTop(sessionId, SessionTypeEnum.P2P, false);
                        } else {
                            topChat = true;
                            setSwitchCheckedSilently(topChatSwitch, true);
                            ToastUtils.showMessage(getString(R.string.already_top));
                            StickTopCache.setStickTop(sessionId, SessionTypeEnum.P2P, true);
                        }
                        EventBus.getDefault().post(event);
                        topRequesting = false;
                    }

                    @Override
                    public void onError(ApiException e) {
                        // On failure the switch is set to the opposite of the requested state,
                        // which is the state it had before the toggle.
                        boolean isTop = top == 1;
                        setSwitchCheckedSilently(topChatSwitch, !isTop);
                        dismissLoading();
                        ToastUtils.showMessage(e.getMessage());
                        topRequesting = false;
                    }
                }));
    }

    /**
     * Blocks (1) or unblocks (0) through the view model and observes the returned LiveData with
     * this fragment as owner.
     */
    private void updateBlacklist(final int block) {
        blacklistRequesting = true;
        showLoading(false);
        String token = UserSession.getInstance().getAccessToken();
        viewModel.updateBlacklistState(token, sessionId, block)
                .observe(this, result -> onBlacklistResult(block, result));
    }

    private void onBlacklistResult(final int block, Boolean success) {
        // A null result counts as failure. On failure the switch returns to its pre-toggle state
        // and a generic failure toast appears.
        if (success != null && success) {
            dismissLoading();
            if (block == 1) {
                blacklisted = true;
                setSwitchCheckedSilently(blacklistSwitch, true);
                // The new state is also stored in LiveDataHub under this session id.
                LiveDataHub.getInstance().setBlacklist(sessionId, true);
                ToastUtils.show(getString(R.string.shield_request_success));
            } else if (block == 0) {
                LiveDataHub.getInstance().setBlacklist(sessionId, false);
                blacklisted = false;
                setSwitchCheckedSilently(blacklistSwitch, false);
                ToastUtils.show(getString(R.string.cancel_shield_request_success));
            }
        } else {
            dismissLoading();
            boolean isBlock = block == 1;
            setSwitchCheckedSilently(blacklistSwitch, !isBlock);
            ToastUtils.show(getString(R.string.request_fail));
        }
        // The flag is cleared on every path, so the block switch accepts toggles again.
        blacklistRequesting = false;
    }

    /**
     * Sets the checked state without notifying the change listener, by raising
     * CompoundButton's mBroadcasting flag around the call.
     */
    private void setSwitchCheckedSilently(SwitchMaterial tv, boolean checked) {
        // The lookup walks two superclasses up from the runtime class, from SwitchMaterial through
        // SwitchCompat to CompoundButton, where mBroadcasting is declared. While the flag is true,
        // setChecked still changes the state but returns before calling the listener. Any
        // reflection failure is printed and leaves the switch unchanged.
        try {
            final Class<?> compoundButtonClass = tv.getClass().getSuperclass();
            if (compoundButtonClass != null) {
                final Class<?> compoundButtonSuperClass = compoundButtonClass.getSuperclass();
                if (compoundButtonSuperClass != null) {
                    final Field checkedField = compoundButtonSuperClass.getDeclaredField("mBroadcasting");
                    checkedField.setAccessible(true);
                    checkedField.set(tv, Boolean.TRUE);
                    tv.setChecked(checked);
                    checkedField.set(tv, Boolean.FALSE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onDisconnected() {
        // The dialog gets the contact's current display name as its title, along with the session
        // id.
        String title = ContactDisplayNames.getDisplayName(sessionId, SessionTypeEnum.P2P);
        SetRemarksNameDialogFragment dialogFragment = SetRemarksNameDialogFragment.newInstance(title, sessionId);
        dialogFragment.show(getChildFragmentManager(), "SetRemarksNameDialogFragment");
    }

    @Override
    public void onResume() {
        super.onResume();
        // When the screen resumes, the block switch is synced with the view model: if the model's
        // block flag differs from the field, the field and the switch take the model's value
        // without starting a request.
        final UserInfo userInfo = viewModel.getUserInfo().getValue();
        if (userInfo != null) {
            if (blacklisted != userInfo.isBlacklist()) {
                blacklisted = userInfo.isBlacklist();
                setSwitchCheckedSilently(blacklistSwitch, blacklisted);
            }
        }
    }

}
