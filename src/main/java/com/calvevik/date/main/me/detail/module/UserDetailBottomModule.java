/*
 * Runs the bottom action bar of a user profile page: a letter button, a chat button and a
 * like/subscribe button, plus a one-time animated hint bubble. It observes the user info in the
 * activity-scoped UserDetailsViewModel. The first non-null value after bindViews shows or hides
 * the bar, picks the like gating mode mOpeType from both users' sexes and chat state, and draws
 * the like button. Like taps either subscribe through the view model or send a like request
 * through HttpClient. On success they write the new flag back into the shared UserInfo and post
 * EventBus events. Requests go into the inherited disposables, which onDestroy disposes after
 * cancelling the bubble animation.
 */
package com.calvevik.date.main.me.detail.module;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.bumptech.glide.Glide;
import com.calvevik.base.click.SafeClickListener;
import com.calvevik.common.config.FeatureFlags;
import com.calvevik.date.R;
import com.calvevik.date.analytics.AnalyticsTracker;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.eventbus.MsgEvent;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.callback.HttpCallback2;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.main.http.ApiErrorHandler;
import com.calvevik.date.login.bean.CommonBean;
import com.calvevik.date.main.http.user.model.UserInfo;
import com.calvevik.date.main.live.view.BaseLifecycleImpl;
import com.calvevik.date.main.me.CommActivity;
import com.calvevik.date.main.me.realIdentity.RealIdentityActivity;
import com.calvevik.date.main.me.viewmodel.UserDetailsViewModel;
import com.calvevik.date.main.message.call.VideoCallManager;
import com.calvevik.date.main.message.helper.LiveDataHub;
import com.calvevik.date.main.message.session.P2PMessageActivity;
import com.calvevik.date.message.dialog.VoiceVideoChatDialogFragment;
import com.calvevik.date.model.LiveDataRespData;
import com.calvevik.date.model.SessionConfig;
import com.calvevik.date.view.CircleImageView;
import com.calvevik.date.view.dialog.CommDialogFragment;
import com.calvevik.date.view.dialog.LoadingDialogFragment;
import com.calvevik.date.view.dialog.NewRechargeDialogFragment;
import com.calvevik.date.view.dialog.PromptDialogFragment;
import com.calvevik.date.view.dialog.TipsDialogFragment;

import org.greenrobot.eventbus.EventBus;

/**
 * Call bindViews before user info can be shown: onUserInfoLoaded ignores emissions until
 * viewsInited is set.
 */
public class UserDetailBottomModule extends BaseLifecycleImpl {

    /**
     * The activity serves as the view model scope, the string and colour source, and the fragment
     * manager for every dialog shown here.
     */
    private final FragmentActivity activity;
    private final String mAnchorId;
    private final LifecycleOwner mLifecycleOwner;
    private final UserDetailsViewModel viewModel;

    /**
     * Inflated once by showTipsAnimation. tipsDrawed keeps it to a single inflate, which matters
     * because a ViewStub can only be inflated once.
     */
    private ViewStub tips_vst;

    // 是否已展示提示气泡
    private boolean tipsDrawed;
    private FrameLayout bottom_container_fl;
    private TextView greet_tv;
    private ImageView greet_iv;
    private ConstraintLayout greet_cl;

    /**
     * Like gating mode. It is 0 until user info loads, then 1, 2 or 3 as set in onUserInfoLoaded.
     * toggleLike sends nothing while it is still 0.
     */
    private int mOpeType = 0;
    /**
     * Makes onUserInfoLoaded run its setup once per load. resetLoaded clears it so that the next
     * emission runs setup again.
     */
    private boolean hasGet;
    private boolean isSuperCard;
    /**
     * An emission that arrives before bindViews is dropped, and setup waits for a later emission.
     */
    private boolean viewsInited;
    /**
     * Seeded from isLike on load and set after the first successful like. It makes markLiked and
     * the like analytics run at most once while it stays true.
     */
    private boolean isGreeted;

    private View tipsView;
    /**
     * Checked by the bubble animation listeners so that callbacks arriving after onDestroy leave
     * the views alone.
     */
    private boolean hasDestroyed;
    /**
     * Holds the loading dialog currently shown, or null when none is shown; dismissLoading resets
     * it to null.
     */
    private LoadingDialogFragment loadingDialog;

    public UserDetailBottomModule(FragmentActivity activity, LifecycleOwner lifecycleOwner, String anchorId) {
        this.activity = activity;
        mAnchorId = anchorId;
        mLifecycleOwner = lifecycleOwner;
        // ViewModelProviders.of(activity) scopes the view model to the activity, so other
        // components on the same activity share this user info.
        viewModel = ViewModelProviders.of(activity).get(UserDetailsViewModel.class);
        viewModel.getUserInfo().observe(lifecycleOwner, new Observer<UserInfo>() {
            @Override
            public void onChanged(UserInfo userInfo) {
                // Null values are skipped, so a cleared user info leaves the bar as it is.
                if (userInfo == null) return;
                onUserInfoLoaded(userInfo);
            }
        });
    }

    /**
     * Looks up every view by id in rootView, so the layout must contain all of these ids.
     * viewsInited is set last, after the listeners are attached.
     */
    public void bindViews(View rootView) {
        tips_vst = rootView.findViewById(R.id.tips_vst);
        bottom_container_fl = rootView.findViewById(R.id.bottom_container_fl);

        greet_tv = rootView.findViewById(R.id.greet_tv);
        greet_iv = rootView.findViewById(R.id.greet_iv);
        greet_cl = rootView.findViewById(R.id.greet_cl);

        View detail_msg_cl = rootView.findViewById(R.id.detail_msg_cl);
        View detail_chat_cl = rootView.findViewById(R.id.detail_chat_cl);
        greet_cl.setSelected(false);

        //发信件
        detail_msg_cl.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                // Reads the current value at tap time. Until user info has loaded, the tap does
                // nothing.
                UserInfo userInfo = viewModel.getUserInfo().getValue();
                if (userInfo != null) {
                    P2PMessageActivity.start(activity, mAnchorId, null, false, true, false, userInfo.getSex());
                }
            }
        });
        detail_chat_cl.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                startChat();
            }
        });
        greet_cl.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                toggleLike();
            }
        });
        viewsInited = true;
    }

    /**
     * A liked but unsubscribed profile goes to the subscribe path. A liked and subscribed profile
     * returns with no action. An unliked profile sends a like request, gated by mOpeType.
     */
    private void toggleLike() {
        UserInfo userInfo = viewModel.getUserInfo().getValue();
        if (userInfo == null) return;

        if (userInfo.isLike()) {
            if (userInfo.isSubscribe()) return;
            toggleSubscribe(userInfo);
            return;
        }

        // The liked case has already returned above, so status evaluates to 1 here.
        int status = userInfo.isLike() ? 0 : 1;
        // Mode 2 needs the current user to be real-person certified. Without a session user or
        // certification, the dialog opens with actionType 2 and no request is sent.
        if (mOpeType == 2) {//女性进入男性用户主页
            if (UserSession.getInstance().getUser() == null || !UserSession.getInstance().getUser().isRealPersonCer()) {//未实名制
                showRealPersonDialog(2);
            } else {
                setLikeStatus(status);
            }
        } else if (mOpeType == 3) {//同性用户或无需认证
            setLikeStatus(status);
        } else if (mOpeType == 1) {//男性进入女性用户主页
            setLikeStatus(status);
        }
    }

    /**
     * Opens a non-cancellable loading dialog and asks the view model to flip the subscribe flag. A
     * null LiveData returns without observing anything.
     */
    private void toggleSubscribe(UserInfo userInfo) {
        showLoading(false);
        boolean subscribe = !userInfo.isSubscribe();
        LiveData<LiveDataRespData<CommonBean>> liveData = viewModel.setLikeStatus(subscribe, mAnchorId);
        if (liveData == null) {
            return;
        }
        // Each tap observes a fresh LiveData with mLifecycleOwner, so the response is delivered
        // only while that owner is active.
        liveData.observe(mLifecycleOwner, new Observer<LiveDataRespData<CommonBean>>() {
            @Override
            public void onChanged(LiveDataRespData<CommonBean> respData) {
                dismissLoading();
                if (respData.success) {
                    // Writes the flag back into the shared UserInfo so later reads of getValue see
                    // it. setLikedUi then disables the button once the user is subscribed.
                    userInfo.subscribe = subscribe ? 1 : 0;

                    setLikedUi(userInfo.isSubscribe());

                    MsgEvent event = new MsgEvent();
                    // Type 128 tells EventBus subscribers that the subscribe state changed.
                    event.setType(128);
                    EventBus.getDefault().post(event);

                    UserInfo myInfo = UserSession.getInstance().getUser();
                    if (myInfo != null) {
                        // Integer.parseInt throws if the user level string is not a whole number,
                        // so the level must be numeric here.
                        AnalyticsTracker.trackClickToLike(
                                myInfo.getId(),
                                myInfo.getName(),
                                myInfo.getSex(),
                                Integer.parseInt(myInfo.getUser_level().getLevel()),
                                myInfo.getSex(),
                                userInfo.getId(),
                                userInfo.getName(),
                                AnalyticsTracker.genderLabel(userInfo.getSex()));
                    }
                } else {
                    ToastUtils.show(respData.mException.getMessage());
                }
            }
        });
    }

    /**
     * Sends the like request with the token, both user ids and the status. A cancellable loading
     * dialog stays up until onSuccess or onError dismisses it.
     */
    private void setLikeStatus(int status) {
        String accessToken = UserSession.getInstance().getAccessToken();
        String url = ApiUrls.anchorUrl(ApiUrls.accostUserEnjoyPath);
        showLoading(true);
        HttpCallback2<CommonBean> callback = new HttpCallback2<CommonBean>() {
            @Override
            public void onSuccess(CommonBean bean) {
                onLikeSuccess(bean);
            }

            @Override
            public void onError(ApiException err) {
                dismissLoading();
                // Error 600100 opens recharge dialog type 7 and error 202183 asks the user to
                // complete their profile. Every other error goes to ApiErrorHandler.
                if (err.getCode() == 600100) {
                    NewRechargeDialogFragment.newInstance(7).show(activity.getSupportFragmentManager(), "NewRechargeDialogFragment");
                } else if (err.getCode() == 202183) {
                    showCompleteInfoPrompt();
                } else {
                    ApiErrorHandler.handle(err);
                }
            }

            // Rereads the current user info instead of a captured one and stores status in
            // is_love. When that makes the profile liked, it redraws the button and posts like
            // event 520 for this anchor.
            public void onLikeSuccess(CommonBean bean) {
                dismissLoading();
                UserInfo userInfo = viewModel.getUserInfo().getValue();
                if (userInfo != null) {
                    userInfo.is_love = status;

                    if (userInfo.isLike()) {
                        setLikedUi(userInfo.isSubscribe());
                    }

                    if (userInfo.isLike()) {
                        EventBus.getDefault().post(MsgEvent.likeEvent(520, mAnchorId, 1));
                    }

                    // The isGreeted guard makes markLiked and trackLike fire only on the first
                    // like of this load.
                    if (userInfo.isLike() && !isGreeted) {
                        isGreeted = true;
                        LiveDataHub.getInstance().markLiked(userInfo.getId());
                        UserInfo myInfo = UserSession.getInstance().getUser();
                        if (myInfo != null) {
                            AnalyticsTracker.trackLike(
                                    myInfo.getId(),
                                    myInfo.getName(),
                                    AnalyticsTracker.genderLabel(myInfo.getSex()),
                                    myInfo.getLevel(),
                                    myInfo.getLive_level(),
                                    "",
                                    userInfo.getId(),
                                    userInfo.getName(),
                                    AnalyticsTracker.genderLabel(userInfo.getSex()));
                        }
                    }
                }
            }
        };
        // The request is added to disposables, so onDestroy can dispose it before the callback
        // runs.
        disposables.add(HttpClient.request(url)
                .addParam("access_token", accessToken)
                .addParam("toUserId", mAnchorId)
                .addParam("userId", UserSession.getInstance().getAccount())
                .addParam("status", String.valueOf(status))
                .execute(callback));
    }

    /**
     * Two-button prompt. Confirm opens basic info editing and cancel only closes the dialog.
     */
    private void showCompleteInfoPrompt() {
        PromptDialogFragment dialogFragment = PromptDialogFragment.newInstance(true, true);
        dialogFragment.setTitleText(getStringRes(R.string.complete_material));
        dialogFragment.setMessage(getStringRes(R.string.prefect_user_info));
        dialogFragment.setConfirmText(getStringRes(R.string.go_set));
        dialogFragment.setCancelText(getStringRes(R.string.not_temp_set));
        dialogFragment.setListener(new CommDialogFragment.CommDialogListener() {
            @Override
            public void onConfirm() {
                dialogFragment.dismiss();
                CommActivity.startBasicInfo(getActivity());
            }

            @Override
            public void onCancel() {
                dialogFragment.dismiss();
            }
        });
        dialogFragment.setCancelTextColor(activity.getResources().getColor(R.color.color_999999));
        dialogFragment.setConfirmTextColor(activity.getResources().getColor(R.color.color_FF008A));
        dialogFragment.show(activity.getSupportFragmentManager(), "PromptDialogFragment");
    }

    /**
     * actionType 为 1 时使用男性打招呼提示文案，否则使用认证提示文案
     */
    private void showRealPersonDialog(final int actionType) {
        // The one caller in this class passes 2, which selects greet_hint.
        String content = getStringRes(actionType == 1 ? R.string.male_greet_hint : R.string.greet_hint);
        final TipsDialogFragment dialogFragment = TipsDialogFragment.newInstance(false, true);
        dialogFragment.setConfirmText(getStringRes(R.string.de_auth));
        dialogFragment.setConfirmTextColor(activity.getResources().getColor(R.color.color_FF008A));
        dialogFragment.setContent(content);
        dialogFragment.setListener(new CommDialogFragment.CommDialogListener() {
            @Override
            public void onConfirm() {
                dialogFragment.dismiss();
                if (actionType == 1) {
                    // With actionType 1, the identity screen opens only when
                    // FeatureFlags.isDebugMode is false.
                    if (!FeatureFlags.isDebugMode) {
                        RealIdentityActivity.start(getActivityContext());
                    }
                } else {
                    // Routes by getRealPersonCer: 0 opens certification, and 2 or 3 opens the
                    // certification result page. Any other value, or a null session user, also
                    // opens certification.
                    if (UserSession.getInstance().getUser() != null && UserSession.getInstance().getUser().getRealPersonCer() == 0) {
                        CommActivity.startRealCertification(getActivity());
                    } else if (UserSession.getInstance().getUser() != null && (UserSession.getInstance().getUser().getRealPersonCer() == 2 || UserSession.getInstance().getUser().getRealPersonCer() == 3)) {
                        CommActivity.startRealCertificationResult(getActivity(), "");
                    } else {
                        CommActivity.startRealCertification(getActivity());
                    }
                }
            }

            @Override
            public void onCancel() {
                dialogFragment.dismiss();
            }
        });
        dialogFragment.show(activity.getSupportFragmentManager(), "TipsDialogFragment");
    }

    /**
     * Resolves string resources through the activity, so the text follows the activity's locale
     * and configuration.
     */
    private String getStringRes(@StringRes int res) {
        return activity.getString(res);
    }

    /**
     * getActivity and getActivityContext both return the same activity.
     */
    private FragmentActivity getActivity() {
        return activity;
    }

    private FragmentActivity getActivityContext() {
        return activity;
    }

    /**
     * The profile is the viewer's own when isAccountChanged returns false for its id.
     */
    private void onUserInfoLoaded(UserInfo userInfo) {
        if (hasGet || !viewsInited) return;
        hasGet = true;

        boolean isOwner = !UserSession.getInstance().isAccountChanged(userInfo.getId());
        // Shows the bubble at most once per module instance, and only when the viewer has not
        // liked the profile and does not own it.
        if (!tipsDrawed && !tipsDrawed) {
            tipsDrawed = true;
            if (!userInfo.isLike() && !isOwner) {
                showTipsAnimation(userInfo);
            }
        }

        // A super card is marked by the string "1" in is_super.
        isSuperCard = "1".equals(userInfo.getIs_super());
        // Example: a male viewer on a female profile, not chatting and not a super card, gets
        // isFemale false against true, so mOpeType is 1. Reversed sexes give 2, and the same sex
        // gives 3. No session user, an active chat or a super card also give 3.
        if (UserSession.getInstance().getUser() != null && !LiveDataHub.isChatting(mAnchorId) && !isSuperCard) {
            boolean isFemale = UserSession.getInstance().getUser().isFemale();
            if (isFemale == userInfo.isFemale()) {
                mOpeType = 3;
            } else {
                mOpeType = isFemale ? 2 : 1;
            }
        } else {
            mOpeType = 3;
        }

        // Own profiles hide the whole bar.
        bottom_container_fl.setVisibility(isOwner ? View.GONE : View.VISIBLE);
        isGreeted = userInfo.isLike();
        updateLikeState(userInfo);
    }

    /**
     * Unliked profiles get the unselected greet look. Liked ones go through setLikedUi, which also
     * sets the enabled state from the subscribe flag.
     */
    private void updateLikeState(UserInfo userInfo) {
        if (userInfo.isLike()) {
            setLikedUi(userInfo.isSubscribe());
        } else {
            greet_iv.setSelected(false);
            greet_cl.setSelected(false);
            greet_tv.setText(activity.getString(R.string.greet_text));
        }
    }

    /**
     * Three phases. After 2 s, the bubble shrinks and fades for 200 ms. Its content then swaps to
     * the name and avatar and it grows back for 300 ms. After another 2.5 s it shrinks and fades
     * away.
     */
    private void showTipsAnimation(UserInfo userInfo) {
        final View view = this.tipsView = tips_vst.inflate();

        final TextView tips_tv = view.findViewById(R.id.user_detail_tips_tv);
        final TextView des_tv = view.findViewById(R.id.user_detail_tips_des_tv);

        final TextView nikeName_tv = view.findViewById(R.id.user_detail_tips_nickname_tv);
        nikeName_tv.setText(userInfo.getName());
        final CircleImageView avatar_civ = view.findViewById(R.id.user_detail_tips_avatar_iv);
        Glide.with(avatar_civ).load(userInfo.getAvatar()).into(avatar_civ);

        // measure(0, 0) passes UNSPECIFIED specs, which gives the natural size before layout so
        // the pivot can be placed. Example: with a width of 200, pivotX is 180.
        view.measure(0, 0);
        int width = view.getMeasuredWidth();
        int height = view.getMeasuredHeight();

        view.setPivotX(width * 0.9f);
        view.setPivotY(height * 0.9f); // 扩散中心

        view.animate()
                .scaleX(0.f).scaleY(0.f).alpha(0f).setDuration(200)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .setStartDelay(1000 * 2)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        if (hasDestroyed) {
                            return;
                        }
                        tips_tv.setVisibility(View.GONE);
                        des_tv.setVisibility(View.VISIBLE);

                        nikeName_tv.setVisibility(View.VISIBLE);
                        avatar_civ.setVisibility(View.VISIBLE);

                        // The view is measured again because swapping the text and showing the
                        // avatar changes its size.
                        view.measure(0, 0);
                        int width2 = view.getMeasuredWidth();
                        int height2 = view.getMeasuredHeight();

                        view.setPivotX(width2 * 0.8f);
                        view.setPivotY(height2 * 0.8f); // 扩散中心

                        tipsView.animate()
                                .scaleX(1f).scaleY(1f).alpha(1f).setDuration(300)
                                .setStartDelay(10)
                                .setListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        if (hasDestroyed) {
                                            return;
                                        }
                                        // setListener(null) matters because a ViewPropertyAnimator
                                        // keeps its listener for later animations. Without it,
                                        // this end callback would start the fade again when the
                                        // fade ends.
                                        tipsView.animate()
                                                .scaleX(0.f).alpha(0f).scaleY(0.f).setDuration(200)
                                                .setListener(null)
                                                .setStartDelay(1000 * 2 + 500)
                                                .start();
                                    }
                                })
                                .start();
                    }
                })
                .start();
    }

    /**
     * Only hasGet is cleared. tipsDrawed stays set, so the bubble is not shown again when setup
     * reruns.
     */
    public void resetLoaded() {
        hasGet = false;
    }

    /**
     * Applies the liked look from the subscribe flag without checking isLike.
     */
    public void refreshLikeState() {
        UserInfo userInfo = viewModel.getUserInfo().getValue();
        if (userInfo != null) {
            setLikedUi(userInfo.isSubscribe());
        }
    }

    /**
     * The selected state on the icon and the container drives the liked visuals. Subscribed
     * profiles also disable the container, so greet taps stop.
     */
    private void setLikedUi(boolean isSubscribe) {
        //此时是点亮状态
        greet_iv.setSelected(true);
        greet_cl.setSelected(true);
        if (isSubscribe) {
            greet_cl.setEnabled(false); // 已订阅，不可取消
            greet_tv.setText(activity.getString(R.string.already_like));
        } else {
            greet_cl.setEnabled(true);
            greet_tv.setText(activity.getString(R.string.like));
        }
    }

    /**
     * Refuses with a toast while a video call is active. Otherwise it opens a cancellable loading
     * dialog that the next step dismisses.
     */
    private void startChat() {
        if (VideoCallManager.getInstance().isCalling()) {
            ToastUtils.show(activity.getString(R.string.calling_state));
            return;
        }
        showLoading(true);
        startVoiceVideoChat();
    }

    private void startVoiceVideoChat() {
        // The config request runs only when the chat is not locked, the viewer is not super and
        // the profile is not a super card. Any of these conditions opens the free call dialog
        // directly.
        if (!LiveDataHub.isChatLocked(mAnchorId) && !UserSession.getInstance().isSuper() && !isSuperCard) {
                String accessToken = UserSession.getInstance().getAccessToken();
                String url = ApiUrls.apiBaseUrl + ApiUrls.oneConverseToUserConfigPath;
                disposables.add(HttpClient.request(url)
                        .addParam("access_token", accessToken)
                        .addParam("user_id", mAnchorId)
                        .execute(new HttpCallback2<SessionConfig>() {
                            @Override
                            public void onSuccess(SessionConfig data) {
                                onConfigLoaded(data);
                            }

                            @Override
                            public void onError(ApiException err) {
                                dismissLoading();
                                ToastUtils.show(err.getMessage());
                            }

                            public void onConfigLoaded(SessionConfig bean) {
                                dismissLoading();
                                // Needs at least two intimacy config entries and uses index 1 as
                                // the threshold. Example: intimacy 5 against a threshold of 10
                                // gives isLimit true. With fewer entries, the loading closes and
                                // no dialog appears.
                                if (null != bean.getIntimacy_config() && bean.getIntimacy_config().size() > 1) {
                                    boolean isLimit = bean.intimacy < bean.getIntimacy_config().get(1).getValue();
                                    int voiceFee = 0;
                                    int videoFee = 0;
                                    // Both fees stay 0 when mChatConfig is null.
                                    if (null != bean.mChatConfig) {
                                        voiceFee = bean.mChatConfig.video_money;
                                        videoFee = bean.mChatConfig.voice_money;
                                    }
                                    VoiceVideoChatDialogFragment dialogFragment = VoiceVideoChatDialogFragment.newInstance(mAnchorId, isLimit, voiceFee, videoFee, 11, bean.getIntimacy_config().get(1).getValue(), bean.voice_free_flag, bean.video_free_flag);
                                    // Unlock and cancel both open the message screen. They differ
                                    // only in the last boolean, false for unlock and true for
                                    // cancel. Both do nothing while the user info is null.
                                    dialogFragment.setCancelListener(new VoiceVideoChatDialogFragment.CallActionListener() {
                                        @Override
                                        public void onUnlock() {
                                            UserInfo userInfo = viewModel.getUserInfo().getValue();
                                            if (userInfo != null)
                                                P2PMessageActivity.start(activity, mAnchorId, null, false, true, false, userInfo.getSex());
                                        }

                                        @Override
                                        public void onCancel() {
                                            UserInfo userInfo = viewModel.getUserInfo().getValue();
                                            if (userInfo != null)
                                                P2PMessageActivity.start(activity, mAnchorId, null, false, true, true, userInfo.getSex());
                                        }
                                    });
                                    dialogFragment.show(activity.getSupportFragmentManager(), "VoiceVideoChatDialogFragment");
                                }
                            }
                        }));
            } else {
                dismissLoading();
                VoiceVideoChatDialogFragment dialogFragment = VoiceVideoChatDialogFragment.newFreeCallInstance(mAnchorId);
                dialogFragment.show(activity.getSupportFragmentManager(), "VoiceVideoChatDialogFragment");
            }
    }

    protected void showLoading(boolean isCancelAble) {
        showLoadingWithMessage(isCancelAble, null);
    }

    /**
     * Dismisses first, which nulls loadingDialog, so each call builds a new dialog that uses this
     * call's cancellable flag and message.
     */
    protected void showLoadingWithMessage(boolean cancellable, String message) {
        dismissLoading();
        if (loadingDialog == null) {
            loadingDialog = LoadingDialogFragment.newInstance();
            loadingDialog.setCancelable(cancellable);
        }
        loadingDialog.setMessage(message);
        loadingDialog.show(activity.getSupportFragmentManager(), "LoadingDialogFragment");
    }

    /**
     * Setting the field to null lets repeated calls do nothing.
     */
    protected void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Cancels the bubble animation, sets the flag that makes later listener callbacks return
     * early, then disposes every request still pending.
     */
    @Override
    public void onDestroy() {
        if (tipsView != null)
            tipsView.animate().cancel();
        hasDestroyed = true;
        disposables.dispose();
    }

    /**
     * onStop, onPause and onResume are empty overrides, so those lifecycle events cause no work
     * here.
     */
    @Override
    public void onStop() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

}
