/*
 * Runs a bottom gift panel for live rooms and chats. Outside dialog mode it inflates its own
 * layout into a host container and slides it in; in dialog mode it only wires observers and hands
 * dismissal to a listener. showPanel inflates and animates the panel. When the animation ends,
 * bindPanelViews and bindClickListeners bind views, host a GiftHomeFragment and observe the shared
 * GiftViewModel, whose selected gift, counts and send results drive the give button, banner and
 * sends. Recipient name, avatar and shadow flag come from link-mic data or the list passed to
 * setData, which must run before showPanel, and are cleared when the panel closes.
 */
package com.calvevik.date.main.live.gift;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.calvevik.base.click.SafeClickListener;
import com.calvevik.common.config.MobEventIds;
import com.calvevik.common.glide.ImageLoader;
import com.calvevik.common.livedatabus.SingleLiveData;
import com.calvevik.common.log.Logger;
import com.calvevik.date.R;
import com.calvevik.date.account.AppFacade;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.dialog.ActivitiesHalfScreenDialogFragment;
import com.calvevik.date.eventbus.MsgEvent;
import com.calvevik.date.gife.bean.SendGiftBean;
import com.calvevik.date.main.adapter.SendGiftUserinfoAdapter;
import com.calvevik.date.main.bean.ChatSendGiftBean;
import com.calvevik.date.main.bean.GiftBean;
import com.calvevik.date.main.bean.UserDetailBean;
import com.calvevik.date.main.http.user.model.UserInfo;
import com.calvevik.date.main.live.cache.LiveLinkMicData;
import com.calvevik.date.main.live.gift.callback.GiftViewCallback;
import com.calvevik.date.main.live.gift.dialog.ExperienceCardDialogFragment;
import com.calvevik.date.main.live.gift.dialog.PrivilegeTipsDialogFragment;
import com.calvevik.date.main.live.gift.popup.NumPopupMenu;
import com.calvevik.date.main.live.gift.viewmodel.GiftViewModel;
import com.calvevik.date.main.live.view.BaseLifecycleImpl;
import com.calvevik.date.main.webview.WebViewActivity;
import com.calvevik.date.model.CommRespData;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.utils.AnalyticsUtils;
import com.calvevik.date.view.dialog.base.BaseDialogFragment;
import com.calvevik.date.view.itemdecoration.VideoPickerItemDecoration;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class GiftsHandle extends BaseLifecycleImpl {
    /**
     * Full display height in pixels, read once. It is the off-screen offset for the container and
     * the base for the panel height.
     */
    private final int screenHeight;
    private Context context;
    private ViewGroup container;
    private LifecycleOwner owner;
    private GiftViewModel viewModel;
    /**
     * When true, the constructor registers observers at once, showPanel returns without doing
     * anything, and dismissPanel calls dismissListener instead of animating.
     */
    private boolean isDialogMode;
    private BaseDialogFragment.DismissListener dismissListener;
    private boolean isAvgView;
    private String recipientId;
    private String recipientName;
    private String recipientAvatar;
    /**
     * Set only through setPrivilegeFlag and read only for gifts whose auth_type is 1.
     */
    private boolean hasPrivilege;
    private int recipientIsShadow;
    /**
     * Gates the auth_type checks in checkSendPermission. While false, those checks are skipped and
     * any gift that passes the live-room test is allowed.
     */
    private boolean checkPermission;
    /**
     * Blocks a second sendGift until the pending request answers. It is also reset when the panel
     * finishes opening.
     */
    private boolean isSending;

    private View panelView;
    private int panelHeight;
    private String roomId;
    /**
     * The value 1 means live mode (see isLiveMode). Any other value switches events, callbacks and
     * local gift displays to the non-live path.
     */
    private int sourceType = 1;
    /**
     * Selects the rule in selectDefaultRecipient: 0, 1 or 3, and 2 each have their own branch. Any
     * other value selects nobody.
     */
    private int userListMode;
    /**
     * isShowing is true only from the end of the open animation to the end of the close animation.
     * isAnimating covers either animation. Together they guard showPanel and dismissPanel against
     * re-entry.
     */
    private boolean isShowing;
    private boolean isAnimating;
    private FragmentManager fragmentManager;
    private ArrayList<UserDetailBean> userList;
    private boolean isMultiUser;
    private boolean hideRecharge;
    /**
     * The hosted gift fragment, outside dialog mode. bindClickListeners observes on it, so those
     * observers end when the fragment is removed on close.
     */
    private LifecycleOwner fragmentOwner;

    private TextView rechargeNumText;
    private TextView rechargeText;
    private ConstraintLayout rechargeGiveLayout;
    private TextView rechargeGiveText;
    private TextView giveNumText;
    private ImageView giveNumIcon;
    private ImageView activityImage;

    /**
     * Quantity picked in the number popup and used for sends from the give button; it starts at 1.
     */
    private int giftCount = 1;
    /**
     * While false, refreshGiftData posts its own local gift display and the send-result observer
     * ignores successful responses.
     */
    private boolean autoSend = false;
    private GiftViewCallback actionListener;
    private GiftBean.ListBean selectedGift;

    public GiftsHandle(Context context, ViewGroup container, LifecycleOwner owner, GiftViewModel viewModel, boolean isDialogMode) {
        screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        this.context = context;
        this.container = container;
        this.owner = owner;
        this.viewModel = viewModel;
        this.isDialogMode = isDialogMode;
        // Parks the container one screen height below its place and makes it non-clickable while
        // no panel is shown. showPanelAnimation undoes both when the slide starts.
        if (container != null) {
            container.setClickable(false);
            container.setTranslationY(screenHeight);
        }
        // Dialog mode never reaches showPanel, so observers have to be attached here.
        if (isDialogMode) {
            registerObservers(owner);
        }
    }

    public void setActionListener(GiftViewCallback listener) {
        this.actionListener = listener;
    }

    /**
     * Removes only what registerObservers added on SingleLiveData, plus the shared gift observer
     * by instance. Clearing selectedGift makes the next gift change count as a first selection,
     * which does not trigger onRefresh.
     */
    public void unregisterObservers(LifecycleOwner lifecycleOwner) {
        Logger.debug("removeObserverEvent===>" + lifecycleOwner);
        if (viewModel == null || lifecycleOwner == null) {
            return;
        }
        removeSingleObserver(viewModel.getShowLoading(), lifecycleOwner);
        removeSingleObserver(viewModel.getSendResult(), lifecycleOwner);
        viewModel.getSelectedGift().removeObserver(giftChangeObserver);
        selectedGift = null;
    }

    private void removeSingleObserver(LiveData<?> liveData, LifecycleOwner lifecycleOwner) {
        // Plain LiveData is left alone. For SingleLiveData, removeObservers drops every observer
        // bound to this owner, including any that other classes registered with the same owner.
        if (liveData instanceof SingleLiveData) {
            if (liveData.hasObservers()) {
                liveData.removeObservers(lifecycleOwner);
                return;
            }
            return;
        }
    }

    public void registerObservers(LifecycleOwner lifecycleOwner) {
        Logger.debug("initObserverEvent===>" + lifecycleOwner);
        if (viewModel != null) {
            viewModel.getShowLoading().observe(lifecycleOwner, new Observer<Boolean>() {
                @Override
                public void onChanged(Boolean refresh) {
                    // Only a true loading flag asks the listener to refresh; false is ignored.
                    if (refresh && actionListener != null) {
                        actionListener.onRefresh();
                    }
                }
            });

            viewModel.getSelectedGift().observe(lifecycleOwner, giftChangeObserver);

            viewModel.getSendResult().observe(lifecycleOwner, new Observer<CommRespData<ChatSendGiftBean>>() {
                @Override
                public void onChanged(CommRespData<ChatSendGiftBean> response) {
                    if (!response.success) {
                        // Error code 600100 closes the panel and posts a MsgEvent with recharge
                        // type 3 and type 16 in live mode or 19 otherwise, then reports the close.
                        // handleSendError and the recharge button post the same event.
                        if (response.errorCode == 600100) {
                            dismissPanel();
                            MsgEvent event = new MsgEvent();
                            event.mRechargeType = 3;
                            event.setType(isLiveMode() ? 16 : 19);
                            EventBus.getDefault().post(event);

                            if (actionListener != null) {
                                actionListener.onGiftPanelClosed();
                            }
                        } else if (!TextUtils.isEmpty(response.errorMsg)) {
                            ToastUtils.show(response.errorMsg);
                        } else {
                            ToastUtils.show(context.getString(R.string.request_fail));
                        }
                    } else if (autoSend) {
                        ChatSendGiftBean data = response.mData;
                        if (data != null) {
                            GiftBean.ListBean dto = viewModel.getSelectedGift().getValue();
                            if (dto != null && TextUtils.equals(String.valueOf(dto.getId()), data.giftId) && TextUtils.equals(recipientId, data.toUserId)) {
                                notifySendGift(dto, data.num, true);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Kept in a final field so that unregisterObservers can remove this exact instance.
     */
    private final Observer<GiftBean.ListBean> giftChangeObserver = new Observer<GiftBean.ListBean>() {
        @Override
        public void onChanged(GiftBean.ListBean listBean) {
            if (listBean != null) {
                // A refresh fires only when one gift is replaced by a different one. For example,
                // 5 to 7 refreshes, while null to 7 (the first pick after a clear) does not.
                if (selectedGift != null && selectedGift.getId() != listBean.getId()) {
                    if (actionListener != null) {
                        actionListener.onRefresh();
                    }
                }
                updateRechargeText(listBean);
            }
            // A null value is stored too, which clears the selection and hides the banner.
            selectedGift = listBean;
            updateActivityBanner(listBean);
        }
    };

    /**
     * The banner shows only when the gift has both an image and a URL. INVISIBLE keeps its space
     * in the layout. activityImage must already be bound by bindPanelViews.
     */
    protected void updateActivityBanner(GiftBean.ListBean gift) {
        if (gift == null || TextUtils.isEmpty(gift.getAct_img()) || TextUtils.isEmpty(gift.getAct_url())) {
            activityImage.setVisibility(View.INVISIBLE);
        } else {
            activityImage.setVisibility(View.VISIBLE);
            ImageLoader.load(context, gift.getAct_img(), activityImage);
        }
    }

    private void updateRechargeText(GiftBean.ListBean listBean) {
        if (listBean == null) {
            return;
        }
        if (rechargeGiveText != null) {
            // Only gifts in category -1 with a type above 1 get the bgm_user label. Types 0 and 1
            // in that category, and every other category, get gift_give. Before views are bound
            // the text view is null and nothing changes.
            if (listBean.categoryId == -1) {
                if (listBean.type <= 1) {
                    rechargeGiveText.setText(context.getString(R.string.gift_give));
                } else {
                    rechargeGiveText.setText(context.getString(R.string.bgm_user));
                }
            } else {
                rechargeGiveText.setText(context.getString(R.string.gift_give));
            }
        }
    }

    /**
     * Stores the panel inputs, then fills recipient name, avatar and shadow flag for sendUserId
     * from the current link-mic list or from userInfoAnchors.
     */
    public void setData(String roomId, String sendUserId, int mSourceType, boolean isMultiUser, boolean hideRecharge, ArrayList<UserDetailBean> userInfoAnchors, int listMode, boolean isAvgView) {
        this.roomId = roomId;
        this.recipientId = sendUserId;
        this.sourceType = mSourceType;
        this.isMultiUser = isMultiUser;
        this.hideRecharge = hideRecharge;
        this.userList = userInfoAnchors;
        this.userListMode = listMode;
        this.isAvgView = isAvgView;
        resolveRecipient();
    }

    /**
     * Used later as the avatar in privilege tip dialogs. resolveRecipient overwrites it whenever
     * it finds a match.
     */
    public void setAvatarUrl(String avatarUrl) {
        this.recipientAvatar = avatarUrl;
    }

    private void resolveRecipient() {
        ArrayList<UserDetailBean> mediaData = LiveLinkMicData.getInstance().getLinkMicData();
        // With no link-mic list, userList is not consulted either, and the recipient fields keep
        // whatever they held.
        if (mediaData != null) {
            boolean found = false;
            UserDetailBean bean_host = null;
            for (UserDetailBean bean : mediaData) {
                Logger.debug("getGiftRecipientInfo ==>" + bean.getName() + "; id =" + bean.getId() + "; mToUserId =  " + recipientId);
                if (bean.getId().equals(recipientId)) {
                    found = true;
                    bean_host = bean;
                    break;
                }
            }

            // Falls back to the list passed to setData. The first entry with a matching id wins.
            if (!found) {
                if (userList != null && userList.size() > 0) {
                    for (UserDetailBean bean : userList) {
                        if (bean.getId().equals(recipientId)) {
                            bean_host = bean;
                            break;
                        }
                    }
                }
            }

            // Without a match the fields stay as they were, whether from an earlier recipient or
            // from setAvatarUrl.
            if (bean_host != null) {
                recipientAvatar = bean_host.getAvatar();
                recipientName = bean_host.getName();
                recipientIsShadow = bean_host.getIs_shadow();
            }
        }
    }

    public void showPanel(FragmentManager fragmentManager) {
        // Ignored when there is no container, in dialog mode, or while the panel is open or
        // animating.
        if (container == null || isDialogMode || isShowing || isAnimating) return;

        this.fragmentManager = fragmentManager;
        // Starting with no selected gift makes giftChangeObserver treat the next pick as a first
        // selection.
        clearSelectedGift();

        // Drops any view left from an earlier show before inflating a new one.
        removePanelView();
        panelView = LayoutInflater.from(context).inflate(R.layout.dialog_gift_layout, container, false);

        // Example: on a 2000 px screen the panel is 1060 px with several users (0.53) and 1180 px
        // otherwise (0.59). The int cast truncates.
        float heightRatio = isMultiUser ? 0.53f : 0.59f;
        panelHeight = (int) (screenHeight * heightRatio);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, panelHeight);
        params.gravity = Gravity.BOTTOM;
        panelView.setLayoutParams(params);

        container.addView(panelView);

        // The panel starts one panel height down and invisible, so nothing shows before the slide
        // begins.
        panelView.setTranslationY(panelHeight);
        panelView.setVisibility(View.INVISIBLE);

        container.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The decision is made only on release or cancel, not on the down or move events.
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    if (panelView != null && isShowing) {
                        Rect locationRect = new Rect();
                        // The global visible rect and the raw event coordinates are both screen
                        // coordinates, so they compare directly.
                        panelView.getGlobalVisibleRect(locationRect);
                        // A release outside the panel closes it and consumes the event. Inside,
                        // the same rect is reused for the banner check, and returning false lets
                        // the event carry on.
                        if (!locationRect.contains((int) event.getRawX(), (int) event.getRawY()) && isShowing) {
                            dismissPanel();
                            return true;
                        }
                        handleActivityTouch(event, locationRect);
                    }
                }
                return false;
            }
        });

        showPanelAnimation();
    }

    /**
     * locationRect is overwritten with the banner bounds, so after this call it no longer holds
     * the panel bounds.
     */
    protected void handleActivityTouch(MotionEvent event, Rect locationRect) {
        if (activityImage == null) {
            return;
        }
        // a touch on the area of the hidden activity image counts as outside the panel
        if (activityImage.getVisibility() != View.VISIBLE) {
            activityImage.getGlobalVisibleRect(locationRect);
            if (locationRect.contains((int) event.getRawX(), (int) event.getRawY())) {
                dismissPanel();
            }
        }
    }

    public void setPrivilegeFlag(String priviledge_flag) {
        // Only the exact string "1" grants the privilege; null or any other value clears it.
        this.hasPrivilege = "1".equals(priviledge_flag);
    }

    public boolean isShowing() {
        return isShowing;
    }

    private void showPanelAnimation() {
        isAnimating = true;
        ObjectAnimator animator = ObjectAnimator.ofFloat(panelView, "translationY", panelHeight, 0);
        // With auto-cancel, starting this animator cancels any other ObjectAnimator on the same
        // view and property, so an open and a close cannot run at once.
        animator.setAutoCancel(true);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Brings the container back on screen and makes it clickable as the slide starts,
                // so the panel is visible during the whole animation.
                if (container != null) {
                    container.setClickable(true);
                    container.setTranslationY(0);
                }
                if (panelView != null) {
                    panelView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Views are bound only after the panel is in place, so the fragment transaction
                // and view lookups run once the slide is done. Resetting isSending keeps a send
                // left pending from an earlier show from blocking this one.
                isShowing = true;
                isAnimating = false;
                isSending = false;
                bindPanelViews(panelView, fragmentManager);
                bindClickListeners();
                if (actionListener != null) {
                    actionListener.onLoadingChanged(true);
                }
            }
        });
        animator.setDuration(300);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.start();
    }

    private void clearSelectedGift() {
        selectedGift = null;
    }

    private void hidePanelAnimation() {
        isAnimating = true;

        // Mirrors the open animation, sliding from 0 down to the panel height.
        ObjectAnimator animator = ObjectAnimator.ofFloat(panelView, "translationY", 0, panelHeight);
        animator.setAutoCancel(true);
        animator.setDuration(300);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                isAnimating = false;
                // Recipient details are cleared so the next show starts from setData and
                // resolveRecipient.
                recipientAvatar = null;
                recipientName = null;
                recipientIsShadow = 0;

                viewModel.setShowGiftPanel(false);
                if (container != null) {
                    container.setClickable(false);
                    // Parks the container off screen again and removes the panel view, so the next
                    // showPanel inflates a fresh layout.
                    container.setTranslationY(screenHeight);
                    removePanelView();
                }

                if (fragmentManager != null) {
                    // The tag matches the one used in bindPanelViews. commitAllowingStateLoss and
                    // the swallowed exception keep a close that ends late in the host's lifecycle
                    // from failing.
                    Fragment fragment = fragmentManager.findFragmentByTag("GiftHomeFragment");
                    if (fragment != null) {
                        try {
                            fragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss();
                        } catch (Exception e) {
                            // ignored
                        }
                    }
                }

                if (actionListener != null) {
                    actionListener.onLoadingChanged(false);
                }

                // isShowing is cleared last. A dismissPanel call during the close still sees
                // isShowing true but isAnimating true, so it is ignored.
                isShowing = false;
            }
        });
        animator.setInterpolator(new DecelerateInterpolator());
        animator.start();
    }

    /**
     * Callers check container for null before calling this.
     */
    private void removePanelView() {
        if (panelView != null) {
            container.removeView(panelView);
            panelView = null;
        }
    }

    public void bindPanelViews(View panelView, FragmentManager fragmentManager) {
        // The host strip is built only with several users and a non-empty list. This is also why
        // selectDefaultRecipient can rely on entry 0 existing.
        if (isMultiUser) {
            if (userList != null && userList.size() > 0) {
                setupMultiHostList(panelView);
            }
        }

        activityImage = (ImageView) findView(panelView, R.id.dialog_gift_activities_iv);
        rechargeNumText = (TextView) findView(panelView, R.id.item_gift_recharge_num_tv);
        rechargeText = (TextView) findView(panelView, R.id.item_gift_recharge_tv);

        rechargeGiveText = (TextView) findView(panelView, R.id.item_gift_recharge_give_tv);
        rechargeGiveLayout = (ConstraintLayout) findView(panelView, R.id.item_gift_recharge_give_cl);
        giveNumText = (TextView) findView(panelView, R.id.item_gift_recharge_give_num_tv);
        giveNumIcon = (ImageView) findView(panelView, R.id.item_gift_recharge_give_num_iv);

        // The fragment is told whether recharge is hidden, whether this is live mode and whether
        // this is dialog mode.
        GiftHomeFragment fragment = GiftHomeFragment.newInstance(hideRecharge, isLiveMode(), isDialogMode);
        // In dialog mode fragmentOwner stays null, so bindClickListeners observes on the owner
        // passed to the constructor.
        if (!isDialogMode) {
            fragmentOwner = fragment;
        }
        fragmentManager.beginTransaction()
                .replace(R.id.dialog_gift_container_fl, fragment, "GiftHomeFragment")
                .commitAllowingStateLoss();

        // Hides the whole recharge strip, not just the recharge button.
        if (hideRecharge) {
            findView(panelView, R.id.item_gift_recharge_container_cl).setVisibility(View.GONE);
        }

        // Syncs the field directly instead of waiting for the observer, so the banner click
        // handler sees the current gift and no onRefresh fires.
        selectedGift = viewModel.getSelectedGift().getValue();
        updateRechargeText(viewModel.getSelectedGift().getValue());
        refreshGiftCount();
    }


    private void setupMultiHostList(View panelView) {
        ((ViewStub) findView(panelView, R.id.dialog_gift_multi_host_vstb)).inflate();
        RecyclerView mHostListRv = (RecyclerView) findView(panelView, R.id.dialog_gift_container_rv);
        // Without an item animator, the setData replacements below redraw without change
        // animations.
        mHostListRv.setItemAnimator(null);
        mHostListRv.addItemDecoration(new VideoPickerItemDecoration((int) context.getResources().getDimension(R.dimen.sw_dp_5)));
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        mHostListRv.setLayoutManager(layoutManager);
        SendGiftUserinfoAdapter mLiveHostAdapter = new SendGiftUserinfoAdapter(context, userListMode, isAvgView);
        mLiveHostAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Tapping the already selected host does nothing.
                if (mLiveHostAdapter.getData().get(position).isSelect()) {
                    return;
                }
                // Indexes line up with the adapter data because setNewInstance is given this same
                // userList.
                int size = userList.size();
                for (int i = 0; i < size; i++) {
                    if (i == position) {
                        recipientId = userList.get(i).getId();
                        mLiveHostAdapter.getData().get(i).setSelect(true);
                        mLiveHostAdapter.setData(i, mLiveHostAdapter.getData().get(i));
                    } else {
                        mLiveHostAdapter.getData().get(i).setSelect(false);
                        mLiveHostAdapter.setData(i, mLiveHostAdapter.getData().get(i));
                    }
                }
                // Re-resolves name and avatar for the new recipient. Setting the loading flag
                // makes the registerObservers observer call onRefresh.
                resolveRecipient();
                if (viewModel != null) {
                    viewModel.setShowLoading(true);
                }
            }
        });

        // The default recipient is chosen before the list reaches the adapter, so its select flag
        // shows on the first draw.
        selectDefaultRecipient();

        mLiveHostAdapter.setNewInstance(userList);
        mHostListRv.setAdapter(mLiveHostAdapter);
    }

    /**
     * Chooses the initial recipient by mode and writes it to recipientId and the entry's select
     * flag. Example in mode 0: the account is a non-anchor in the list, the login sex is 1, and
     * the list is [anchor A, non-anchor B with sex code 2]; then B is chosen. Only mode 0 clears
     * existing select flags first.
     */
    private void selectDefaultRecipient() {
        int sex = PreferenceStore.getInt("login_sex");

        if (userListMode == 0) {
            boolean hasHost = false;
            boolean hasSelf = false;
            boolean hasM = false;
            boolean hasF = false;
            for (int i = 0; i < userList.size(); i++) {
                userList.get(i).setSelect(false);
                // hasHost means the account appears as an anchor entry, and hasSelf means it
                // appears as a non-anchor. hasM and hasF record non-anchors with sex codes 2 and
                // 1.
                if (userList.get(i).isAnchor() && TextUtils.equals(userList.get(i).getId(), AppFacade.getAccountId())) {
                    hasHost = true;
                }
                if (!userList.get(i).isAnchor() && TextUtils.equals(userList.get(i).getId(), AppFacade.getAccountId())) {
                    hasSelf = true;
                }
                if (!userList.get(i).isAnchor() && userList.get(i).getSex() == 2) {
                    hasM = true;
                }
                if (!userList.get(i).isAnchor() && userList.get(i).getSex() == 1) {
                    hasF = true;
                }
            }

            if (!hasHost) {
                // When the account is a non-anchor: with login sex 1, the first non-anchor with
                // code 2; with login sex 2, the first non-anchor with code 1; otherwise the first
                // anchor.
                if (hasSelf) {
                    if (sex == 1 && hasM) {
                        for (int i = 0; i < userList.size(); i++) {
                            if (!userList.get(i).isAnchor() && userList.get(i).getSex() == 2) {
                                recipientId = userList.get(i).getId();
                                userList.get(i).setSelect(true);
                                break;
                            }
                        }
                    } else if (sex == 2 && hasF) {
                        for (int i = 0; i < userList.size(); i++) {
                            if (!userList.get(i).isAnchor() && userList.get(i).getSex() == 1) {
                                recipientId = userList.get(i).getId();
                                userList.get(i).setSelect(true);
                                break;
                            }
                        }
                    } else {
                        for (int i = 0; i < userList.size(); i++) {
                            if (userList.get(i).isAnchor()) {
                                recipientId = userList.get(i).getId();
                                userList.get(i).setSelect(true);
                                break;
                            }
                        }
                    }
                } else {
                    // When the account is absent: the first non-anchor with code 2 if there is
                    // one, otherwise the first anchor.
                    if (hasM) {
                        for (int i = 0; i < userList.size(); i++) {
                            if (!userList.get(i).isAnchor() && userList.get(i).getSex() == 2) {
                                recipientId = userList.get(i).getId();
                                userList.get(i).setSelect(true);
                                break;
                            }
                        }
                    } else {
                        for (int i = 0; i < userList.size(); i++) {
                            if (userList.get(i).isAnchor()) {
                                recipientId = userList.get(i).getId();
                                userList.get(i).setSelect(true);
                                break;
                            }
                        }
                    }
                }
            } else {
                // When the account is an anchor: the first non-anchor with code 2, otherwise code
                // 1. If neither exists, the last branch runs on every pass without a break and
                // selects entry 0 each time.
                for (int i = 0; i < userList.size(); i++) {
                    if (hasM) {
                        if (!userList.get(i).isAnchor() && userList.get(i).getSex() == 2) {
                            recipientId = userList.get(i).getId();
                            userList.get(i).setSelect(true);
                            break;
                        }
                    } else if (hasF) {
                        if (!userList.get(i).isAnchor() && userList.get(i).getSex() == 1) {
                            recipientId = userList.get(i).getId();
                            userList.get(i).setSelect(true);
                            break;
                        }
                    } else {
                        recipientId = userList.get(0).getId();
                        userList.get(0).setSelect(true);
                    }
                }
            }
        } else if (userListMode == 1 || userListMode == 3) {
            boolean has = false;
            for (int i = 0; i < userList.size(); i++) {
                if (!TextUtils.isEmpty(recipientId) && recipientId.equals(userList.get(i).getId())) {
                    has = true;
                    userList.get(i).setSelect(true);
                    break;
                }
            }
            if (!has) {
                recipientId = userList.get(0).getId();
                userList.get(0).setSelect(true);
            }
        } else if (userListMode == 2) {
            for (int i = 0; i < userList.size(); i++) {
                if (userList.get(i).isAnchor()) {
                    recipientId = userList.get(i).getId();
                    userList.get(i).setSelect(true);
                    break;
                }
            }
        }

        // Refreshes name, avatar and shadow flag for whichever id was chosen.
        resolveRecipient();
    }

    public void bindClickListeners() {
        // Observers are bound to the gift fragment when there is one, so they end when it is
        // removed on close. Each show registers a new set.
        LifecycleOwner lifecycleOwner;
        if (fragmentOwner != null) {
            lifecycleOwner = fragmentOwner;
        } else {
            lifecycleOwner = owner;
        }
        viewModel.getGiftCount().observe(lifecycleOwner, new Observer<Integer>() {
            @Override
            public void onChanged(Integer counter) {
                rechargeNumText.setText(String.valueOf(counter));
            }
        });

        // Each combo tick sends the current gift with the combo count as quantity. Ticks that
        // arrive while a send is pending are dropped by the isSending check.
        viewModel.getComboCount().observe(lifecycleOwner, new Observer<Integer>() {
            @Override
            public void onChanged(Integer counter) {
                GiftBean.ListBean value = viewModel.getSelectedGift().getValue();
                if (value != null) {
                    sendGift(value, counter);
                }
            }
        });

        rechargeGiveText.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View view) {
                AnalyticsUtils.trackEvent(MobEventIds.GIFT_GIVE_CLICK);
                onSendClicked();
            }
        });

        // Posts the same recharge event as error 600100, then closes the panel.
        rechargeText.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View view) {
                AnalyticsUtils.trackEvent(MobEventIds.GIFT_RECHARGE_CLICK);
                MsgEvent event = new MsgEvent();
                event.mRechargeType = 3;
                event.setType(isLiveMode() ? 16 : 19);
                EventBus.getDefault().post(event);

                dismissPanel();
            }
        });

        // The number text and its icon both open the quantity popup.
        giveNumText.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View view) {
                showNumberDialog();
            }
        });

        giveNumIcon.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View view) {
                showNumberDialog();
            }
        });

        activityImage.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View view) {
                if (selectedGift != null && !TextUtils.isEmpty(selectedGift.getAct_url())) {
                    // A screen flag of 1 opens a full web page; any other value opens the
                    // half-screen dialog through getFragmentManager.
                    if (selectedGift.getAct_is_screen() == 1) {
                        String url = selectedGift.getAct_url();
                        WebViewActivity.startWebViewWithMode(context, url, "", true);
                    } else {
                        ActivitiesHalfScreenDialogFragment
                                .newInstance(selectedGift.getAct_url())
                                .show(getFragmentManager(), "ActivitiesHalfScreenDialogFragment");
                    }
                }
            }
        });

        // Paints the banner for a gift that was selected before the views existed.
        if (viewModel != null) {
            GiftBean.ListBean giftBean = viewModel.getSelectedGift().getValue();
            if (giftBean != null) {
                updateActivityBanner(giftBean);
            }
        }
    }

    /**
     * Applies the hidden-banner rule to a touch from the host. It always returns false, so the
     * event is never consumed here.
     */
    public boolean onPanelTouch(MotionEvent event) {
        Rect locationRect = new Rect();
        handleActivityTouch(event, locationRect);
        return false;
    }

    private void showNumberDialog() {
        // The popup starts at the current quantity. A pick updates giftCount and the label, and
        // the popup is anchored under the give row.
        NumPopupMenu menu = new NumPopupMenu(context, giftCount);
        menu.setListener(new NumPopupMenu.OnNumSelectedListener() {
            @Override
            public void onNumSelected(int num) {
                giftCount = num;
                refreshGiftCount();
            }

            @Override
            public void onMenuDismissed() {
            }
        });
        menu.showAsDropDown(rechargeGiveLayout);
    }

    private void refreshGiftCount() {
        giveNumText.setText(String.valueOf(giftCount));
    }

    private void onSendClicked() {
        // Order of checks: red-packet items stop here, then permissions, then lottery tickets,
        // experience cards and finally ordinary gifts. A null selection only logs.
        GiftBean.ListBean value = viewModel.getSelectedGift().getValue();

        if (value != null) {
            if (value.isRedPacketItem()) {
                Logger.debug("选中的是红包item==========>");
                return;
            }

            if (!checkSendPermission(value)) {
                return;
            }

            if (value.isLotteryTicket()) {
                Logger.debug("==>" + value);
                // The lottery URL and type go to the listener only when the URL is non-empty; the
                // panel closes either way.
                if (actionListener != null && !TextUtils.isEmpty(value.activity_url)) {
                    actionListener.onShowMessage(value.activity_url, value.type);
                }
                dismissPanel();
            } else if (value.isExperienceCard()) {
                // The experience-card dialog cannot be cancelled and is shown only when a fragment
                // manager is available.
                ExperienceCardDialogFragment fragment = ExperienceCardDialogFragment.newInstance(1, value.days, value.use_number, value.out_id, value.getIcon());
                fragment.setCancelable(false);
                if (getFragmentManager() != null) {
                    fragment.show(fragmentManager, "ExperienceCardDialogFragment");
                }
            } else {
                sendGift(value, giftCount);
            }
        } else {
            Logger.debug("value===> null");
        }
    }

    private FragmentManager getFragmentManager() {
        // Lazily takes the activity's manager when none was passed to showPanel and caches it in
        // the field. It stays null if the context is not a FragmentActivity.
        if (fragmentManager == null) {
            if (context instanceof FragmentActivity) {
                FragmentActivity activity = (FragmentActivity) context;
                fragmentManager = activity.getSupportFragmentManager();
            }
        }
        return fragmentManager;
    }

    private void sendGift(GiftBean.ListBean value, int counter) {
        if (isSending) {
            return;
        }
        // The flags are read before the request so the response handler uses the values from send
        // time.
        boolean isBackPack = value.isBackpackGoods();
        boolean isGift = value.isGiftType();
        isSending = true;

        // Each call observes a new LiveData on owner rather than on fragmentOwner.
        viewModel.sendGift(recipientId, roomId, value.getId(), isLiveMode(), isBackPack, counter)
                .observe(owner, new Observer<CommRespData<ChatSendGiftBean>>() {
                    @Override
                    public void onChanged(CommRespData<ChatSendGiftBean> response) {
                        // Cleared on every response, success or failure, which allows the next
                        // send.
                        isSending = false;
                        if (response.success) {
                            if (actionListener != null) {
                                // A backpack experience card reports its out_id to the listener.
                                if (value.isExperienceCard() && value.isBackpackGoods()) {
                                    actionListener.onGiftSelected(value.out_id);
                                }
                            }

                            if (isGift) {
                                // Only gift types get a local display, marked as double-hit when
                                // is_db_click is 1.
                                notifySendGift(value, counter, value.is_db_click == 1);
                            }
                            updateBalance(isBackPack, counter);
                            UserSession.getInstance().refreshUser(false);

                            if (isGift) {
                                viewModel.setShowGiftPanel(true);
                            }

                            // In live mode, an enabled double-hit gift outside category -1 hides
                            // the give button and reports sending enabled, but only if the same
                            // gift is still selected. A selection changed during the request skips
                            // this.
                            if (isLiveMode()) {
                                if (actionListener != null && value.checkIsEnabled(value.is_db_click) && isGift && value.categoryId != -1) {
                                    GiftBean.ListBean dto = viewModel.getSelectedGift().getValue();
                                    if (dto != null && dto.getId() == value.getId()) {
                                        setGiveVisible(false);
                                        actionListener.onSendEnabledChanged(true);
                                    }
                                }
                            } else {
                                ChatSendGiftBean data = response.mData;
                                if (data != null) {
                                    data.isHas_upgrade();
                                }
                            }
                        } else {
                            handleSendError(response);
                        }
                    }
                });
    }

    private void updateBalance(boolean isBackPack, int counter) {
        // Only backpack sends report their count to the view model.
        if (isBackPack) {
            viewModel.setSendCount(counter);
        }
    }

    private void notifyGiftSent(boolean isGift, GiftBean.ListBean item, boolean isDoubleClick) {
        // Same as notifySendGift but also requires isGift and always uses a count of 1.
        if (actionListener != null && isLiveMode() && isGift) {
            actionListener.onGiftSent(buildSendGiftBean(item.getId(), item.getUrl(), item.getIcon(), item.getName(), item.is_avg_view, 1, isDoubleClick));
        }
    }

    private void handleSendError(CommRespData<ChatSendGiftBean> response) {
        // 600100 posts the recharge event and closes the panel. 700006, 700007 and 700008 open tip
        // dialogs of type 1, 2 and 3 with the server text. -1 shows the generic failure string,
        // and any other code shows the server message.
        switch (response.errorCode) {
            case 600100:
                MsgEvent event = new MsgEvent();
                event.mRechargeType = 3;
                event.setType(isLiveMode() ? 16 : 19);
                EventBus.getDefault().post(event);

                dismissPanel();
                break;
            case 700006:
                showErrorTips(1, response.errorMsg);
                break;
            case 700007:
                showErrorTips(2, response.errorMsg);
                break;
            case 700008:
                showErrorTips(3, response.errorMsg);
                break;
            default:
                if (response.errorCode == -1) {
                    ToastUtils.show(context.getString(R.string.request_fail));
                } else {
                    ToastUtils.show(response.errorMsg);
                }
                break;
        }
    }

    private boolean checkSendPermission(GiftBean.ListBean value) {
        // A gift marked for users in a live room is refused outside live mode, before any other
        // check.
        if (value.isUserInLiveRoom() && !isLiveMode()) {
            ToastUtils.show(context.getString(R.string.user_in_live_room));
            return false;
        }

        if (!checkPermission) {
            return true;
        }

        // auth_type 1 needs the privilege flag, 2 a user level and 3 a noble id; any other type
        // passes. Example: a user at level 5 sending a gift that needs level 6 gets a type-2 tip
        // and a refusal.
        int type = value.auth_type;
        if (type == 1) {
            if (!hasPrivilege) {
                showPrivilegeTips(3, value.user_level, -1);
                return false;
            }
        } else if (type == 2) {
            UserInfo userInfo = UserSession.getInstance().getUser();
            // With no logged-in user, types 2 and 3 are refused without showing a dialog.
            if (userInfo != null) {
                if (userInfo.getLevel() >= value.user_level) {
                    return true;
                } else {
                    showPrivilegeTips(2, value.user_level, -1);
                }
            }
            return false;
        } else if (type == 3) {
            UserInfo userInfo = UserSession.getInstance().getUser();
            if (userInfo != null) {
                // The noble tip passes both the required level and the noble id.
                if (userInfo.getNoble_id() >= value.noble_id) {
                    return true;
                } else {
                    showPrivilegeTips(1, value.user_level, value.noble_id);
                }
            }
            return false;
        }
        return true;
    }

    private void showPrivilegeTips(int type, int level, int nobleId) {
        showPrivilegeTipsDialog(type, level, nobleId, null);
    }

    private void showErrorTips(int type, String errorMsg) {
        // Error tips pass -1 for level and noble id and rely on the server text.
        showPrivilegeTipsDialog(type, -1, -1, errorMsg);
    }

    private void showPrivilegeTipsDialog(int type, int level, int nobleId, String errorMsg) {
        // Uses the current recipientAvatar. A non-empty error message replaces the dialog's tip
        // text.
        PrivilegeTipsDialogFragment dialogFragment = PrivilegeTipsDialogFragment.newInstance(type, recipientAvatar, level, nobleId);
        if (!TextUtils.isEmpty(errorMsg)) {
            dialogFragment.setTipsText(errorMsg);
        }
        if (getFragmentManager() != null) {
            dialogFragment.show(fragmentManager, "PrivilegeTipsDialogFragment");
        }
    }

    public void setGiveVisible(boolean visible) {
        // Has no effect before views are bound or while the panel is not fully open.
        if (rechargeGiveText != null) {
            if (isShowing) {
                rechargeGiveText.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            }
        }
    }

    public void refreshGiftData() {
        if (viewModel != null) {
            // Acts only when both the recipient and the room are known.
            if (!TextUtils.isEmpty(recipientId) && !TextUtils.isEmpty(roomId)) {
                viewModel.sendSelectedGift(recipientId, roomId);
                if (!autoSend) {
                    notifySendGift(viewModel.getSelectedGift().getValue(), 1, true);
                }
            }
        }
    }

    private void notifySendGift(GiftBean.ListBean gift, int count, boolean isDoubleClick) {
        // Only in live mode, with a gift and a listener, is a local SendGiftBean built and
        // reported.
        if (gift != null && actionListener != null && isLiveMode()) {
            actionListener.onGiftSent(buildSendGiftBean(gift.getId(), gift.getUrl(), gift.getIcon(), gift.getName(), gift.is_avg_view, count, isDoubleClick));
        }
    }

    public void sendGiftToUser(String userId, String uid, String counter) {
        if (viewModel != null) {
            // Queues the gift in the view model, then shows the local flower display.
            viewModel.enqueueGift(userId, uid, counter);
            sendFlower(userId, counter);
        }
    }

    public void sendFlower(String userId, String counter) {
        if (actionListener != null && isLiveMode()) {
            // Switches the current recipient to userId and re-resolves its details before building
            // the display.
            recipientId = userId;
            resolveRecipient();
            // counter is parsed as an integer, so non-numeric text throws NumberFormatException.
            // The parsed value fills the gift-id argument and the count is fixed at 1.
            actionListener.onGiftSent(buildSendGiftBean(Integer.parseInt(counter), "",
                    "https://oss.example/upload/images/geren_touxiang/flower1-3.png",
                    context.getString(R.string.currency_unit),
                    0, 1, false));
        }
    }

    /**
     * Fills recipient name, id and shadow flag from the current fields.
     */
    public SendGiftBean buildSendGiftBean(int uid, String url, String img, String name, int is_avg_view,
                                          int counter, boolean isDoubleClick) {
        return buildSendGiftBean(uid, url, img, name, is_avg_view, recipientName, recipientId, recipientIsShadow, counter, isDoubleClick);
    }

    public SendGiftBean buildSendGiftBean(int uid, String url, String img, String name, int is_avg_view,
                                          String recipientName, String recipientId,
                                          int recipientIsShadow, int counter, boolean isDoubleClick) {
        // Overwrites the stored recipientId with the argument as a side effect.
        this.recipientId = recipientId;
        UserInfo userInfo = UserSession.getInstance().getUser();
        // Returns null when no user is logged in, so callers may pass null to onGiftSent.
        if (userInfo != null) {
            SendGiftBean sendgift = new SendGiftBean();
            sendgift.setTheUserId(userInfo.getId());
            sendgift.setSendAvatar(userInfo.getAvatar());
            sendgift.setSendName(userInfo.getName());
            sendgift.setIsShadow(userInfo.isShadow);
            sendgift.setTheSendGiftSize(counter);
            sendgift.giftUrl = url;
            sendgift.isDoubleHitGift = isDoubleClick;
            sendgift.mIsLocalMsg = true;

            sendgift.setTheGiftId(uid);
            sendgift.setGiftIcon(img);
            sendgift.setGiftName(name);
            sendgift.setReceiveName(recipientName);
            sendgift.setTheReceiveUserId(recipientId);
            sendgift.setToIsShadow(recipientIsShadow);
            sendgift.setIsAvgView(is_avg_view);
            // Double-hit gifts stay on screen for 3000 ms, others for 1500 ms.
            sendgift.setTheGiftStay(isDoubleClick ? 3000L : 1500L);
            return sendgift;
        }
        return null;
    }

    public void setDismissListener(BaseDialogFragment.DismissListener listener) {
        dismissListener = listener;
    }

    private boolean isLiveMode() {
        return sourceType == 1;
    }

    public void dismissPanel() {
        // Dialog mode leaves closing to the listener. Otherwise the slide-out starts only when the
        // panel is fully open and not animating.
        if (isDialogMode) {
            if (dismissListener != null) {
                dismissListener.onDismiss();
            }
        } else {
            if (isShowing) {
                if (!isAnimating) {
                    hidePanelAnimation();
                }
            }
        }
    }

    @Override
    public void onResume() {
        Logger.debug("onResume===>");
    }

    @Override
    public void onPause() {
        Logger.debug("onPause===>");
    }

    @Override
    public void onStop() {
        Logger.debug("onStop===>");
    }

    @Override
    public void onDestroy() {
        Logger.debug("onDestroy===>");
        // Drops the selected gift and the dismiss listener. Observer removal is done separately
        // through unregisterObservers.
        selectedGift = null;
        dismissListener = null;
    }
}
