/*
 * Renders the signed-in user's "me" page: a header with avatar, nickname, age or sex badge, VIP
 * and level badges, a horizontal photo strip, counters, and a column of entry items that open
 * other screens. User data comes from UserSession. initData binds the cached user at once, then
 * observes the session's user LiveData, so each refresh ends in bindUserInfo. Refreshes are
 * triggered by pull-to-refresh, MsgEvent type 82, user action 6 or a successful photo upload.
 * initData and the bind methods use view fields assigned in initView, so initView has to run
 * before them. onDataLoaded attaches most click handlers, and onDestroy undoes the EventBus
 * registration and presenter attachment.
 */
package com.calvevik.date.main.me;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.LifecycleObserver;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.calvevik.base.click.FastClickUtils;
import com.calvevik.base.click.NetworkUtils;
import com.calvevik.base.click.SafeClickListener;
import com.calvevik.common.config.AppFlags;
import com.calvevik.common.config.MobEventIds;
import com.calvevik.common.config.TrackConstants;
import com.calvevik.common.livedatabus.Event;
import com.calvevik.common.log.Logger;
import com.calvevik.date.R;
import com.calvevik.date.analytics.AnalyticsTracker;
import com.calvevik.date.account.AppFacade;
import com.calvevik.date.base.BaseLazyFragment;
import com.calvevik.date.business.AppConfig;
import com.calvevik.date.business.GlobalConfigManager;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.eventbus.MsgEvent;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.main.adapter.UploadPicAdapter;
import com.calvevik.date.main.http.user.model.Photo;
import com.calvevik.date.main.http.user.model.UserInfo;
import com.calvevik.date.main.http.user.model.VIPInfo;
import com.calvevik.date.main.me.connection.MyConnectionActivity;
import com.calvevik.date.main.me.preview.PicPreviewActivity;
import com.calvevik.date.main.me.mvp.PhotoUploadPresenter;
import com.calvevik.date.main.me.mvp.PhotoUploadView;
import com.calvevik.date.main.me.setting.SettingActivity;
import com.calvevik.date.main.message.helper.LiveDataHub;
import com.calvevik.date.main.webview.AgentWebViewActivity;
import com.calvevik.date.main.webview.FeedbackWebViewActivity;
import com.calvevik.date.main.webview.InviteWebViewActivity;
import com.calvevik.date.main.webview.TaskCenterWebViewActivity;
import com.calvevik.date.main.webview.UserLevelWebViewActivity;
import com.calvevik.date.main.webview.WebViewActivity;
import com.calvevik.date.model.UploadPicModel;
import com.calvevik.date.model.UserAction;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.utils.AnalyticsUtils;
import com.calvevik.date.utils.LogHelper;
import com.calvevik.date.utils.NobleIcons;
import com.calvevik.date.utils.StatusBarUtils;
import com.calvevik.date.utils.TimeUtils;
import com.calvevik.date.view.CommItemViewLayout;
import com.calvevik.date.view.MeItemViewLayout;
import com.calvevik.date.view.dialog.UploadCommDialogFragment;
import com.calvevik.date.view.dialog.UploadPicDialogFragment;
import com.calvevik.date.view.refreshlayout.CustomSmartRefreshLayout;
import com.calvevik.date.view.roundedimageview.RoundedImageView;
import com.gyf.immersionbar.ImmersionBar;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 我的界面Fragment
 */
public class MeFragment extends BaseLazyFragment implements View.OnClickListener,
        PhotoUploadView {

    private static String TYPE_KEY = "type";
    private TextView likeInfoTv;
    private TextView groupsTv;
    private TextView chatCardNumberTv, chatCardTxtTv, flowerTxtTv, walletTxtTv, contactTxtTv, nobleTxtTv;
    private ImageView nobleIv, flowerIv, walletIv, contactsIv, chatCardIv;
    private RelativeLayout avatarLayout;
    private LinearLayout contentLayout;
    private ImageView vipInfoIv;
    private ImageView vipIv;
    private TextView vipExpireTv;
    private ImageView levelIv;

    private RoundedImageView avatarIv;
    private TextView nicknameTv;
    private TextView ageTv;
    private ImageView sexIv;
    private TextView goodFriendTv;
    private TextView friendFansTv;
    private TextView attentionTv;
    private RecyclerView picRecyclerView;
    /**
     * Backs the horizontal photo strip; its item count is also what pickPhotos uses to work out
     * how many more photos may be chosen.
     */
    private UploadPicAdapter uploadPicAdapter;

    /**
     * Copied from the user's is_anchor on each bind; the feedback item's click reads it, and it
     * stays 0 until the first bind.
     */
    private int anchorType;

    private CommItemViewLayout certificationItem; // 认证
    private CommItemViewLayout rechargeItem; // 充值
    private CommItemViewLayout walletItem; // 提现
    private CommItemViewLayout levelItem; // 等级
    private CommItemViewLayout agentItem; // 经纪人
    private MeItemViewLayout feedbackItem; // 反馈
    private CommItemViewLayout taskItem; // 任务
    private MeItemViewLayout settingItem; // 设置
    private CommItemViewLayout welfareItem; // 福利
    private LinearLayout uploadPicLayout;
    private LinearLayout userInfoLayout;
    private ConstraintLayout realPersonCerLayout;//实人认证
    private CustomSmartRefreshLayout refreshLayout;
    private PhotoUploadPresenter uploadPresenter;
    private LinearLayout taskItemLayout;
    private RelativeLayout anchorLevelLayout;
    private TextView anchorLevelTv;
    private RelativeLayout userLevelLayout;
    private TextView userLevelTv;
    private ImageView taskRedDotIv;
    private TextView taskRewardTv;
    private ConstraintLayout vipContainerLayout;

    /**
     * Guards the once-per-instance work in bindUserInfo (front-page analytics and showing the task
     * item), so later refreshes of the same fragment don't repeat it.
     */
    private boolean infoShown;
    private final io.reactivex.disposables.CompositeDisposable disposables2 = new io.reactivex.disposables.CompositeDisposable();

    private TextView attentionTxtTv;
    private TextView friendFansTxtTv;
    private TextView nobilityTv;
    private TextView contactTv;
    private TextView walletTv;
    private TextView currencyUnitTv;
    private TextView groupsTxtTv;

    /**
     * Builds the fragment with no arguments; nothing in this class reads an arguments Bundle.
     */
    public static MeFragment newInstance() {
        MeFragment fragment = new MeFragment();
        return fragment;
    }

    @Override
    protected List<LifecycleObserver> getLifecycleObservers() {
        return super.getLifecycleObservers();
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // The background drawable is decoded through Glide with an override of 1080x1920, so the
        // bitmap is sized to that box and centre-cropped rather than decoded at the resource's
        // full resolution.
        Glide.with(this)
                .load(Integer.valueOf(R.drawable.ic_me_page_bg))
                .centerCrop()
                .dontAnimate()
                .override(1080, 1920)
                .into((ImageView) findView(R.id.frag_me_bg_iv));

        contentLayout = findView(R.id.frag_me_content_item_ll);
        realPersonCerLayout = findView(R.id.item_me_real_p_cer_cl);
        vipInfoIv = findView(R.id.me_info_vip_iv);
        vipIv = findView(R.id.me_vip_iv);
        levelIv = findView(R.id.me_level_iv);
        vipExpireTv = findView(R.id.me_vip_expire_tv);
        userLevelLayout = findView(R.id.rl_me_user_level);
        userLevelTv = findView(R.id.tv_me_user_level);
        anchorLevelLayout = findView(R.id.rl_me_anchor_level);
        anchorLevelTv = findView(R.id.tv_me_anchor_level);
        avatarIv = findView(R.id.frag_me_avatar_iv);
        avatarLayout = findView(R.id.me_avatar_fl);
        uploadPicLayout = findView(R.id.frag_me_upload_pic_ll);
        picRecyclerView = findView(R.id.frag_me_pic_rv);
        nicknameTv = findView(R.id.me_nickname_tv);
        ageTv = findView(R.id.tv_me_age);
        sexIv = findView(R.id.iv_me_sex);
        userInfoLayout = findView(R.id.frag_me_user_info_ll);
        goodFriendTv = findView(R.id.me_good_friend_tv);
        attentionTv = findView(R.id.me_attention_tv);
        friendFansTv = findView(R.id.me_friend_fans_tv);
        groupsTv = findView(R.id.me_groups_tv);
        likeInfoTv = findView(R.id.tv_me_i_like_information);
        taskItemLayout = findView(R.id.me_item_task);
        taskRedDotIv = findView(R.id.me_have_task_iv);
        taskRewardTv = findView(R.id.me_have_task_reward_tv);
        vipContainerLayout = findView(R.id.vip_container_cl);
        // The "go VIP" button opens the VIP screen directly, without the user or network checks
        // that openNoble and the other entries perform.
        findView(R.id.to_vip_tv).setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                CommActivity.startVip(requireActivity());
            }
        });


        // The agent entry is only styled here; bindUserInfo decides its visibility from
        // userInfo.isAgent() on every bind.
        agentItem = findView(R.id.me_item_agent);
        agentItem.setIcon(R.drawable.icon_me_agent);
        agentItem.setDesTv(R.string.me_agent);
        agentItem.setRightIv(R.drawable.ic_me_item_arrow);
        agentItem.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                AnalyticsUtils.trackEvent(MobEventIds.ME_AGENT_CLICK);
                AgentWebViewActivity.start(requireActivity(), ApiUrls.AGENT_URL);
            }
        });

        // The task centre item gets its look here, but its visibility is set only in bindUserInfo
        // on the first bind for a user whose sex is not 2, and its click listener is attached in
        // onDataLoaded.
        taskItem = findView(R.id.me_item_task_center);
        taskItem.setIcon(R.drawable.icon_me_task_center);
        taskItem.setDesTv(R.string.me_task);
        taskItem.setValHintTv(getString(R.string.do_tasks_and_earn_flow));
        taskItem.setValHintTvSize(getResources().getDimensionPixelSize(R.dimen.sw_dp_8));
        taskItem.setRightIv(R.drawable.ic_me_item_arrow);

        certificationItem = findView(R.id.me_item_my_certification);
        certificationItem.setIcon(R.drawable.icon_me_my_certification);
        certificationItem.setDesTv(R.string.my_certification);
        certificationItem.setRightIv(R.drawable.ic_me_item_arrow);

        levelItem = findView(R.id.me_item_my_level);
        levelItem.setIcon(R.drawable.icon_me_my_level);
        levelItem.setDesTv(R.string.my_level);
        levelItem.setRightIv(R.drawable.ic_me_item_arrow);

        rechargeItem = findView(R.id.me_item_flower);
        rechargeItem.setIcon(R.drawable.icon_me_recharge);
        rechargeItem.setDesTv(R.string.recharge);
        rechargeItem.setRightIv(R.drawable.ic_me_item_arrow);

        walletItem = findView(R.id.me_item_wallet);
        walletItem.setIcon(R.drawable.icon_me_withdrawal);
        walletItem.setDesTv(R.string.cash_w);
        walletItem.setRightIv(R.drawable.ic_me_item_arrow);

        welfareItem = findView(R.id.me_item_welfare);
        welfareItem.setVisibility(View.VISIBLE);
        welfareItem.setDesTv(R.string.invite_friend);
        welfareItem.setValHintTv(getString(R.string.invite_friends_reward));
        welfareItem.setValHintTvSize(getResources().getDimensionPixelSize(R.dimen.sw_dp_8));
        welfareItem.setHintValTextColor(getResources().getColor(R.color.color_FF9400));
        welfareItem.setHitIcon(R.drawable.icon_me_invite_red_packet);
        welfareItem.setRightIv(R.drawable.ic_me_item_arrow);
        welfareItem.setIcon(R.drawable.icon_me_invite_friend);

        feedbackItem = findView(R.id.me_item_anchor_problem_feedback);
        feedbackItem.setDesTv(R.string.me_match_maker_problem_feedback);
        feedbackItem.setIcon(R.drawable.ic_me_anchor_feedback);

        settingItem = findView(R.id.me_item_setting);
        settingItem.setIcon(R.drawable.ic_me_setting);
        settingItem.setDesTv(R.string.me_setting);

        // The user info row stays hidden until bindUserInfo calls setInfoVisible(true), so the
        // header never shows empty name and age views before data arrives.
        setInfoVisible(false);

        nobleIv = findView(R.id.iv_me_item_noble);
        contactsIv = findView(R.id.iv_me_item_contacts);
        walletIv = findView(R.id.iv_me_item_wallet);
        flowerIv = findView(R.id.iv_me_item_flower);
        chatCardIv = findView(R.id.iv_me_item_chat_card);
        nobleTxtTv = findView(R.id.tv_me_item_noble);
        contactTxtTv = findView(R.id.tv_me_item_contact);
        walletTxtTv = findView(R.id.tv_me_item_wallet);
        flowerTxtTv = findView(R.id.tv_me_item_flower);
        chatCardTxtTv = findView(R.id.tv_me_chat_card);
        nobilityTv = findView(R.id.tv_me_nobility);
        contactTv = findView(R.id.tv_me_contact);
        walletTv = findView(R.id.tv_me_wallet);
        currencyUnitTv = findView(R.id.tv_me_currency_unit);
        chatCardNumberTv = findView(R.id.tv_me_item_chat_card_number);

        attentionTxtTv = findView(R.id.tv_me_attention_txt);
        friendFansTxtTv = findView(R.id.tv_me_friend_fans_txt);
        groupsTxtTv = findView(R.id.tv_me_groups_txt);

        // The info icon and the whole info row share the same event id and destination, so both
        // taps behave identically.
        findView(R.id.frag_me_info_iv).setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                AnalyticsUtils.trackEvent(MobEventIds.ME_INFO_CLICK);
                openOwnUserPage();
            }
        });
        userInfoLayout.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                AnalyticsUtils.trackEvent(MobEventIds.ME_INFO_CLICK);
                openOwnUserPage();
            }
        });

        userLevelLayout.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                AnalyticsUtils.trackEvent(MobEventIds.ME_USER_LEVEL_CLICK);
                openUserLevel();
            }
        });

        anchorLevelLayout.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                AnalyticsUtils.trackEvent(MobEventIds.ME_ANCHOR_LEVEL_CLICK);
                openAnchorLevel();
            }
        });

        // Opening the task layout stores today's date under a key built from the account id, so
        // the stored value is kept separately for each account, and the red dot is hidden
        // immediately instead of waiting for any refresh.
        taskItemLayout.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                if (!checkNetwork()) {
                    return;
                }
                CommActivity.startTaskCenter(requireContext());
                PreferenceStore.setString(AppFacade.getAccountId() + "new_user_task_red_date", TimeUtils.getTodayDate());
                taskRedDotIv.setVisibility(View.GONE);
            }
        });

        // ImmersionBar pads the refresh layout as a title bar so its top content clears the status
        // bar; a pull calls onRefresh.
        refreshLayout = findView(R.id.frag_me_head_srl);
        ImmersionBar.setTitleBar(requireActivity(), refreshLayout);
        refreshLayout.setCustomRefreshListener(this::onRefresh);
        // 禁用加载更多
        refreshLayout.setCustomEnableLoadMore(false);
        // 全局沉浸的情况下
        if (AppFlags.IMMERSIVE) {
            // The extra status-bar fitting of the scroll content is applied only when the app-wide
            // immersive flag is on; otherwise that view keeps its layout padding.
            StatusBarUtils.fitStatusBar(requireContext(), findView(R.id.frag_me_nsv_content_ll));
        }

        // 15 dp is converted to pixels with the current display metrics, e.g. on a screen with
        // density 3.0 it becomes 45 px of header inset.
        float headHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics());
        refreshLayout.setCustomHeaderInsetStart(headHeight);

        // Registration here is paired with unregister in onDestroy; without it refreshUserInfo
        // would never receive MsgEvent posts.
        EventBus.getDefault().register(this);

        // Forces the certification entry into its hidden state at start-up; if the layout already
        // has it GONE, the early return in setRealPersonCerEntryVisible leaves the content margin
        // untouched.
        setRealPersonCerEntryVisible(false);
    }

    /**
     * Pull-to-refresh only asks the session to reload; the spinner is stopped later, by
     * bindUserInfo on success or by onUserInfoChanged when no user comes back.
     */
    private void onRefresh() {
        loadUserInfo(false, false);
    }

    /**
     * A positive expiration shows the VIP badge and selects the nickname view; zero or a negative
     * value hides the badge, the expiry text and the VIP icon and clears the selection. It is only
     * called when the user has VIPInfo, so a user without it keeps the state left by the previous
     * bind.
     */
    private void updateVipState(long expiration) {
        if (expiration > 0) {
            vipInfoIv.setVisibility(View.VISIBLE);
            nicknameTv.setSelected(true);
        } else {
            vipInfoIv.setVisibility(View.GONE);
            nicknameTv.setSelected(false);
            vipExpireTv.setVisibility(View.GONE);
            vipIv.setVisibility(View.GONE);
        }
    }

    /**
     * 调整内容区上边距，并设置实人认证入口的显示状态
     */
    private void setRealPersonCerEntryVisible(boolean isIdentityAllow) {
        // The early return compares against the certification entry's current visibility, so the
        // content margin is only rewritten when the requested state differs from what is showing.
        // The entry itself ends up with the requested visibility.
        int newVisibility = isIdentityAllow ? View.VISIBLE : View.GONE;

        // 实人认证入口的显示状态与这次需要设置的值一样，直接返回
        if (realPersonCerLayout.getVisibility() == newVisibility) {
            return;
        }

        // The cast assumes contentLayout sits inside a LinearLayout; a different parent type in
        // the layout would throw ClassCastException here.
        LinearLayout.LayoutParams contentParams = (LinearLayout.LayoutParams) contentLayout.getLayoutParams();

        // Showing the entry removes the content's top margin so the entry sits right above it;
        // hiding it restores an sw_dp_8 gap, e.g. switching from visible to hidden sets topMargin
        // to that dimension.
        if (isIdentityAllow) {
            contentParams.topMargin = 0;
        } else {
            contentParams.topMargin = (int) getResources().getDimension(R.dimen.sw_dp_8);
        }

        contentLayout.setLayoutParams(contentParams);

        realPersonCerLayout.setVisibility(newVisibility);
    }

    /**
     * Three outcomes: logged in with a cached user opens that user's page; logged in without a
     * cached user requests a refresh and opens nothing; not logged in shows a toast.
     */
    private void openOwnUserPage() {
        if (UserSession.getInstance().isLoggedIn()) {
            UserInfo userInfo = UserSession.getInstance().getUser();
            if (userInfo != null) {
                LogHelper.log(TrackConstants.ME_INFO_EVENT, TrackConstants.ME_INFO_PARAM);
                LiveDataHub.getInstance().openUserPage(requireContext(), userInfo.getId());
                return;
            }
            loadUserInfo(false, false);
            return;
        }
        ToastUtils.show(getString(R.string.no_login));
    }

    /**
     * 设置用户信息是否显示
     */
    private void setInfoVisible(boolean visible) {
        userInfoLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * The presenter must be attached before any bind, because bindUserInfo calls
     * uploadPresenter.filterPhotos and would throw on a null presenter.
     */
    @Override
    protected void initData() {
        uploadPresenter = new PhotoUploadPresenter();
        uploadPresenter.attachView(this);

        // The photo strip scrolls horizontally, one row of thumbnails.
        LinearLayoutManager layoutManager = new LinearLayoutManager(requireContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        picRecyclerView.setLayoutManager(layoutManager);

        uploadPicAdapter = new UploadPicAdapter(requireContext(), picRecyclerView);
        uploadPicAdapter.setItemClickListener(this::openPicPreview);
        picRecyclerView.setAdapter(uploadPicAdapter);

        // 加载用户信息
        UserInfo userInfo = UserSession.getInstance().getUser();
        if (userInfo != null) {
            bindUserInfo(userInfo);
        }

        // Observation starts after the direct bind; LiveData hands an existing value to a new
        // active observer, so the same user can be bound twice, which bindUserInfo tolerates
        // because its one-time work is guarded by infoShown.
        observeUserInfo();

        // createFromAsset reads the font from the APK assets each time initData runs and throws a
        // RuntimeException if the asset path is not found.
        Typeface typeface = Typeface.createFromAsset(requireActivity().getAssets(), "fonts/Oswald_DemiBold.ttf");
        goodFriendTv.setTypeface(typeface);
        attentionTv.setTypeface(typeface);
        friendFansTv.setTypeface(typeface);
        groupsTv.setTypeface(typeface);
    }

    /**
     * The position is the adapter index of the tapped thumbnail and is passed as-is to the preview
     * screen.
     */
    private void openPicPreview(int position) {
        PicPreviewActivity.launch(requireActivity(), position);
    }

    /**
     * 监听用户信息改变
     */
    private void observeUserInfo() {
        // The observer is bound to this fragment's lifecycle, so it receives updates only while
        // the fragment is at least started and is removed when the fragment is destroyed.
        UserSession.getInstance().getUserInfoLive().observe(this, event -> onUserInfoChanged(event));
    }

    /**
     * Loading is dismissed on every emission, which also covers the loading shown by openWallet. A
     * null event or null content means no user was delivered: the spinner is ended with false and
     * the current views are left as they are.
     */
    private void onUserInfoChanged(Event<UserInfo> event) {
        dismissLoading();
        UserInfo userInfo = event != null ? event.peekContent() : null;
        if (userInfo != null) {
            bindUserInfo(userInfo);
        } else {
            if (refreshLayout.isRefreshing()) {
                refreshLayout.endRefresh(false);
            }
        }
    }

    /**
     * 绑定用户信息
     */
    private void bindUserInfo(UserInfo userInfo) {
        if (!infoShown) {
            Logger.log("frontPage");
            infoShown = true;
            // Sex 2 is labelled with the woman string; any other value, 0 and 1 included, is
            // labelled man and also makes the task item visible.
            String sex = getString(R.string.man);
            if (userInfo.getSex() == 2) {
                sex = getString(R.string.woman);
            } else {
                taskItem.setVisibility(View.VISIBLE);
            }
            AnalyticsTracker.getInstance().trackFrontPage(userInfo.getId(), userInfo.getName(), sex, userInfo.getLevel(), userInfo.getLive_level());
        }

        // Recomputed on every bind, so the agent entry follows changes to the user's agent flag
        // across refreshes.
        if (userInfo.isAgent()) {
            agentItem.setVisibility(View.VISIBLE);
        } else {
            agentItem.setVisibility(View.GONE);
        }

        // A successful bind ends a running pull-to-refresh; the failure path is handled in
        // onUserInfoChanged.
        if (refreshLayout.isRefreshing()) {
            refreshLayout.endRefresh();
        }

        // Only non-female users get the VIP container made visible here; for female users its
        // visibility is left as the layout or an earlier bind set it.
        if (userInfo.isFemale()) {
            hideNobleViews();
        } else {
            hideNobleViews();
            vipContainerLayout.setVisibility(View.VISIBLE);

            VIPInfo vipInfo = userInfo.mVIPInfo;
            if (vipInfo != null) {
                updateVipState(vipInfo.expiration);
            }
        }

        Logger.log("showUserInfoData ===>" + userInfo.cacheData);

        // 显示图片
        userInfo.setPhotos(uploadPresenter.filterPhotos(userInfo.getPhotos()));
        bindPhotos(userInfo);

        bindNameAndAge(userInfo);
        loadAvatar(userInfo.getAvatar());
        setInfoVisible(true);
        // Stored for the feedback click handler, which picks user feedback for 0 and anchor
        // feedback for any other value.
        anchorType = userInfo.getIs_anchor();
        updateFeedbackText(userInfo);
        setFlowerCount(userInfo.getCoin());
        bindStatistic(userInfo);
        observeUserLevel(userInfo);
        setContactCount(userInfo.getLink_count());
        bindNoble(userInfo.getNoble_id(), userInfo.getBuy_noble_giving_flower_status());
        setMoney(userInfo.getMoney());
        setChatCardNumber(userInfo.getChat_card_number());
        // The certification entry is shown only for a female user who is not yet real-person
        // certified; a male user, or a certified female user, gets it hidden.
        setRealPersonCerEntryVisible(userInfo.isFemale() && !userInfo.isRealPersonCer());
    }

    /**
     * Hides the noble icon, text, nobility label, VIP expiry text and VIP icon, then sets the
     * flower icon's end margin to sw_dp_25 so its spacing is set with the noble views gone.
     */
    private void hideNobleViews() {
        findView(R.id.iv_me_item_noble).setVisibility(View.GONE);
        findView(R.id.tv_me_item_noble).setVisibility(View.GONE);
        nobilityTv.setVisibility(View.GONE);
        vipExpireTv.setVisibility(View.GONE);
        vipIv.setVisibility(View.GONE);
        ConstraintLayout.LayoutParams flowerParams = (ConstraintLayout.LayoutParams) flowerIv.getLayoutParams();
        flowerParams.setMarginEnd((int) getResources().getDimension(R.dimen.sw_dp_25));
        flowerIv.setLayoutParams(flowerParams);
    }

    /**
     * The localized contact_count pattern is filled with the count through String.format.
     */
    private void setContactCount(int count) {
        contactTxtTv.setText(String.format(getString(R.string.contact_count), Integer.valueOf(count)));
    }

    /**
     * Only an is_anchor value of exactly 1 gets the matchmaker feedback label; every other value
     * gets the common feedback label.
     */
    private void updateFeedbackText(UserInfo userInfo) {
        feedbackItem.setDesTv(userInfo.getIs_anchor() == 1 ? getString(R.string.me_match_maker_problem_feedback)
                : getString(R.string.me_common_problem_feed_back));
    }

    /**
     * When logged in, the session is asked to refresh; the result does not come back from this
     * call but through the user LiveData observed in observeUserInfo. When logged out, only a log
     * line is written.
     */
    private void loadUserInfo(boolean showLoading, boolean unused) {
        if (UserSession.getInstance().isLoggedIn()) {
            UserSession.getInstance().refreshUser(showLoading);
        } else {
            Logger.log("loadUserInfo === \u672a\u767b\u5f55 >");
        }
    }

    /**
     * A list of exactly 9 photos hides the upload tile; any other size shows it. A null list
     * clears the strip unless userInfo.cacheData is set, in which case the photos already shown
     * stay; a null user just shows the upload tile.
     */
    private void bindPhotos(UserInfo userInfo) {
        if (userInfo != null) {
            List<Photo> photos = userInfo.getPhotos();
            if (photos != null) {
                if (photos.size() == 9) {
                    uploadPicLayout.setVisibility(View.GONE);
                } else {
                    uploadPicLayout.setVisibility(View.VISIBLE);
                }
                uploadPicAdapter.updatePhotos(photos);
            } else {
                if (!userInfo.cacheData) {
                    uploadPicAdapter.clearPhotos();
                }
                uploadPicLayout.setVisibility(View.VISIBLE);
            }
        } else {
            uploadPicLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The localized flower_count pattern receives the coin count as its format argument.
     */
    private void setFlowerCount(int count) {
        flowerTxtTv.setText(getString(R.string.flower_count, Integer.valueOf(count)));
    }

    /**
     * For each counter, values above 99 show the more_add string at 6 sp and others show the
     * number at 8 sp; e.g. 150 shows more_add, 42 shows "42", and 0 or a negative value is written
     * and then hidden. A null statistic leaves all counters as they were.
     */
    private void bindStatistic(UserInfo userInfo) {
        UserInfo.StatisticBean statistic = userInfo.getStatistic();
        if (statistic != null) {
            if (statistic.meLoveNum > 99) {
                likeInfoTv.setText(getString(R.string.more_add));
                likeInfoTv.setTextSize(6.0F);
            } else {
                likeInfoTv.setText(String.valueOf(statistic.meLoveNum));
                likeInfoTv.setTextSize(8.0F);
            }
            if (statistic.meLoveNum <= 0) {
                likeInfoTv.setVisibility(View.GONE);
            } else {
                likeInfoTv.setVisibility(View.VISIBLE);
            }
            TextView likeMeTv = findView(R.id.tv_likeme_information);
            if (statistic.addLoveNum > 99) {
                likeMeTv.setText(getString(R.string.more_add));
                likeMeTv.setTextSize(6.0F);
            } else {
                likeMeTv.setText(String.valueOf(statistic.addLoveNum));
                likeMeTv.setTextSize(8.0F);
            }
            if (statistic.addLoveNum <= 0) {
                likeMeTv.setVisibility(View.GONE);
            } else {
                likeMeTv.setVisibility(View.VISIBLE);
            }
            // The friend-fans view is filled from userVisitNum; it has no hiding or 99 cap like
            // the two counters above.
            friendFansTv.setText(String.valueOf(statistic.userVisitNum));
        }
    }

    /**
     * A non-zero age shows the age pill and hides the sex icon, using the sex-1 background
     * unselected or the sex-2 background selected; any other sex value keeps the pill's previous
     * background and selection. An age of 0 shows only the sex icon.
     */
    private void bindNameAndAge(UserInfo userInfo) {
        nicknameTv.setText(userInfo.getName());
        if (userInfo.getAge() != 0) {
            ageTv.setVisibility(View.VISIBLE);
            sexIv.setVisibility(View.GONE);
            if (userInfo.getSex() == 1) {
                ageTv.setBackgroundResource(R.drawable.all_3ab2f9_eight_shape);
                ageTv.setSelected(false);
            } else if (userInfo.getSex() == 2) {
                ageTv.setBackgroundResource(R.drawable.all_ff79b9_eight_shape);
                ageTv.setSelected(true);
            }
            // Concatenation with an empty string turns the int age into its decimal text, e.g. 25
            // becomes "25".
            ageTv.setText("" + userInfo.getAge());
        } else {
            ageTv.setVisibility(View.GONE);
            sexIv.setVisibility(View.VISIBLE);
            if (userInfo.getSex() == 1) {
                sexIv.setImageResource(R.drawable.sex_male_with_background);
            } else if (userInfo.getSex() == 2) {
                sexIv.setImageResource(R.drawable.sex_female_with_background);
            }
        }
    }

    /**
     * Uses the base class's context field rather than this fragment as the Glide owner; the
     * default avatar is shown while the request is pending.
     */
    private void loadAvatar(String avatar) {
        Glide.with(context)
                .load(avatar)
                .placeholder(R.drawable.icon_user_default_avatar)
                .dontAnimate()
                .centerCrop()
                .into(avatarIv);
    }

    /**
     * Old observers are removed first so that each bind leaves at most one config observer,
     * holding the latest UserInfo; a user without user_level gets none and the level views keep
     * their previous state.
     */
    private void observeUserLevel(UserInfo userInfo) {
        GlobalConfigManager.getInstance().getLoadingLiveData().removeObservers(this);
        if (userInfo.getUser_level() != null) {
            GlobalConfigManager.getInstance().getLoadingLiveData().observe(this, loaded -> onConfigLoaded(userInfo, loaded));
        }
    }

    /**
     * The LiveData value is unboxed by the if, so it must never be null. With config loaded and
     * levelStatus 1, the level item is shown and the badge uses the parsed level, visible only
     * when the flag is "1"; a non-numeric level throws NumberFormatException. If the config is not
     * loaded and the device is online, a config load is started so a later emission can reach this
     * observer.
     */
    private void onConfigLoaded(UserInfo userInfo, Boolean loaded) {
        if (loaded) {
            AppConfig config = GlobalConfigManager.getInstance().getConfig();
            if (config != null && config.getLevelStatus() == 1 && userInfo.getUser_level() != null) {
                if (TextUtils.equals(userInfo.getUser_level().getFlag(), "1")) {
                    levelIv.setVisibility(View.VISIBLE);
                } else {
                    levelIv.setVisibility(View.GONE);
                }
                levelItem.setVisibility(View.VISIBLE);
                levelIv.setImageResource(NobleIcons.getLevelIcon(Integer.parseInt(userInfo.getUser_level().getLevel()), !userInfo.isFemale()));
            }
        } else if (NetworkUtils.isConnected(requireContext())) {
            GlobalConfigManager.getInstance().loadGlobalConfig(false);
        }
    }

    private void bindNoble(int nobleId, int givingFlowerStatus) {
        nobleTxtTv.setText(getString(R.string.multiple_interests));
    }

    /**
     * Null or empty money leaves the wallet text and colour from the previous bind untouched.
     */
    private void setMoney(String money) {
        if (!TextUtils.isEmpty(money)) {
            walletTxtTv.setText(getString(R.string.real_currency, money));
            walletItem.setHintValTextColor(getResources().getColor(R.color.color_33));
        }
    }

    /**
     * Listeners are attached here instead of in initView, so taps on these views do nothing until
     * this runs. Each view passed to setOnClickListener(this) has a matching id case in onClick,
     * except the noble, wallet and chat-card views whose ids fall through to default.
     */
    @Override
    protected void onDataLoaded() {
        nobleIv.setOnClickListener(this);
        nobleTxtTv.setOnClickListener(this);
        nobilityTv.setOnClickListener(this);
        contactsIv.setOnClickListener(this);
        contactTxtTv.setOnClickListener(this);
        contactTv.setOnClickListener(this);
        walletIv.setOnClickListener(this);
        walletTxtTv.setOnClickListener(this);
        walletTv.setOnClickListener(this);
        flowerIv.setOnClickListener(this);
        flowerTxtTv.setOnClickListener(this);
        currencyUnitTv.setOnClickListener(this);
        chatCardIv.setOnClickListener(this);
        chatCardTxtTv.setOnClickListener(this);
        chatCardNumberTv.setOnClickListener(this);
        groupsTv.setOnClickListener(this);
        groupsTxtTv.setOnClickListener(this);
        // The three history containers all open the same history screen, with tab values 2, 0 and
        // 1 as handled in onClick.
        findView(R.id.l_like_cl).setOnClickListener(this);
        findView(R.id.love_me_cl).setOnClickListener(this);
        findView(R.id.recent_visit_cl).setOnClickListener(this);
        observeUserAction();
        welfareItem.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                InviteWebViewActivity.start(requireActivity(), ApiUrls.H5_BASE_URL + ApiUrls.INVITE_PATH);
            }
        });
        settingItem.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                AnalyticsUtils.trackEvent(MobEventIds.ME_SETTING_CLICK);
                openSetting();
            }
        });
        avatarLayout.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                AnalyticsUtils.trackEvent(MobEventIds.ME_AVATAR_CLICK);
                pickAvatar();
            }
        });
        uploadPicLayout.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                pickPhotos();
            }
        });
        feedbackItem.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                AnalyticsUtils.trackEvent(MobEventIds.ME_FEEDBACK_CLICK);
                // anchorType is read when the tap happens, so it reflects the most recent bind;
                // before any bind it is 0 and user feedback opens.
                if (anchorType == 0) {
                    openUserFeedback();
                } else {
                    openAnchorFeedback();
                }
            }
        });
        taskItem.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                openTaskCenter();
            }
        });
        rechargeItem.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                openRecharge();
            }
        });
        walletItem.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                openWallet();
            }
        });
        // With no cached user, the tap only requests a refresh. A realPersonCer of 0 opens
        // certification, 2 or 3 opens the result page, and any other value, for example 1, does
        // nothing.
        realPersonCerLayout.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                UserInfo userInfo = UserSession.getInstance().getUser();
                if (userInfo == null) {
                    UserSession.getInstance().refreshUser(false);
                    return;
                }
                if (userInfo.getRealPersonCer() == 0) {
                    CommActivity.startRealCertification(requireActivity());
                } else if (userInfo.getRealPersonCer() == 2 || userInfo.getRealPersonCer() == 3) {
                    CommActivity.startRealCertificationResult(requireActivity(), "");
                }
            }
        });
        certificationItem.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                CommActivity.startMyCertification(requireActivity());
            }
        });
        levelItem.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                UserInfo userInfo = UserSession.getInstance().getUser();
                if (userInfo == null) {
                    UserSession.getInstance().refreshUser(false);
                    return;
                }
                // The page is chosen per tap from the cached user's isFemale, so a refresh that
                // changes the user changes the target without re-attaching the listener.
                String url = userInfo.isFemale() ? ApiUrls.H5_BASE_URL + "/#/galmer"
                        : ApiUrls.H5_BASE_URL + "/#/fortune";
                WebViewActivity.startWebViewWithMode(requireActivity(), url, "", true);
            }
        });
    }

    @Override
    public void onClick(View view) {
        // A tap rejected as too fast still reaches SensorsData tracking before returning, so the
        // tracking call is made on every path through onClick.
        if (FastClickUtils.isFastClick()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
            return;
        }
        switch (view.getId()) {
            case R.id.iv_me_item_contacts:
            case R.id.tv_me_contact:
            case R.id.tv_me_item_contact:
                AnalyticsUtils.trackEvent(MobEventIds.ME_CONTACTS_CLICK);
                openConnections();
                break;
            case R.id.iv_me_item_flower:
            case R.id.tv_me_currency_unit:
            case R.id.tv_me_item_flower:
                AnalyticsUtils.trackEvent(MobEventIds.ME_FLOWER_CLICK);
                openRecharge();
                break;
            case R.id.iv_me_item_noble:
            case R.id.tv_me_item_noble:
            case R.id.tv_me_nobility:
                AnalyticsUtils.trackEvent(MobEventIds.ME_NOBLE_CLICK);
                openNoble();
                break;
            case R.id.iv_me_item_wallet:
            case R.id.tv_me_item_wallet:
            case R.id.tv_me_wallet:
                AnalyticsUtils.trackEvent(MobEventIds.ME_WALLET_CLICK);
                openWallet();
                break;
            case R.id.l_like_cl:
                CommActivity.startMeHistory(requireContext(), 2);
                break;
            case R.id.love_me_cl:
                CommActivity.startMeHistory(requireContext(), 0);
                break;
            case R.id.me_groups_tv:
            case R.id.tv_me_groups_txt:
                // The friend list opens with the localized groups title and the trailing argument
                // 1.
                CommActivity.startFriendMain(requireContext(), getText(R.string.groups).toString(), "", "", 1);
                break;
            case R.id.recent_visit_cl:
                CommActivity.startMeHistory(requireContext(), 1);
                break;
            default:
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    private void openUserFeedback() {
        FeedbackWebViewActivity.start(requireActivity(), ApiUrls.USER_FEEDBACK_URL);
    }

    private void openUserLevel() {
        UserLevelWebViewActivity.start(requireActivity(), ApiUrls.H5_BASE_URL + ApiUrls.USER_LEVEL_PATH, 1);
    }

    private void openAnchorLevel() {
        UserLevelWebViewActivity.start(requireActivity(), ApiUrls.LIVE_H5_BASE_URL + ApiUrls.ANCHOR_LEVEL_PATH, 2);
    }

    private void openAnchorFeedback() {
        FeedbackWebViewActivity.start(requireActivity(), ApiUrls.ANCHOR_FEEDBACK_URL);
    }

    /**
     * 监听用户操作
     */
    private void observeUserAction() {
        UserSession.getInstance().getUserActionLive().observe(this, action -> onUserAction(action));
    }

    /**
     * Action 2 rebinds name and age, 6 reloads the whole user, 8 reloads the avatar from the
     * cached user, and 11 rebinds the counters; a null action or any other code is ignored.
     */
    private void onUserAction(UserAction userAction) {
        if (userAction != null) {
            switch (userAction.action) {
                case 2:
                    refreshNameAndAge();
                    break;
                case 6:
                    loadUserInfo(false, false);
                    break;
                case 8: {
                    // Action 8 is also posted by onAvatarUploaded, so after an avatar upload this
                    // path reloads the same URL a second time.
                    UserInfo userInfo = UserSession.getInstance().getUser();
                    if (userInfo != null) {
                        loadAvatar(userInfo.getAvatar());
                    }
                    break;
                }
                case 11: {
                    UserInfo userInfo = UserSession.getInstance().getUser();
                    if (userInfo != null) {
                        bindStatistic(userInfo);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    private void refreshNameAndAge() {
        UserInfo userInfo = UserSession.getInstance().getUser();
        if (userInfo != null) {
            bindNameAndAge(userInfo);
        }
    }

    /**
     * With no cached user, the tap only requests a refresh. The remaining count is 9 minus the
     * adapter's item count, e.g. 6 items leave 3; 0 or fewer shows a toast and opens no dialog.
     */
    private void pickPhotos() {
        if (UserSession.getInstance().getUser() == null) {
            UserSession.getInstance().refreshUser(false);
            return;
        }
        // 最多上传9张图片
        int remaining = 9 - uploadPicAdapter.getItemCount();
        if (remaining <= 0) {
            ToastUtils.show(getString(R.string.upload_pic_most, Integer.valueOf(9)));
            return;
        }
        // The dialog receives the remaining count as its selection limit, so a single upload
        // cannot push the total past 9.
        UploadCommDialogFragment dialogFragment = UploadCommDialogFragment.newInstance(remaining, true, false);
        dialogFragment.setOnUploadListener(list -> onPhotosPicked(list));
        dialogFragment.show(getChildFragmentManager(), "UploadPicDialogFragment");
    }

    private void onPhotosPicked(List<String> list) {
        // A null or empty selection, such as a cancelled dialog, uploads nothing and shows no
        // loading.
        if (list != null && list.size() > 0) {
            uploadPhotos(list);
        }
    }

    /**
     * Each upload adds a new lifecycle-bound observer to the LiveData returned for that request;
     * loading stays on until onPhotosUploaded runs.
     */
    private void uploadPhotos(List<String> list) {
        showLoading(false);
        UserSession.getInstance().uploadSessionPictures(list).observe(this, model -> onPhotosUploaded(model));
    }

    /**
     * Success reloads the whole user rather than appending locally, so the strip and the upload
     * tile are rebuilt from the server's list in bindUserInfo.
     */
    private void onPhotosUploaded(UploadPicModel model) {
        dismissLoading();
        if (model != null) {
            loadUserInfo(false, false);
            ToastUtils.show(getString(R.string.upload_success));
        } else {
            ToastUtils.show(getString(R.string.upload_fail));
        }
    }

    private void pickAvatar() {
        // The avatar dialog limits the selection to a single picture.
        UploadPicDialogFragment dialogFragment = UploadPicDialogFragment.newInstance(1, true, true);
        dialogFragment.setOnUploadListener(list -> onAvatarPicked(list));
        dialogFragment.show(getChildFragmentManager(), "UserAvatarDialogFragment");
    }

    private void onAvatarPicked(List<String> list) {
        if (list != null && list.size() > 0) {
            // Only the first path is uploaded even if the dialog returns more.
            uploadAvatar(list.get(0));
        }
    }

    /**
     * When logged out nothing happens at all: no loading, no toast.
     */
    private void uploadAvatar(String path) {
        if (UserSession.getInstance().isLoggedIn()) {
            showLoading(false);
            UserSession.getInstance().fetchSessionText(path).observe(this, url -> onAvatarUploaded(url));
        }
    }

    /**
     * On success, the cached user's avatar is updated, the session is saved and action 8 is posted
     * so other observers refresh; the view is updated even when there is no cached user. Loading
     * is dismissed on both outcomes.
     */
    private void onAvatarUploaded(String url) {
        if (!TextUtils.isEmpty(url)) {
            UserInfo userInfo = UserSession.getInstance().getUser();
            if (userInfo != null) {
                userInfo.setAvatar(url);
                UserSession.getInstance().saveUserInfo();
                UserSession.getInstance().postAction(8);
            }
            loadAvatar(url);
            ToastUtils.show(getString(R.string.upload_success));
        } else {
            ToastUtils.show(getString(R.string.upload_fail));
        }
        dismissLoading();
    }

    private void openConnections() {
        // checkNetwork is used as a gate: a false result aborts the navigation.
        if (!checkNetwork()) {
            return;
        }
        MyConnectionActivity.start(requireContext());
    }

    /**
     * The task centre opens behind the same network gate as connections and recharge.
     */
    private void openTaskCenter() {
        if (!checkNetwork()) {
            return;
        }
        TaskCenterWebViewActivity.start(requireActivity(), ApiUrls.TASK_CENTER_URL);
    }

    private void openRecharge() {
        if (!checkNetwork()) {
            return;
        }
        CommActivity.startConsumer(requireContext());
    }

    /**
     * Behind the network gate, a missing cached user shows loading and starts a refresh instead of
     * navigating. onUserInfoChanged dismisses the loading, and the user has to tap again to open
     * the wallet.
     */
    private void openWallet() {
        if (!checkNetwork()) {
            return;
        }
        if (UserSession.getInstance().getUser() != null) {
            CommActivity.startWallet(requireContext());
        } else {
            showLoading(false);
            loadUserInfo(false, false);
        }
    }

    /**
     * A missing cached user triggers a refresh without any loading indicator, and the tap does not
     * open the VIP screen.
     */
    private void openNoble() {
        if (UserSession.getInstance().getUser() == null) {
            UserSession.getInstance().refreshUser(false);
            return;
        }
        CommActivity.startVip(requireContext());
    }

    private void openSetting() {
        launchActivity(SettingActivity.class);
    }

    /**
     * Runs on the main thread; only MsgEvent type 82 triggers a reload and every other type is
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshUserInfo(MsgEvent event) {
        if (event.getType() == 82) {
            loadUserInfo(false, false);
        }
    }

    @Override
    public void onResume() {
        // Reporting runs on each resume, so returning to this page from another screen is reported
        // again.
        super.onResume();
        reportUserProfile();
    }

    @Override
    public void onDestroy() {
        // The presenter is detached so it stops calling back into a destroyed view; the EventBus
        // unregister mirrors the register in initView.
        super.onDestroy();
        PhotoUploadPresenter presenter = this.uploadPresenter;
        if (presenter != null) {
            presenter.detachView();
        }
        disposables2.dispose();
        EventBus.getDefault().unregister(this);
        // The stored task red-dot time is reset to 0 whenever this fragment is destroyed.
        PreferenceStore.setLong("last_get_task_red_time", 0L);
    }

    private void reportUserProfile() {
        UserInfo userInfo = UserSession.getInstance().getUser();
        // Reporting needs a user with user_level; the level string is parsed with
        // Integer.parseInt, which throws NumberFormatException for non-numeric text.
        if (userInfo != null && userInfo.getUser_level() != null) {
            AnalyticsTracker.trackEnterMyPage(userInfo.getId(), userInfo.getName(), userInfo.getSex(),
                    Integer.parseInt(userInfo.getUser_level().getLevel()), userInfo.getSex());
        }
    }

    private void setChatCardNumber(int number) {}

    @Override
    protected int getLayoutId() {
        // Inflated layout whose ids all the findView calls in this class refer to.
        return R.layout.fragment_me;
    }
}
