/*
 * Shows another user's look-back detail and lets the current user like or unlike them, start a
 * voice call, open their homepage, report them or block them. On data init it loads the free-call
 * count and the detail for the user id from the arguments, then maps the detail bean into a
 * UserInfo that the inherited binding helpers render. A successful like or unlike posts an
 * EventBus MsgEvent of type 520, which this same fragment receives in dynamicEvent to flip its
 * like icons; type 117 reloads the free-call count. Block state lives in blackListState, fed by
 * the LiveDataHub blacklist stream and by the menu's block actions, and decides which block entry
 * the top-bar menu offers.
 */
package com.calvevik.date.main.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.LiveData;

import com.calvevik.common.config.MobEventIds;
import com.calvevik.common.livedatabus.Event;
import com.calvevik.common.log.Logger;
import com.calvevik.date.R;
import com.calvevik.date.analytics.AnalyticsTracker;
import com.calvevik.date.business.account.ApiRepository;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.eventbus.MsgEvent;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.callback.HttpCallback2;
import com.calvevik.date.http.callback.ResponseCallback;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.main.http.ApiErrorHandler;
import com.calvevik.date.http.request.LiveDataRequest;
import com.calvevik.date.main.bean.CallFreeInfoBean;
import com.calvevik.date.main.bean.LikeOrUnlikeResultBean;
import com.calvevik.date.main.bean.LookBackDetailBean;
import com.calvevik.date.main.bean.PlaceBean;
import com.calvevik.date.main.http.comm.model.Job;
import com.calvevik.date.main.http.comm.model.SalaryScope;
import com.calvevik.date.main.http.user.Tags;
import com.calvevik.date.main.http.user.model.MakingFriends;
import com.calvevik.date.main.http.user.model.UserInfo;
import com.calvevik.date.main.me.CommActivity;
import com.calvevik.date.main.me.detail.UserDetailActivity;
import com.calvevik.date.main.message.helper.LiveDataHub;
import com.calvevik.date.main.message.bean.CreateCallBean;
import com.calvevik.date.main.message.call.CallActivity;
import com.calvevik.date.main.message.call.VideoCallManager;
import com.calvevik.date.main.message.params.MsgEventInfo;
import com.calvevik.date.model.MenuItemData;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.utils.AnalyticsUtils;
import com.calvevik.date.utils.ActivityNavigator;
import com.calvevik.date.view.popup.PopMenu;
import com.calvevik.date.view.dialog.CommDialogFragment;
import com.calvevik.date.view.dialog.PromptDialogFragment;
import com.calvevik.date.view.dialog.base.BaseDialogFragment;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * View binding, banner, voice and top-bar helpers are called unqualified and come from
 * BaseUserInfoFragment or its ancestors.
 */
public class LookBackDetailsFragment extends BaseUserInfoFragment {
    private ImageView unlikeView;
    private ImageView likeView;
    private TextView callText;
    private RelativeLayout callLayout;
    /**
     * Id of the user whose detail is shown, read from the "uid" argument; every request targets
     * it, and incoming blacklist and like events are matched against it.
     */
    private String userId2;
    /**
     * Sex of the signed-in user from the session; it stays 0 when no user is cached, and a value
     * of 2 hides the call button.
     */
    private int sex;
    private PopMenu menuPopup;
    /**
     * -1 means unknown, so the menu leaves out the block entry; 1 means blocked and 0 means not
     * blocked.
     */
    private int blackListState = -1;
    private String userName;
    /**
     * Read from the "source" argument and passed through genderLabel as the shown user's gender in
     * like and unlike analytics.
     */
    private int source;
    /**
     * Whether the shown user is currently liked; the click handlers use it so that like is sent
     * only when false and unlike only when true.
     */
    private boolean liked;
    /**
     * Becomes true once a like is known, either from the loaded detail or from the first
     * successful like, so trackLike and notifyLiked fire at most once per fragment instance.
     */
    private boolean likedOnce;

    /**
     * The keys "uid", "name" and "source" must match the ones parseArguments reads back.
     */
    public static LookBackDetailsFragment newInstance(String uid, String userName, int source) {
        Bundle args = new Bundle();
        args.putString("uid", uid);
        args.putString("name", userName);
        args.putInt("source", source);
        LookBackDetailsFragment fragment = new LookBackDetailsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void observeBlacklistEvents() {
        // Passing the fragment as lifecycle owner lets LiveData drop this observer when the
        // fragment is destroyed.
        LiveDataHub.getInstance().getBlacklistEvents().observe(this, this::onMessageChanged);
    }

    /**
     * Only events about the shown user change state: action 5 marks them blocked, action 6
     * unblocked, and any other action is ignored.
     */
    private void onMessageChanged(Event<MsgEventInfo> eventInfo) {
        // 接收到消息事件
        if (eventInfo == null) {
            return;
        }

        MsgEventInfo msgEventInfo = eventInfo.peekContent();
        if (msgEventInfo == null) {
            return;
        }

        // 收到事件的拥有者ID
        String uid = msgEventInfo.userId;
        // The isEmpty check runs first, so a null userId2 never reaches equals.
        if (!TextUtils.isEmpty(userId2) && userId2.equals(uid)) {
            // 更新屏蔽状态
            int action = msgEventInfo.actionType;
            switch (action) {
                case 5:
                    blackListState = 1;
                    break;

                case 6:
                    blackListState = 0;
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    protected void initView(Bundle state) {
        super.initView(state);
        // Released in onDestroyView, so each new view registers again.
        EventBus.getDefault().register(this);
        // These lookups must come before initListener below, which attaches click listeners to
        // these same fields.
        unlikeView = (ImageView) findView(R.id.iv_look_back_unlike);
        callLayout = (RelativeLayout) findView(R.id.rl_look_back_call);
        likeView = (ImageView) findView(R.id.iv_look_back_like);
        callText = (TextView) findView(R.id.tv_look_back_call);
        // No base hook calls these: the title and the listeners are set up with the views.
        initTitle();
        initListener();
    }

    @Override
    protected void parseArguments(Bundle extras) {
        // Bundle returns null for a missing string key and 0 for a missing int key, so absent
        // arguments leave userId2 and userName null and source 0.
        userId2 = extras.getString("uid");
        userName = extras.getString("name");
        source = extras.getInt("source");
    }

    @Override
    protected void initData() {
        // The menu icon is set only when there is a target id, the call button is hidden for sex
        // 2, and then two independent requests start whose results can arrive in either order.
        super.initData();
        if (userId2 != null) {
            initTitleMenu();
        }
        if (UserSession.getInstance().getUser() != null) {
            sex = UserSession.getInstance().getUser().getSex();
        }
        if (sex == 2) {
            callLayout.setVisibility(View.GONE);
        }
        getDisposables();
        loadCallFreeInfo();
        loadLookBackDetail();
        UserInfo userInfo = new UserInfo();
        // isTrueValue is applied to the in_blacklist value of a newly built UserInfo; a true
        // result gives 1 and anything else 0, and either value makes the menu show a block entry.
        blackListState = UserSession.getInstance().isTrueValue(userInfo.getIn_blacklist()) ? 1 : 0;
    }

    private void initTitle() {
        // With no "name" argument the generic look_back title is used.
        if (userName == null) {
            setTopBarTitle(getString(R.string.look_back));
        } else {
            setTopBarTitle(userName);
        }

        setTopBarLeftIconResource(R.drawable.back_black);
    }

    private void initListener() {
        observeBlacklistEvents();
        unlikeView.setOnClickListener(view -> {
            // Analytics tracking runs on every tap, even when the current like state means no
            // request is sent.
            if (liked) {
                likeOrUnlike(0);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });

        likeView.setOnClickListener(view -> {
            if (!liked) {
                likeOrUnlike(1);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });

        callLayout.setOnClickListener(view -> {
            startVoiceCall();
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
    }

    @Override
    protected boolean needsLazyReload() {
        return true;
    }

    @Override
    protected boolean hasTopBar() {
        return true;
    }

    private void initTitleMenu() {
        setTopBarBottomLineVisible(false);
        setTopBarRightIconResource(R.drawable.icon_user_detail_menu);
        // As an ARGB int, -1 is 0xFFFFFFFF, which is opaque white.
        setTopBarBackgroundColor(-1);
        setTopBarTitleColor(Color.BLACK);
    }

    private void loadLookBackDetail() {
        // The token is read from preferences each time the request is built.
        String token = PreferenceStore.getString("access_token");

        LiveDataRequest request = (LiveDataRequest) HttpClient.newRequest(ApiUrls.DATE_BASE_URL + ApiUrls.LOOK_BACK_DETAIL)
                .param("access_token", token)
                .param("toUserId", userId2);

        // The returned handle goes into getDisposables(), alongside the free-call request.
        getDisposables().add(request.requestResult(
                new HttpCallback2<LookBackDetailBean>() {
                    @Override
                    public void onSuccess(LookBackDetailBean o) {
                        handleDetail(o);
                    }

                    @Override
                    public void onError(ApiException ex) {
                        ApiErrorHandler.handle(ex);
                    }

                    // The bottom buttons appear only after a successful load. Status 1 means
                    // already liked: the like icon switches to its inactive image and both flags
                    // become true. Any other status greys the unlike icon and sets liked to false,
                    // leaving likedOnce as it was.
                    public void handleDetail(LookBackDetailBean bean) {
                        findView(R.id.lly_bottom_button).setVisibility(View.VISIBLE);
                        if (bean.getStatus() == 1) {
                            likeView.setImageResource(R.drawable.icon_like_false);
                            liked = true;
                            likedOnce = true;
                        } else {
                            unlikeView.setImageResource(R.drawable.icon_unlike_false);
                            liked = false;
                        }

                        fillUserInfo(bean);
                    }
                }));
    }

    /**
     * Copies the flat detail bean into the nested UserInfo model: job, salary, place, tags and
     * wanted-partner fields get their own objects. Empty job, salary and place values leave those
     * members unset.
     */
    private void fillUserInfo(LookBackDetailBean bean) {
        UserInfo userInfo = new UserInfo();
        userInfo.setId(bean.getUserId());
        userInfo.setName(bean.getName());
        userInfo.setAge(bean.getAge());
        userInfo.setSex(bean.getSex());
        userInfo.setHeight(bean.getHeight());
        userInfo.setEducation(bean.getEducation());
        if (!TextUtils.isEmpty(bean.getJobName())) {
            Job job = new Job();
            job.setName(bean.getJobName());
            userInfo.setJob(job);
        }

        SalaryScope.SalaryRange salary = new SalaryScope.SalaryRange();
        // A salary of "0-0" is treated like an empty one, so no salary range is attached.
        if (!TextUtils.isEmpty(bean.getSalary()) && !"0-0".equals(bean.getSalary())) {
            salary.setText(bean.getSalary());
            userInfo.setSalary(salary);
        }

        PlaceBean place = new PlaceBean();
        if (bean.getPlace() != null) {
            // The value is split at the first slash: "A/B" gives province "A" and city "B", and
            // "A/B/C" gives city "B/C". Without a slash, the whole string is used for both
            // province and city.
            if (bean.getPlace().contains("/")) {
                place.setProvince(bean.getPlace().substring(0, bean.getPlace().indexOf("/")));
                place.setCity(bean.getPlace().substring(bean.getPlace().indexOf("/") + 1));
                userInfo.setPlace(place);
            } else {
                place.setProvince(bean.getPlace());
                place.setCity(bean.getPlace());
                userInfo.setPlace(place);
            }
        }
        // Each tag name becomes one Tags object; a null or empty list leaves the tags unset.
        if (bean.getTagName() != null && bean.getTagName().size() > 0) {
            List<Tags> list = new ArrayList<>();
            for (int i = 0; i < bean.getTagName().size(); i++) {
                Tags tags = new Tags();
                tags.setName(bean.getTagName().get(i));
                list.add(tags);
            }

            userInfo.setTags(list);
        }

        if (bean.getNeed() != null) {
            MakingFriends makingFriends = new MakingFriends();
            makingFriends.setAge_min(bean.getNeed().getAgeMin());
            makingFriends.setAge_max(bean.getNeed().getAgeMax());
            makingFriends.setEducation(bean.getNeed().getEducation());
            makingFriends.setHeight_min(bean.getNeed().getHeightMin());
            makingFriends.setHeight_max(bean.getNeed().getHeightMax());
            makingFriends.setSalary_min(bean.getNeed().getSalaryMin());
            PlaceBean placeBean = new PlaceBean();
            // The wanted place is copied field by field into a new PlaceBean, and only when
            // present.
            if (bean.getNeed().getPlace() != null) {
                placeBean.setProvince(bean.getNeed().getPlace().getProvince());
                placeBean.setCity(bean.getNeed().getPlace().getCity());
                placeBean.setCode(bean.getNeed().getPlace().getCode());
                makingFriends.setPlace(placeBean);
            }
            userInfo.setNeed(makingFriends);
        }

        userInfo.setMarriage(bean.getMarriage());
        userInfo.setSlogan(bean.getSlogan());
        userInfo.setIs_identified(bean.getIsIdentified());
        userInfo.setRealPersonCer(bean.getHasRealAuth());
        userInfo.setStatus(bean.getStatus());
        // The same UserInfo feeds both the profile binding and the like status shown by the base
        // class.
        bindUserInfo(userInfo);
        setLikeStatus(userInfo);

        // The avatar always occupies the first banner slot, and an empty string holds that slot
        // when there is no avatar. For example, no avatar and two photos gives ["", p1, p2].
        ArrayList<String> avatars = new ArrayList<>();
        if (!TextUtils.isEmpty(bean.getAvatar())) {
            avatars.add(bean.getAvatar());
        } else {
            avatars.add("");
        }

        if (bean.getPhoto() != null && bean.getPhoto().size() > 0) {
            avatars.addAll(bean.getPhoto());
        }
        setBannerImages(avatars, bean.getSex());
        if (bean.getChatGreet() != null && bean.getChatGreet().getExt() != null) {
            // The duration string is parsed with Long.parseLong, which throws
            // NumberFormatException for null or non-numeric text.
            setVoiceInfo(bean.getChatGreet().getContent(), Long.parseLong(bean.getChatGreet().getExt().getDur()));
        }
    }

    @Override
    protected void onTopBarRightIconClick() {
        if (menuPopup == null) {
            menuPopup = new PopMenu(requireActivity());
            menuPopup.setListener(this::onMenuItemClick);
        }
        List<MenuItemData> menus = new ArrayList<>(6);
        MenuItemData moreMenu = new MenuItemData();
        moreMenu.text = getString(R.string.ta_homepage);
        moreMenu.actionType = 11;
        menus.add(moreMenu);
        moreMenu = new MenuItemData();
        moreMenu.text = getString(R.string.report);
        moreMenu.actionType = 1;
        menus.add(moreMenu);

        if (blackListState != -1) {
            moreMenu = new MenuItemData();
            // blackListState is turned into "1" or "0" and tested with isTrueValue. A true result
            // offers unblocking (action 5); otherwise blocking (action 3) is offered.
            if (UserSession.getInstance().isTrueValue(String.valueOf(blackListState))) {
                moreMenu.text = getString(R.string.cancel_black_list);
                moreMenu.actionType = 5;
            } else {
                moreMenu.text = getString(R.string.pull_black);
                moreMenu.actionType = 3;
            }
            menus.add(moreMenu);
        }

        menuPopup.setItems(menus);
        menuPopup.showDropDown(getTopBarRightIcon());
    }

    private void onMenuItemClick(MenuItemData data) {
        // The popup is dismissed before the chosen action runs.
        menuPopup.dismiss();
        switch (data.actionType) {
            case 3:
                blockUser(1);
                break;

            case 5:
                blockUser(0);
                break;

            case 1:
                openReport();
                break;

            case 11:
                // The homepage opens only when there is a target id, and the analytics event is
                // recorded before the activity starts.
                if (!TextUtils.isEmpty(userId2)) {
                    AnalyticsUtils.trackEvent(MobEventIds.mobEvent172);
                    UserDetailActivity.start(requireActivity(), userId2);
                }
                break;

            default:
                break;
        }
    }

    private void openReport() {
        CommActivity.startReportList(requireContext(), "1", userId2, null);
    }

    /**
     * An action of 1 blocks the user and 0 unblocks them. The loading indicator is dismissed on
     * every result. On success, the local state and the hub are both updated so other observers of
     * the blacklist learn of the change. A null or false result only shows request_fail and leaves
     * blackListState unchanged.
     */
    private void blockUser(final int action) {
        showLoading(false);
        blockRequest(UserSession.getInstance().getAccessToken(), userId2, action)
                .observe(this, success -> {
                    dismissLoading();
                    if (success != null && success) {
                        if (action == 1) {
                            blackListState = 1;
                            LiveDataHub.getInstance().notifyBlacklistChanged(userId2, true);
                            ToastUtils.show(getString(R.string.shield_request_success));
                        } else if (action == 0) {
                            blackListState = 0;
                            LiveDataHub.getInstance().notifyBlacklistChanged(userId2, false);
                            ToastUtils.show(getString(R.string.cancel_shield_request_success));
                        }
                    } else {
                        ToastUtils.show(getString(R.string.request_fail));
                    }
                });
    }

    public LiveData<Boolean> blockRequest(String accessToken, String uid, int action) {
        // updateSetting puts uid on the blacklist, setBlacklistStatus takes it off.
        if (action == 1) {
            return ApiRepository.getInstance().updateSetting(accessToken, uid, "");
        }
        // Any action other than 1, including 0, takes this path.
        return ApiRepository.getInstance().setBlacklistStatus(accessToken, uid);
    }

    /**
     * Runs at data init and again on each MsgEvent of type 117. For example, a free count of 3
     * sets the label to call_free_times formatted with 3, while 0 or less shows the plain
     * voice_call text. A null bean leaves the label untouched.
     */
    private void loadCallFreeInfo() {
        String accessToken = PreferenceStore.getString("access_token");

        LiveDataRequest request = (LiveDataRequest) HttpClient.newRequest(ApiUrls.BASE_URL + ApiUrls.CALL_FREE_INFO)
                .param("access_token", accessToken);

        getDisposables().add(request.requestResult(
                new HttpCallback2<CallFreeInfoBean>() {
                    @Override
                    public void onSuccess(CallFreeInfoBean o) {
                        handleCallFree(o);
                    }

                    @Override
                    public void onError(ApiException ex) {
                        ApiErrorHandler.handle(ex);
                    }

                    public void handleCallFree(CallFreeInfoBean bean) {
                        if (bean != null) {
                            if (bean.getFree_num() > 0) {
                                callText
                                        .setText(getString(R.string.call_free_times, bean.getFree_num()));
                            } else {
                                callText.setText(R.string.voice_call);
                            }
                        }
                    }
                }));
    }

    /**
     * A status of 1 likes and 0 unlikes. Only liking is gated: a female user without real-person
     * certification sees the certification dialog and no request is sent. An empty target id also
     * stops here. The local liked flag is not changed in this method; it flips when the type-520
     * event posted on success comes back through dynamicEvent.
     */
    private void likeOrUnlike(int status) {
        if (status == 1 && UserSession.getInstance().getUser() != null) {
            if (UserSession.getInstance().getUser().isFemale() && !UserSession.getInstance().getUser().isRealPersonCer()) {
                showRealPersonAuthDialog();
                return;
            }
        }
        if (TextUtils.isEmpty(userId2)) {
            return;
        }
        String token = PreferenceStore.getString("access_token");
        LiveDataRequest request = (LiveDataRequest) HttpClient.newRequest(ApiUrls.DATE_BASE_URL + ApiUrls.LIKE_OR_UNLIKE)
                .param("access_token", token)
                .param("status", status + "")
                .param("toUserId", userId2)
                .param("userId", UserSession.getInstance().getAccount());

        request.requestResult(
                new ResponseCallback<LikeOrUnlikeResultBean>(dialogProvider, true, true) {
                    @Override
                    public void onSuccess(LikeOrUnlikeResultBean o) {
                        handleLikeResult(o);
                    }

                    @Override
                    public void onError(ApiException ex) {
                        // Default error handling in the superclass runs first, then code-specific
                        // dialogs: 600100 opens the recharge prompt and 202183 the
                        // complete-profile prompt. Other codes get only the default handling.
                        super.onError(ex);
                        if (ex.getCode() == 600100) {
                            // 送礼物余额不足
                            showRechargeLikeDialog();
                        }
                        if (ex.getCode() == 202183) {
                            showPerfectInfoDialog();
                        }
                    }

                    public void handleLikeResult(LikeOrUnlikeResultBean bean) {
                        UserInfo user = UserSession.getInstance().getUser();
                        // The first successful like per instance is tracked and announced through
                        // the hub. If the detail already showed status 1, likedOnce is true from
                        // the start, so an unlike followed by a like tracks nothing.
                        if (status == 1 && !likedOnce) {
                            likedOnce = true;
                            if (user != null) {
                                AnalyticsTracker.trackLike(
                                        user.getId(),
                                        user.getName(),
                                        AnalyticsTracker.genderLabel(user.getSex()),
                                        user.getLevel(),
                                        user.getLive_level(),
                                        "",
                                        userId2,
                                        userName,
                                        AnalyticsTracker.genderLabel(source)
                                );
                            }
                            LiveDataHub.getInstance().notifyLiked(userId2);
                        }

                        // Unlikes are tracked on every successful request, unlike likes.
                        if (status == 0) {
                            if (user != null) {
                                AnalyticsTracker.trackNoSense(
                                        user.getId(),
                                        user.getName(),
                                        AnalyticsTracker.genderLabel(user.getSex()),
                                        user.getLevel(),
                                        user.getLive_level(),
                                        "",
                                        userId2,
                                        userName,
                                        AnalyticsTracker.genderLabel(source)
                                );
                            }
                        }
                        // Posted after analytics; this fragment's own dynamicEvent receives it,
                        // matches userId2 and updates the icons.
                        EventBus.getDefault().post(MsgEvent.likeEvent(520, userId2, status));
                    }
                });
    }

    private void startVoiceCall() {
        // No call request is made while a call is already in progress.
        if (VideoCallManager.getInstance().isCalling()) {
            ToastUtils.showMessage(getString(R.string.calling_state));
            return;
        }
        String token = PreferenceStore.getString("access_token");
        LiveDataRequest request = (LiveDataRequest) HttpClient.newRequest(ApiUrls.BASE_URL + ApiUrls.CREATE_CALL)
                .param("access_token", token)
                .param("uid", userId2)
                .param("type", "1");

        request.requestResult(
                new ResponseCallback<CreateCallBean>(dialogProvider, true, true) {
                    @Override
                    public void onSuccess(CreateCallBean o) {
                        handleCreateCall(o);
                    }

                    @Override
                    public void onError(ApiException ex) {
                        super.onError(ex);
                        if (ex.getCode() == 600100) {
                            // 语音余额不足
                            showRechargeCallDialog();
                        }
                    }

                    public void handleCreateCall(CreateCallBean bean) {
                        Logger.log(UserSession.getInstance().getAgoraUid());
                        // On success the call screen opens with a bundle built from the response,
                        // passing true to the builder.
                        CallActivity.start(requireContext(), ActivityNavigator.buildCallBundleFromBean(bean, true));
                    }
                });
    }

    /**
     * On confirm, the next screen depends on the cached certification state: 0 starts
     * certification, 2 or 3 opens the result page, and any other value, or no cached user, only
     * closes the dialog.
     */
    private void showRealPersonAuthDialog() {
        final PromptDialogFragment dialog = PromptDialogFragment.newInstance(true, true);
        dialog.setTitleText(getString(R.string.real_certification_title));
        dialog.setMessage(getString(R.string.greet_hint));
        dialog.setConfirmText(getString(R.string.de_auth));
        dialog.setCancelText(getString(R.string.no_de_auth));
        dialog.setOnDialogClickListener(new CommDialogFragment.CommDialogListener() {
            @Override
            public void onConfirm() {
                dialog.dismiss();
                // 去认证
                if (UserSession.getInstance().getUser() != null) {
                    if (UserSession.getInstance().getUser().getRealPersonCer() == 0) {
                        CommActivity.startRealCertification(requireActivity());
                    } else if (UserSession.getInstance().getUser().getRealPersonCer() == 2 || UserSession.getInstance().getUser().getRealPersonCer() == 3) {
                        CommActivity.startRealCertificationResult(requireActivity(), "");
                    }
                }
            }

            @Override
            public void onCancel() {
                dialog.dismiss();
            }
        });
        dialog.setCancelTextColor(getResources().getColor(R.color.color_999999));
        dialog.setConfirmTextColor(getResources().getColor(R.color.color_FF008A));
        dialog.show(getChildFragmentManager(), "PromptDialogFragment");
    }

    /**
     * Shown for error 202183 on liking; confirming opens the basic-info screen.
     */
    private void showPerfectInfoDialog() {
        final PromptDialogFragment dialog = PromptDialogFragment.newInstance(true, true);
        dialog.setTitleText(getString(R.string.complete_material));
        dialog.setMessage(getString(R.string.prefect_user_info));
        dialog.setConfirmText(getString(R.string.go_set));
        dialog.setCancelText(getString(R.string.not_temp_set));
        dialog.setOnDialogClickListener(new CommDialogFragment.CommDialogListener() {

            @Override
            public void onConfirm() {
                dialog.dismiss();
                CommActivity.startBasicInfo(requireActivity());
            }

            @Override
            public void onCancel() {
                dialog.dismiss();
            }
        });
        dialog.setCancelTextColor(getResources().getColor(R.color.color_999999));
        dialog.setConfirmTextColor(getResources().getColor(R.color.color_FF008A));
        dialog.show(getChildFragmentManager(), "PromptDialogFragment");
    }

    // 显示礼物余额不足
    private void showRechargeLikeDialog() {
        final PromptDialogFragment dialog = PromptDialogFragment.newInstance(true, true);
        dialog.setTitleText(getString(R.string.send_msg_distrub_title));
        dialog.setMessage(getString(R.string.flower_not_enough_to_like));
        dialog.setConfirmText(getString(R.string.to_recharge));
        dialog.setCancelText(getString(R.string.dont_recharge_temporarily));
        dialog.setOnDialogClickListener(new CommDialogFragment.CommDialogListener() {

            @Override
            public void onConfirm() {
                dialog.dismiss();
                // Recharge type 7 is passed here, against 9 in the voice-call dialog.
                CommActivity.startConsumerRechargeType(7, requireActivity());
            }

            @Override
            public void onCancel() {
                dialog.dismiss();
            }
        });
        dialog.setOnDismissListener((BaseDialogFragment.DismissListener) () -> {
        });
        dialog.setCancelTextColor(getResources().getColor(R.color.color_999999));
        dialog.setConfirmTextColor(getResources().getColor(R.color.color_FF008A));
        dialog.show(getChildFragmentManager(), "PromptDialogFragment");
    }

    // 显示语音余额不足
    private void showRechargeCallDialog() {
        final PromptDialogFragment dialog = PromptDialogFragment.newInstance(true, true);
        dialog.setTitleText(getString(R.string.send_msg_distrub_title));
        dialog.setMessage(getString(R.string.no_voice_free_times_prompt));
        dialog.setConfirmText(getString(R.string.to_recharge));
        dialog.setCancelText(getString(R.string.dont_recharge_temporarily));
        dialog.setOnDialogClickListener(new CommDialogFragment.CommDialogListener() {

            @Override
            public void onConfirm() {
                dialog.dismiss();
                // Recharge type 9 is passed here, against 7 in the like dialog.
                CommActivity.startConsumerRechargeType(9, requireActivity());
            }

            @Override
            public void onCancel() {
                dialog.dismiss();
            }
        });
        dialog.setOnDismissListener((BaseDialogFragment.DismissListener) () -> {
        });
        dialog.setCancelTextColor(getResources().getColor(R.color.color_999999));
        dialog.setConfirmTextColor(getResources().getColor(R.color.color_FF008A));
        dialog.show(getChildFragmentManager(), "PromptDialogFragment");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void dynamicEvent(MsgEvent event) {
        if (event.getType() == 117) {
            loadCallFreeInfo();
        } else if (event.getType() == 520) {
            String uid = event.getUserId();
            int status = event.getStatus();
            if (uid.equals(userId2)) {
                updateLikeState(status);
            }
        }
    }

    /**
     * The status code goes to the base class, while the local flag and both icons flip from their
     * current value. For example, if liked is true, it becomes false, the unlike icon shows
     * icon_unlike_false and the like icon shows icon_like.
     */
    private void updateLikeState(int status) {
        setLikeStatusByCode(status);
        if (liked) {
            liked = false;
            unlikeView.setImageResource(R.drawable.icon_unlike_false);
            likeView.setImageResource(R.drawable.icon_like);
        } else {
            liked = true;
            likeView.setImageResource(R.drawable.icon_like_false);
            unlikeView.setImageResource(R.drawable.icon_unlike);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // EventBus rejects registering a subscriber that is already registered, so without this
        // call the next initView would fail, and EventBus would keep posting to a fragment whose
        // view is gone.
        EventBus.getDefault().unregister(this);
    }
}
