/*
 * Runs the voice-call screen. It reads the current CallData from the VideoCallManager singleton,
 * shows the peer's avatar and name, and moves between the invite state (accept or cancel) and the
 * in-call state (mute, speaker, gift). It learns of call progress through the call-event callbacks
 * it overrides. initView must run first: it builds the chat, gift, function and network helpers,
 * and it finishes the host when there is no call data. initData then fills the views, binds clicks
 * and follows the manager's countdown LiveData to keep the timer text current. Hang-up and view
 * destruction both release through one flag-guarded routine, so the release runs once.
 */
package com.calvevik.date.main.message.call;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.calvevik.base.click.SafeClickListener;
import com.calvevik.base.receiver.NetworkStatus;
import com.calvevik.common.glide.ImageLoader;
import com.calvevik.common.livedatabus.BusLiveData;
import com.calvevik.common.log.Logger;
import com.calvevik.date.R;
import com.calvevik.date.chatroom.model.GiftAttachment;
import com.calvevik.date.gife.bean.SendGiftBean;
import com.calvevik.date.main.bean.UserDetailBean;
import com.calvevik.date.main.live.dialog.LiveActivitiesDialogFragment;
import com.calvevik.date.main.live.gift.GiftsHandle;
import com.calvevik.date.main.live.gift.callback.GiftViewCallback;
import com.calvevik.date.main.live.gift.viewmodel.GiftViewModel;
import com.calvevik.date.main.live.view.LiveChatMessageSender;
import com.calvevik.date.main.live.view.LiveFuncImpl;
import com.calvevik.date.main.live.view.LiveGiftImpl;
import com.calvevik.date.main.live.view.NetworkStatusViews;
import com.calvevik.date.main.message.bean.CallData;
import com.calvevik.date.main.message.helper2.ChatRoomPresenter;
import com.calvevik.date.main.message.helper2.VideoCallFloatingView;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.utils.PermissionRequester;
import com.calvevik.date.utils.TimeUtils;
import com.calvevik.date.view.DoubleHitLayout;
import com.calvevik.date.view.roundedimageview.RoundedImageView;
import com.gyf.immersionbar.ImmersionBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 语音通话界面
 */
public class VoiceFragment extends BaseCallFragment {

    /**
     * Local microphone mute state. The mute button flips it and passes it to the audio engine.
     */
    private boolean muted;
    /**
     * Speakerphone state. initData seeds it from the engine returned by buildDialog(); the speaker
     * button then flips it.
     */
    private boolean speakerOn;
    /**
     * Set by the first releaseResources call, so the later call from onHangUp or onDestroyView
     * does nothing.
     */
    private boolean released;
    private ImageView zoomButton;
    private TextView cancelText;
    private TextView getText;
    private TextView nameText;
    private TextView timeText;
    private RoundedImageView avatarView;
    private TextView muteText;
    private TextView speakerText;
    private TextView packText;
    private FrameLayout sendGiftLayout;
    private ChatRoomPresenter chatRoomPresenter;
    private NetworkStatusViews networkStatusViews;
    private GiftsHandle giftsHandle;
    //礼物连击层
    private DoubleHitLayout doubleHitLayout;
    private LiveChatMessageSender liveChatSender;
    private LiveGiftImpl liveGiftImpl;
    private LiveFuncImpl liveFuncImpl;
    private VideoCallFloatingView floatingView;

    public static VoiceFragment newInstance(Bundle bundle) {
        VoiceFragment fragment = new VoiceFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void onDisconnected() {
        if (isActivityUnavailable()) return;
        // Runs only while the host activity is still usable, because the step below looks up a
        // view and measures the status bar.
        adjustFloatingTopMargin();
    }

    /**
     * Pushes the floating tip container down by the status bar height so the tip is not drawn
     * under it. The cast requires the container's layout params to be ConstraintLayout params.
     */
    private void adjustFloatingTopMargin() {
        View floatContainer = findView(R.id.fl_voice_call_floating_container);
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) floatContainer.getLayoutParams();
        lp.topMargin = ImmersionBar.getStatusBarHeight(this);
        floatContainer.setLayoutParams(lp);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_voice_call;
    }

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        avatarView = (RoundedImageView) findView(R.id.iv_voice_call_head);
        nameText = (TextView) findView(R.id.tv_call_name);
        timeText = (TextView) findView(R.id.tv_call_time);
        cancelText = (TextView) findView(R.id.tv_voice_call_cancel);
        getText = (TextView) findView(R.id.tv_voice_call_get);
        muteText = (TextView) findView(R.id.tv_voice_call_mute);
        speakerText = (TextView) findView(R.id.tv_voice_call_speaker);
        packText = (TextView) findView(R.id.tv_voice_call_pack);
        sendGiftLayout = (FrameLayout) findView(R.id.fl_voice_call_send_gift);
        floatingView = new VideoCallFloatingView(requireContext(), (ViewGroup) findView(R.id.fl_voice_call_floating_container));

        // Without call data the screen has nothing to show. It logs, finishes the host and returns
        // before any helper, listener or super.initView runs. That is why later methods null-check
        // the helpers.
        CallData callData = VideoCallManager.getInstance().getCallData();
        if (callData == null) {
            Logger.i("getCallData null+++++++=============>");
            finishHostActivity();
            return;
        }
        liveChatSender = new LiveChatMessageSender(requireActivity(), callData.mChatRoomId, callData.rid, this);
        chatRoomPresenter = new ChatRoomPresenter(requireActivity(), rootView, this, callData.ownerUserId, callData.mChatRoomId);
        liveGiftImpl = new LiveGiftImpl(requireActivity(), rootView, callData.ownerUserId, this);
        // The gift and function helpers are lifecycle observers, so they follow this fragment's
        // lifecycle until onDestroy removes them.
        getLifecycle().addObserver(liveGiftImpl);
        liveFuncImpl = new LiveFuncImpl(requireContext(), callData.isOwner);
        liveFuncImpl.setListener(new LiveFuncImpl.FuncListener() {
        });
        getLifecycle().addObserver(liveFuncImpl);
        networkStatusViews = new NetworkStatusViews();
        networkStatusViews.bindViews(rootView);
        initGiftModule();
        zoomButton = (ImageView) findView(R.id.zoom_btn);

        findView(R.id.zoom_btn).setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View view) {
                // The zoom button ends the call through the manager rather than just leaving the
                // screen.
                VideoCallManager.getInstance().endCall(false);
            }
        });
        // The base class setup runs last, once every view and helper field here is assigned.
        super.initView(savedInstanceState);
    }

    @Override
    protected void toggleLifecycleObservers(boolean isVisible) {
        super.toggleLifecycleObservers(isVisible);
        if (nameText != null) {
            if (isVisible) {
                nameText.setTextColor(ResourcesCompat.getColor(getResources(), R.color.white, null));
                timeText.setTextColor(ResourcesCompat.getColor(getResources(), R.color.white, null));
                cancelText.setTextColor(ResourcesCompat.getColor(getResources(), R.color.white, null));
            } else {
                nameText.setTextColor(ResourcesCompat.getColor(getResources(), R.color.color_333333, null));
                timeText.setTextColor(ResourcesCompat.getColor(getResources(), R.color.color_B3333333, null));
                cancelText.setTextColor(ResourcesCompat.getColor(getResources(), R.color.color_666666, null));
            }
        }
    }

    @Override
    public void onUserJoined(long userId) {
        super.onUserJoined(userId);
        zoomButton.setVisibility(View.VISIBLE);
        showCallingControls();
        showFloatingTip();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (liveGiftImpl != null) {
            liveGiftImpl.onResume();
        }
        if (liveFuncImpl != null) {
            liveFuncImpl.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.d("onPause");
        if (liveGiftImpl != null) {
            liveGiftImpl.onPause();
        }
    }

    @Override
    public void onGiftReceived(GiftAttachment gift) {
        if (liveGiftImpl != null) {
            liveGiftImpl.onGiftReceived(gift);
        }
    }


    /**
     * Replaces the accept button with mute, speaker and gift-sending controls. Accepting, a remote
     * join and an already running call all use it.
     */
    private void showCallingControls() {
        muteText.setVisibility(View.VISIBLE);
        speakerText.setVisibility(View.VISIBLE);
        getText.setVisibility(View.GONE);
        sendGiftLayout.setVisibility(View.VISIBLE);
    }

    private void showFloatingTip() {
        if (floatingView != null) {
            floatingView.setHint(getString(R.string.voice_call_float_tip));
            floatingView.show();
        }
    }

    @Override
    public void onCallAccepted() {
        showCallingControls();
    }

    /**
     * Links gift panel events to the combo-hit layer and the gift display helper. doubleHitLayout
     * is assigned in initGiftModule, before this callback is registered, so the handlers can use
     * it without a null check.
     */
    private final GiftViewCallback giftCallback = new GiftViewCallback() {
        @Override
        public void onSendEnabledChanged(boolean canSend) {
            doubleHitLayout.show(canSend);
        }

        @Override
        public void onLoadingChanged(boolean isLoading) {
            if (liveGiftImpl != null) {
                liveGiftImpl.animateGiftList(isLoading, true);
            }
        }

        @Override
        public void onShowMessage(String url, int isLuck) {
            CallData callData = VideoCallManager.getInstance().getCallData();
            if (callData == null) return;
            LiveActivitiesDialogFragment dialogFragment = new LiveActivitiesDialogFragment(url + "?isLuck=" + isLuck, callData.ownerUserId, String.valueOf(callData.rid));
            dialogFragment.show(getChildFragmentManager(), "liveActivitiesDialogFragment");
        }

        @Override
        public void onGiftPanelClosed() {
            doubleHitLayout.hide();
            doubleHitLayout.setVisibility(View.GONE);
        }

        @Override
        public void onRefresh() {
            doubleHitLayout.hide();
            if (liveGiftImpl != null) {
                liveGiftImpl.onAttached();
            }
        }

        @Override
        public void onGiftSelected(int selectedIndex) {
        }

        @Override
        public void onGiftSent(SendGiftBean gift) {
            if (gift != null && liveGiftImpl != null && liveGiftImpl.isWishListMode()) {
                liveGiftImpl.showGift(null, gift);
            }
        }
    };

    /**
     * 礼盒
     */
    private void initGiftModule() {
        giftsHandle = new GiftsHandle(requireActivity(), (ViewGroup) findView(R.id.fragment_voice_call_gift_box_container_fl), this, ViewModelProviders.of(requireActivity()).get(GiftViewModel.class), false);
        getLifecycle().addObserver(giftsHandle);
        doubleHitLayout = (DoubleHitLayout) findView(R.id.fragment_voice_call_gift_double_hit_container);
        giftsHandle.setActionListener(giftCallback);

        doubleHitLayout.setDoubleHitEvent(new DoubleHitLayout.DoubleHitLayoutListener() {
            @Override
            public void onHit(int count, boolean isFull) {
                if (!NetworkStatus.getInstance().isConnected()) {
                    ToastUtils.show(getString(R.string.network_error));
                    return;
                }
                if (isFull) {
                    giftsHandle.refreshGiftData();
                    return;
                }
                CallData callData = VideoCallManager.getInstance().getCallData();
                if (callData == null) return;
                giftsHandle.sendGiftToUser(callData.ownerUserId, String.valueOf(callData.rid), "0");
            }

            @Override
            public void onHitEnd() {
                giftsHandle.setGiveVisible(true);
                if (liveGiftImpl != null) {
                    liveGiftImpl.removeLocalGift((SendGiftBean) null);
                }
            }
        });
    }

    @Override
    protected void initData() {
        CallData callData = VideoCallManager.getInstance().getCallData();
        if (callData != null) {
            ImageLoader.load(requireContext(), callData.mAnchorAvatar, avatarView);
            nameText.setText(callData.mAnchorName);
            if (callData.isInCalling) {
                zoomButton.setVisibility(View.VISIBLE);
                showCallingControls();
                showFloatingTip();
            } else {
                if (enabled) {
                    zoomButton.setVisibility(View.VISIBLE);
                } else {
                    zoomButton.setVisibility(View.GONE);
                }
                if ((!callData.isOwner && !VideoCallManager.getInstance().isSpeedMatchCall())) {
                    timeText.setText(getString(R.string.voice_call_invited));
                } else {
                    getText.setVisibility(View.GONE);
                    timeText.setText(getString(R.string.voice_call_invite));
                }
                Logger.i("initData  matchScene =" + callData.mScene + "; isSpeaker=" + speakerOn);
                if (!callData.isOwner && !VideoCallManager.getInstance().isCalling()) {
                    requestCallPermissions();
                }
            }
            // The speaker state is read back from the engine so the icon matches the real audio
            // route, not an assumed default.
            speakerOn = buildDialog().isSpeakerphoneOn();
            updateSpeakerIcon();
            bindClickListeners();
        }
        // If the countdown already has a value when the screen opens, the call counts as started
        // and the elapsed time shows at once, without waiting for the next tick. After that, the
        // observer, tied to this fragment's lifecycle, formats each new value.
        BusLiveData<Long> countdownData = VideoCallManager.getInstance().getCountdownData();
        Long currentValue = countdownData.getValue();
        if (null != currentValue) {
            onCallStarted();
            timeText.setText(TimeUtils.formatDuration(currentValue));
        }
        countdownData.observe(this, new Observer<Long>() {
            @Override
            public void onChanged(@Nullable Long aLong) {
                if (aLong != null) {
                    timeText.setText(TimeUtils.formatDuration(aLong));
                }
            }
        });

        // The base class data setup runs only after this screen's views are filled.
        super.initData();
    }

    @Override
    public void onCallStarted() {
        super.onCallStarted();
        // Once the call starts, the timer text switches to the bundled font, loaded from assets on
        // each call of this method.
        Typeface typeface = Typeface.createFromAsset(requireContext().getAssets(), "fonts/Oswald_DemiBold.ttf");
        timeText.setTypeface(typeface);
    }

    /**
     * 绑定事件
     */
    private void bindClickListeners() {
        cancelText.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View view) {
                // Cancel or hang-up goes through the manager with this screen's hang-up prompt
                // text. If the call data has vanished meanwhile, the host just closes.
                if (VideoCallManager.getInstance().getCallData() == null) {
                    finishHostActivity();
                    return;
                }
                VideoCallManager.getInstance().handleCallRequest(requireActivity(), getCallType());
            }
        });
        getText.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View view) {
                // Accept asks the manager to create the call. If no call data remains, the host
                // closes instead.
                if (VideoCallManager.getInstance().getCallData() == null) {
                    finishHostActivity();
                    return;
                }
                VideoCallManager.getInstance().requestCreateCall();
            }
        });
        muteText.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                // setCompoundDrawables draws only with explicit bounds, so the icon gets its
                // minimum size first. The engine mute is applied only when the drawable loaded,
                // while the flag is flipped either way.
                muted = !muted;
                Drawable muteDrawable;
                if (muted) {
                    muteDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.voice_call_mute_select, null);
                } else {
                    muteDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.voice_call_mute_normal, null);
                }
                if (muteDrawable != null) {
                    muteDrawable.setBounds(0, 0, muteDrawable.getMinimumWidth(), muteDrawable.getMinimumHeight());
                    muteText.setCompoundDrawables(null, muteDrawable, null, null);
                    buildDialog().muteLocalAudio(muted);
                }
            }
        });
        speakerText.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                // Flips the state, redraws the icon, then applies the new route to the engine.
                speakerOn = !speakerOn;
                updateSpeakerIcon();
                buildDialog().setSpeakerphoneEnabled(speakerOn);
            }
        });
        packText.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {

            }

        });
        sendGiftLayout.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                onSendGiftClicked();
            }
        });
    }

    @Override
    public void onSendGiftClicked() {
        CallData callData = VideoCallManager.getInstance().getCallData();
        if (callData != null) {
            chatRoomPresenter.sendLiveCommand(callData.rid, callData.otherUserID);
        }
    }

    /**
     * 请求存储和录音权限
     */
    protected void requestCallPermissions() {
        List<String> permissions = new ArrayList<>(2);
        permissions.add("android.permission.WRITE_EXTERNAL_STORAGE");
        permissions.add("android.permission.RECORD_AUDIO");
        getDisposables().add(PermissionRequester.requestPermissions(permissions, this, new PermissionRequester.PermissionCallback() {
            @Override
            public void onAllGranted() {
                if (VideoCallManager.getInstance().isInviteScene() && !VideoCallManager.getInstance().isSpeedMatchCall()) {
                    VideoCallManager.getInstance().requestCreateCall();
                }
            }

            @Override
            public void onDenied(@NonNull List<String> deniedList) {
                VideoCallManager.getInstance().cancelCall();
            }
        }));
    }

    /**
     * 更新扬声器按钮状态。
     */
    private void updateSpeakerIcon() {
        Drawable speakerDrawable;
        if (speakerOn) {
            speakerDrawable = ResourcesCompat.getDrawable(
                    getResources(), R.drawable.voice_call_speaker_select, null);
        } else {
            speakerDrawable = ResourcesCompat.getDrawable(
                    getResources(), R.drawable.voice_call_speaker_normal, null);
        }
        if (speakerDrawable != null) {
            speakerDrawable.setBounds(0, 0, speakerDrawable.getMinimumWidth(),
                    speakerDrawable.getMinimumHeight());
        }
        speakerText.setCompoundDrawables(null, speakerDrawable, null, null);
    }

    @Override
    protected String getCallType() {
        return getString(R.string.hang_up_voice_call_tip);
    }

    @Override
    public void updatePoorTips(long userId, int level, int score, int quality) {
        if (networkStatusViews != null) {
            networkStatusViews.updatePoorTips(requireActivity(), userId, level, score, quality);
        }
    }

    @Override
    public void onInviteSent(String name, String avatar,
                             boolean hideGift, ArrayList<UserDetailBean> detailBeans,
                             int accountType, boolean inviteMode) {
        if (giftsHandle != null) {
            giftsHandle.setData(name, avatar, 2, hideGift, false, detailBeans, accountType, inviteMode);
            giftsHandle.showPanel(getChildFragmentManager());
        }
    }

    @Override
    public void onDestroyView() {
        Logger.d("onDestroyView==>");
        releaseResources();
        super.onDestroyView();
        if (chatRoomPresenter != null) {
            chatRoomPresenter.release();
        }
    }

    @Override
    public void onVisible() {
        if (giftsHandle != null) {
            giftsHandle.registerObservers(getViewLifecycleOwner());
        }
    }

    @Override
    public void onHangUp() {
        releaseResources();
        super.onHangUp();
    }

    private void releaseResources() {
        // The getView check matters because getViewLifecycleOwner throws when the fragment has no
        // view. The remaining steps drain the chat sender, close the gift panel and stop any
        // combo.
        if (released) return;
        released = true;
        if (giftsHandle != null && getView() != null) {
            giftsHandle.unregisterObservers(getViewLifecycleOwner());
        }
        if (liveChatSender != null) {
            liveChatSender.startDrain();
        }
        if (giftsHandle != null) {
            giftsHandle.dismissPanel();
        }
        if (doubleHitLayout != null) {
            doubleHitLayout.hide();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (liveGiftImpl != null) {
            getLifecycle().removeObserver(liveGiftImpl);
        }
        if (liveFuncImpl != null) {
            getLifecycle().removeObserver(liveFuncImpl);
        }
        if (giftsHandle != null) {
            getLifecycle().removeObserver(giftsHandle);
        }
        ToastUtils.setGravity(Gravity.BOTTOM, 0, 300);
        if (floatingView != null) {
            floatingView.dismiss();
        }
    }
}
