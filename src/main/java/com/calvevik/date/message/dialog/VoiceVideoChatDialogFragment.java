/*
 * Bottom sheet that lets the user start a video or voice call with another user, or cancel.
 * Factory methods pack the options into fragment arguments, handleArguments unpacks them into
 * fields, initView sets icon states and price labels, and initData wires the clicks. A click on an
 * unlocked option checks the network, requests runtime permissions, records the call type and then
 * posts a create-call request; on success it opens CallActivity and dismisses. A locked option
 * opens UnlockVideoDialog instead. Permission subscriptions are held in a CompositeDisposable that
 * is disposed with the view.
 */
package com.calvevik.date.message.dialog;

import android.Manifest;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvevik.base.click.NetworkUtils;
import com.calvevik.base.click.SafeClickListener;
import com.calvevik.common.config.MobEventIds;
import com.calvevik.common.log.Logger;
import com.calvevik.date.R;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.dialog.LoadingDialog;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.callback.ResponseCallback;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.http.loading.DialogProvider;
import com.calvevik.date.http.request.LiveDataRequest;
import com.calvevik.date.main.message.bean.CreateCallBean;
import com.calvevik.date.main.message.call.CallActivity;
import com.calvevik.date.main.message.call.VideoCallManager;
import com.calvevik.date.main.message.dialog.UnlockVideoDialog;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.utils.ActivityNavigator;
import com.calvevik.date.utils.AnalyticsUtils;
import com.calvevik.date.view.dialog.NewRechargeDialogFragment;
import com.calvevik.date.view.dialog.base.BaseDialogFragment;

import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

/**
 * 语音视频弹窗
 */
public class VoiceVideoChatDialogFragment extends BaseDialogFragment {

    private String userId;
    /**
     * True only for instances from newFreeCallInstance; it forces lockState off and stops price
     * labels in initView.
     */
    private boolean freeCall;
    /**
     * When true, and the call is not free, both options open the unlock dialog instead of calling.
     */
    private boolean lockState;
    private int videoChargeVal; // 视频聊天消耗用户余额
    private int voiceChargeVal; // 语音聊天消耗用户余额
    /**
     * Passed to the recharge dialog when the create-call request fails with the balance error
     * code.
     */
    private int rechargeIntent;
    private int lockIntimacy;
    /**
     * A non-empty flag replaces the price suffix with the flag text in parentheses.
     */
    private String voiceFreeFlag;
    private String videoFreeFlag;

    /**
     * 发起通话时提交给接口的呼叫类型
     * 2-视频聊天
     * 1-语音聊天
     */
    private String callType;

    private LinearLayout videoLayout;
    private LinearLayout voiceLayout;
    private TextView cancelView;
    /**
     * Holds the permission subscriptions so that onDestroyView can cancel results still pending.
     */
    private final io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();
    private ImageView videoIcon;

    /**
     * Optional; receives the unlock dialog's choices.
     */
    private CallActionListener actionListener;

    /**
     * 免费通话构造方法
     *
     * @param userId eg:1
     */
    public static VoiceVideoChatDialogFragment newFreeCallInstance(String userId) {
        // Stores only the user id and the free flag. handleArguments then reads the absent keys as
        // false, 0 or null, so rechargeIntent is 0 for a free call.
        Bundle args = new Bundle();
        args.putString("user_id", userId);
        args.putBoolean("free_call", true);
        VoiceVideoChatDialogFragment fragment = new VoiceVideoChatDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * @param userId           eg:1
     * @param lockState        是否上锁
     * @param videoChargeVal   视频聊天消耗用户余额
     * @param voiceChargeVal   语音聊天消耗用户余额
     * @param lockIntimacy     亲密度limit
     * @param voiceFreeFlag    语音免费标识
     * @param videoFreeFlag    视频免费标识
     */
    public static VoiceVideoChatDialogFragment newInstance(String userId, boolean lockState, int videoChargeVal,
                                                           int voiceChargeVal, int rechargeIntent, int lockIntimacy,
                                                           String voiceFreeFlag, String videoFreeFlag) {
        // Each value goes into the arguments Bundle so it is restored with the fragment; the keys
        // must match those read in handleArguments.
        Bundle args = new Bundle();
        args.putString("user_id", userId);
        args.putBoolean("lock_state", lockState);
        args.putInt("video_charge_val", videoChargeVal);
        args.putInt("voice_charge_val", voiceChargeVal);
        args.putInt("recharge_intent", rechargeIntent);
        args.putInt("lock_intimacy", lockIntimacy);
        args.putString("voice_free_flag", voiceFreeFlag);
        args.putString("video_free_flag", videoFreeFlag);
        VoiceVideoChatDialogFragment fragment = new VoiceVideoChatDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void handleArguments(Bundle arguments) {
        userId = arguments.getString("user_id");
        // Defaults to false, so instances from newInstance are paid calls.
        freeCall = arguments.getBoolean("free_call", false);
        lockState = arguments.getBoolean("lock_state");
        videoChargeVal = arguments.getInt("video_charge_val");
        voiceChargeVal = arguments.getInt("voice_charge_val");
        rechargeIntent = arguments.getInt("recharge_intent");
        lockIntimacy = arguments.getInt("lock_intimacy");
        voiceFreeFlag = arguments.getString("voice_free_flag");
        videoFreeFlag = arguments.getString("video_free_flag");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_voice_video_chat;
    }

    @Override
    protected boolean isBottomWindowEnabled() {
        return true;
    }

    @Override
    protected void initView(View view) {
        setCancelable(true);
        videoLayout = view.findViewById(R.id.ll_voice_video_chat_video_dialog);
        voiceLayout = view.findViewById(R.id.ll_voice_video_chat_voice_dialog);
        cancelView = view.findViewById(R.id.tv_voice_video_chat_cancel_dialog);

        videoIcon = findView(view, R.id.video_chat_iv);
        TextView videoTextView = findView(view, R.id.video_chat_tv);
        ImageView voiceIcon = findView(view, R.id.voice_chat_iv);
        TextView voiceTextView = findView(view, R.id.voice_chat_tv);

        // A free call is never locked, whatever the arguments say.
        if(freeCall){
            lockState = false;
        }
        // The selected state marks both icons as locked.
        videoIcon.setSelected(lockState);
        voiceIcon.setSelected(lockState);

        // Prices are shown only for unlocked paid calls. If the user is not loaded yet, a refresh
        // starts and the labels keep their layout text for this showing.
        if (!lockState && !freeCall) {
            if (UserSession.getInstance().getUser() != null) {
                // Only a user whose sex field is 1 sees prices, and a zero charge leaves that
                // label unchanged. For example, a charge of 20 with no free flag gives the
                // video_call text plus chat_charge_unit formatted with 20, while a flag 'X' gives
                // the video_call text plus '(X)'.
                if(UserSession.getInstance().getUser().getSex() == 1 && !freeCall) {
                    if (videoChargeVal != 0) {
                        videoTextView.setText(TextUtils.isEmpty(videoFreeFlag) ? getString(R.string.video_call)
                                + getString(R.string.chat_charge_unit, videoChargeVal) : getString(R.string.video_call) + "(" + videoFreeFlag + ")");
                    }
                    if (voiceChargeVal != 0) {
                        voiceTextView.setText(TextUtils.isEmpty(voiceFreeFlag) ? getString(R.string.voice_call)
                                + getString(R.string.chat_charge_unit, voiceChargeVal) : getString(R.string.voice_call) + "(" + voiceFreeFlag + ")");

                    }
                }
            } else {
                UserSession.getInstance().refreshUser(false);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        setDialogSize(1.0f, 0f);
    }

    @Override
    protected void initData() {
        videoLayout.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                // When locked, offers the video unlock dialog and skips tracking, the network
                // check and permissions.
                if (lockState) {
                    showUnlockDialog(true);
                    return;
                }

                // 视频聊天点击
                AnalyticsUtils.trackEvent(MobEventIds.mobEvent173);
                boolean networkAvailable = NetworkUtils.isNetworkAvailable(requireContext().getApplicationContext());
                if (!networkAvailable) {
                    ToastUtils.show(requireActivity().getString(R.string.not_network_to_call));
                } else {
                    // Video needs the camera as well as the microphone and storage. RxPermissions
                    // emits true only when every requested permission is granted; after a denial
                    // nothing further happens.
                    disposables.add(new RxPermissions(VoiceVideoChatDialogFragment.this).request(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            .subscribe(new Consumer<Boolean>() {
                                @Override
                                public void accept(Boolean aBoolean) throws Exception {
                                    if (aBoolean) {
                                        // Must be set before setupKeyListener, which sends it as
                                        // the type parameter.
                                        callType = "2";
                                        setupKeyListener();
                                    }
                                }
                            }));
                }
            }
        });

        voiceLayout.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                if (lockState) {
                    showUnlockDialog(false);
                    return;
                }

                // 语音聊天点击
                AnalyticsUtils.trackEvent(MobEventIds.mobEvent174);
                boolean networkAvailable = NetworkUtils.isNetworkAvailable(requireContext().getApplicationContext());
                if (!networkAvailable) {
                    ToastUtils.show(requireActivity().getString(R.string.not_network_to_call));
                } else {
                    // Voice asks only for the microphone and storage, then sends type 1.
                    disposables.add(new RxPermissions(VoiceVideoChatDialogFragment.this).request(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            .subscribe(new Consumer<Boolean>() {
                                @Override
                                public void accept(Boolean aBoolean) throws Exception {
                                    if (aBoolean) {
                                        callType = "1";
                                        setupKeyListener();
                                    }
                                }
                            }));
                }
            }
        });

        cancelView.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                dismiss();
            }
        });
    }

    /**
     * Shown as a child of this fragment. Either choice notifies the listener, if one is set, and
     * then dismisses this sheet, which also removes the child dialog.
     */
    private void showUnlockDialog(final boolean isVideo) {
        UnlockVideoDialog dialog = UnlockVideoDialog.newInstance(isVideo, lockIntimacy);
        dialog.setCancelListener(new UnlockVideoDialog.OnUnlockVideoListener() {
            @Override
            public void onChatClick() {
                if (actionListener != null) {
                    actionListener.onUnlock();
                }

                dismiss();
            }

            @Override
            public void onGiveGiftsClick() {
                if (actionListener != null) {
                    actionListener.onCancel();
                }

                dismiss();
            }
        });
        dialog.show(getChildFragmentManager(), "UnlockVideoDialog");
    }

    /**
     * 请求接口创建通话，成功后进入通话页面
     */
    private void setupKeyListener() {
        // Refuses a second call while VideoCallManager reports one in progress, before any request
        // is sent.
        if (VideoCallManager.getInstance().isCalling()) {
            ToastUtils.showMessage(getString(R.string.calling_state));
            return;
        }
        // The stored token, the target user id and the call type form the request body.
        String accessToken = PreferenceStore.getString2("access_token");
        ((LiveDataRequest) HttpClient.post(ApiUrls.baseUrl + ApiUrls.callCreatePath)
                .param("access_token", accessToken)
                .param("uid", userId)
                .param("type", callType))
                .execute(new ResponseCallback<CreateCallBean>(new DialogProvider() {
                    @Override
                    public Dialog getDialog() {
                        return new LoadingDialog(requireContext());
                    }
                }, true, true) {
                    @Override
                    public void onSuccess(CreateCallBean callBean) {
                        Logger.info(UserSession.getInstance().getAgoraUid());
                        // Opens the call screen with a bundle built from the server's reply, then
                        // closes this sheet.
                        CallActivity.start(requireActivity(), ActivityNavigator.buildCallBundleFromBean(callBean, true));

                        dismiss();
                    }

                    @Override
                    public void onError(ApiException e) {
                        // Base error handling runs first for every error; only the balance code
                        // also opens the recharge dialog with the stored rechargeIntent.
                        super.onError(e);
                        // 余额不足时弹出充值
                        if (e.getCode() == 600100) {
                            NewRechargeDialogFragment.newInstance(rechargeIntent).show(getChildFragmentManager(), "NewRechargeDialogFragment");
                        }
                    }
                });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Disposing cancels outstanding permission requests so their callbacks never reach a
        // destroyed view; a disposed CompositeDisposable also disposes anything added to it later.
        disposables.dispose();
    }

    /**
     * Sets the one listener that receives both unlock-dialog outcomes.
     */
    public void setCancelListener(CallActionListener listener) {
        actionListener = listener;
    }

    @Override
    public int getTheme() {
        return R.style.Review_Rule_Style;
    }

    /**
     * onUnlock follows the unlock dialog's chat choice and onCancel its give-gifts choice; both
     * run before this sheet is dismissed.
     */
    public interface CallActionListener {
        void onUnlock();
        void onCancel();
    }

}
