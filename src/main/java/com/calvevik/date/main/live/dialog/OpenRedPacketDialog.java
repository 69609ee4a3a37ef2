/*
 * Shows one live-room red packet and lets the user open it. handleArguments reads the packet id,
 * anchor flag and owner user id, and initView wires the views and click handlers. initData takes
 * the selected RedPacketData and its detail from a RedPacketViewModel, which is shared with the
 * parent fragment or scoped to this dialog, and dismisses at once if no packet was selected.
 * bindDetail chooses between the opened layout and the unopened layout. In the unopened layout,
 * status 1 with seconds left hides the open button behind a countdown that both a local
 * CountDownTimer and the view model's countdown LiveData write to. Opening a packet credits the
 * coin to the session user and posts MsgEvent type 102, and the give button posts type 103.
 */
package com.calvevik.date.main.live.dialog;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.helper.widget.Layer;
import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.bumptech.glide.Glide;
import com.calvevik.base.click.SafeClickListener;
import com.calvevik.common.log.Logger;
import com.calvevik.date.R;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.eventbus.MsgEvent;
import com.calvevik.date.main.http.user.model.UserInfo;
import com.calvevik.date.main.live.bean.RedPacketCommBean;
import com.calvevik.date.main.live.bean.RedPacketCountDownBean;
import com.calvevik.date.main.live.bean.RedPacketData;
import com.calvevik.date.main.live.bean.RedPacketDetailBean;
import com.calvevik.date.main.live.bean.UserSubInfo;
import com.calvevik.date.main.live.viewmodel.RedPacketViewModel;
import com.calvevik.date.message.util.TimeFormatUtil;
import com.calvevik.date.model.CommRespData;
import com.calvevik.date.view.CircleImageView;
import com.calvevik.date.view.dialog.base.BaseDialogFragment;

import org.greenrobot.eventbus.EventBus;

public class OpenRedPacketDialog extends BaseDialogFragment {

    private Layer layer;
    private Group resultGroup;
    private Group detailGroup;
    private TextView seeDetailText;
    private TextView contentText;
    private CircleImageView avatarView;
    private TextView anchorText;
    private TextView nicknameText;
    private ImageView openImage;
    private TextView countdownHintText;
    private TextView countdownText;
    private RedPacketViewModel viewModel;
    /**
     * Snapshot of the view model's selected packet taken in initData; bindDetail and the open
     * callback read it without a null check, so it must be set before either runs.
     */
    private RedPacketData redPacketData;
    /**
     * At most one timer is kept; setupKeyListener cancels and clears it before a new one starts
     * and when the view is destroyed.
     */
    private CountDownTimer countDownTimer;


    /**
     * Compared with the sender's user_id to decide whether a shadow sender is shown as a
     * mysterious person, and with the logged-in account to decide isRewardAnchor; equals is called
     * on it, so it must not be null.
     */
    private String ownerUserId;
    /**
     * Only decides whether the anchor label shows in the unopened layout.
     */
    private boolean isAnchor;
    private boolean isRewardAnchor; //用来是否显示打赏按钮
    private String rpId;
    private TextView giveText;
    /**
     * Non-null while an open request is in flight; the click handler ignores taps while it runs.
     */
    private ObjectAnimator rotateAnimator;
    private TextView ownerSubText;
    private TextView flowerNumText;

    /**
     * Held as a field so the same instance is registered once in initData and is tied to this
     * fragment's lifecycle.
     */
    private final Observer<RedPacketCountDownBean> countDownObserver = new Observer<RedPacketCountDownBean>() {
        @Override
        public void onChanged(RedPacketCountDownBean bean) {
            onCountDownUpdate(bean);
        }

        /**
         * 倒计时数据更新处理
         */
        public void onCountDownUpdate(RedPacketCountDownBean bean) {
            // Skips updates for other packets. mRpId must parse as a long, or parseLong throws.
            RedPacketData value = viewModel.getRedPacketData().getValue();
            if (value == null || value.id != Long.parseLong(bean.mRpId)) {
                return;
            }
            // Truncates to whole seconds, e.g. 65400 ms becomes 65.
            countdownText.setText(TimeFormatUtil.formatDuration((int) (bean.currTimeMills / 1000)));
            // Zeroing surplus_sec on the shared packet makes a later bindDetail treat it as
            // openable and show the open button rather than a new countdown.
            if (bean.mIsFinished) {
                value.surplus_sec = 0;
                countdownHintText.setVisibility(View.GONE);
                countdownText.setVisibility(View.GONE);
                openImage.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * The bundle keys here must match those read in handleArguments.
     */
    public static OpenRedPacketDialog newInstance(String rpId,boolean isAnchor,String anchorId) {
        Bundle bundle = new Bundle();
        bundle.putString("rp_id",rpId);
        bundle.putBoolean("is_anchor",isAnchor);
        bundle.putString("owner_user_id",anchorId);

        OpenRedPacketDialog dialog = new OpenRedPacketDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    protected void handleArguments(Bundle savedInstanceState) {
        super.handleArguments(savedInstanceState);
        // Reads the same three keys that newInstance wrote.
        isAnchor = savedInstanceState.getBoolean("is_anchor");
        ownerUserId = savedInstanceState.getString("owner_user_id");
        rpId = savedInstanceState.getString("rp_id");
    }

    @Override
    protected void initView(View view) {
        layer = findView(view, R.id.dialog_red_packet_open_layer);
        resultGroup = findView(view, R.id.dialog_red_packet_detail_result_group);
        detailGroup = findView(view, R.id.dialog_red_packet_detail_group);
        seeDetailText = findView(view, R.id.dialog_red_packet_see_detail_tv);
        // Everything starts hidden and without a background; bindDetail picks the visible state
        // once detail data is available.
        seeDetailText.setVisibility(View.GONE);
        layer.setBackground(null);
        resultGroup.setVisibility(View.GONE);
        detailGroup.setVisibility(View.GONE);
        avatarView = findView(view,R.id.dialog_red_packet_detail_avatar_iv);
        anchorText = findView(view,R.id.dialog_red_packet_detail_anchor_tv);
        nicknameText = findView(view,R.id.dialog_red_packet_detail_nickname_tv);
        contentText = findView(view, R.id.dialog_red_packet_detail_content_tv);

        openImage = findView(view,R.id.dialog_red_packet_detail_open_iv);
        openImage.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                // Prevents a second open request while the first is still spinning.
                if (rotateAnimator != null && rotateAnimator.isRunning()) {
                    return;
                }

                // Spins the button around its Y axis, restarting every 600 ms with no end, until
                // the result callback cancels it.
                rotateAnimator = ObjectAnimator.ofFloat(openImage,"rotationY",0f,359.9f);
                rotateAnimator.setDuration(600);
                rotateAnimator.setRepeatMode(ValueAnimator.RESTART);
                rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
                rotateAnimator.setAutoCancel(true);
                rotateAnimator.setInterpolator(new LinearInterpolator());
                rotateAnimator.start();
                // Observed with the view lifecycle owner, so the result is not delivered after the
                // view is gone.
                viewModel.openRedPacket(rpId).observe(getViewLifecycleOwner(), new Observer<CommRespData<RedPacketCommBean>>() {
                    @Override
                    public void onChanged(CommRespData<RedPacketCommBean> data) {
                        onOpenResult(data);
                    }

                    /**
                     * 开启红包的结果
                     */
                    public void onOpenResult(CommRespData<RedPacketCommBean> data) {
                        RedPacketCommBean mData = data.mData;
                        // Stops the spin and resets the angle so the button is not left partly
                        // turned whatever the outcome.
                        if (rotateAnimator != null) {
                            rotateAnimator.cancel();
                            rotateAnimator = null;
                        }
                        openImage.setRotationY(0);
                        if (mData != null) {
                            int coin = mData.coin;
                            // A zero coin amount means nothing was won, which shows the same empty
                            // state as a fully taken packet.
                            if (coin == 0) {
                                showNoDataState();
                            } else {
                                // Updates the cached balance locally, e.g. 1000 plus 500 won gives
                                // 1500; with no cached user it asks the session for a refresh
                                // instead.
                                UserInfo user = UserSession.getInstance().getUser();
                                if (user == null) {
                                    UserSession.getInstance().refreshUser(false);
                                } else {
                                    user.setCoin(user.getCoin() + mData.coin);
                                }

                                updateOpenState(true);
                                // The sender is shown as a mysterious person only when they are a
                                // shadow user and are not the owner.
                                if (redPacketData.user != null) {
                                    boolean isUserShadow = redPacketData.user.is_shadow == 1;
                                    boolean isOwner = ownerUserId.equals(redPacketData.user.user_id);
                                    showRewardInfo(coin, redPacketData.user.name,
                                            isUserShadow && !isOwner);
                                }

                                // Type 102 is also posted by bindDetail when the packet was
                                // already taken, emptied or invalid.
                                MsgEvent event = new MsgEvent();
                                event.setType(102);
                                EventBus.getDefault().post(event);
                            }
                        } else if (data.errorCode == 430102) {
                            showNoDataState();

                        }
                    }
                });
            }
        });

        countdownHintText = findView(view, R.id.dialog_red_packet_detail_countdown_hint_tv);
        countdownText = findView(view,R.id.dialog_red_packet_detail_countdown_tv);
        giveText = findView(view, R.id.red_packet_detail_give_tv);
        giveText.setSelected(true);
        giveText.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                // Posts type 103 before closing the dialog.
                MsgEvent event = new MsgEvent();
                event.setType(103);
                EventBus.getDefault().post(event);
                dismiss();
            }
        });
        seeDetailText.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                // Using the child fragment manager makes this dialog the detail dialog's parent
                // fragment, so the detail dialog's view model is scoped to this dialog.
                RedPacketDetailDialog.newInstance(rpId, ownerUserId)
                        .show(getChildFragmentManager(), "RedPacketDetailDialog");
            }
        });
        ownerSubText = findView(view, R.id.dialog_red_packet_open_sub_tv);
        flowerNumText = findView(view, R.id.dialog_red_packet_flower_num_tv);
        findView(view, R.id.dialog_red_packet_open_close_iv).setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                dismiss();
            }
        });
    }

    /**
     * INVISIBLE keeps the open button's layout space while hiding it, and the link to the grab
     * list is shown.
     */
    private void showNoDataState() {
        seeDetailText.setVisibility(View.VISIBLE);
        openImage.setVisibility(View.INVISIBLE);
        contentText.setText(getString(R.string.live_room_red_packet_no_data));
        contentText.setTextColor(getResources().getColor(R.color.white));
    }

    /**
     * true shows the result group and hides the countdown and open button; false shows the detail
     * group, countdown and open button. bindDetail may then hide some of these again depending on
     * status and remaining time.
     */
    private void updateOpenState(boolean isOpen) {
        if (isOpen) {
            layer.setBackgroundResource(R.drawable.icon_red_packet_open_bg);
            giveText.setVisibility(View.VISIBLE);
            resultGroup.setVisibility(View.VISIBLE);
            detailGroup.setVisibility(View.GONE);
            countdownText.setVisibility(View.GONE);
            countdownHintText.setVisibility(View.GONE);
            openImage.setVisibility(View.GONE);
            anchorText.setVisibility(View.GONE);
        } else {
            layer.setBackgroundResource(R.drawable.icon_red_packet_comm_bg);
            resultGroup.setVisibility(View.GONE);
            giveText.setVisibility(View.GONE);
            detailGroup.setVisibility(View.VISIBLE);
            countdownText.setVisibility(View.VISIBLE);
            countdownHintText.setVisibility(View.VISIBLE);
            openImage.setVisibility(View.VISIBLE);
            anchorText.setVisibility(isAnchor?View.VISIBLE:View.GONE);
        }
    }

    @Override
    protected void initData() {
        //有父Fragment时与其共享ViewModel,否则使用自身作为作用域
        Fragment fragment=getParentFragment();
        if (fragment==null){
            fragment=this;
        }
        viewModel = ViewModelProviders.of(fragment).get(RedPacketViewModel.class);
        // Without a selected packet nothing can be shown, so the dialog closes before any code
        // that dereferences redPacketData.
        redPacketData = viewModel.getRedPacketData().getValue();
        if (redPacketData == null) {
            Logger.d("必须在显示弹窗前设置选择的红包数据-======>");
            dismiss();
            return;
        }

        // Only someone other than the owner gets the give button in showRewardInfo.
        isRewardAnchor = !ownerUserId.equals(UserSession.getInstance().getAccount());
        Logger.d("initData mIsRewardAnchor ===>" + isRewardAnchor);

        //已经在别处获取到了。直接使用进行显示
        RedPacketDetailBean detailBean = viewModel.getRedPacketDetail().getValue();
        if (detailBean == null) {
            // Requests page 1 with size 1, because bindDetail reads only the rp summary, not the
            // list.
            viewModel.loadRedPacketDetail(rpId, 1,1).observe(this, new Observer<RedPacketDetailBean>() {
                @Override
                public void onChanged(RedPacketDetailBean bean) {
                    onDetailLoaded(bean);
                }

                /**
                 * 详情数据加载完成后的回调
                 */
                public void onDetailLoaded(RedPacketDetailBean bean) {
                    bindDetail(bean);
                }
            });
        } else {
            bindDetail(detailBean);
        }
        viewModel.getCountDownData().observe(this, countDownObserver);
    }

    /**
     * A null bean or missing rp leaves the hidden state set up in initView.
     */
    private void bindDetail(RedPacketDetailBean detailBean) {
        if (detailBean != null && detailBean.rp != null) {
            // has_got chooses the opened layout (true) or the unopened layout (false).
            updateOpenState(detailBean.rp.has_got);

            boolean shadow = false;
            boolean isOwner = false;
            if(redPacketData.user != null){
                shadow = redPacketData.user.is_shadow== 1;
                isOwner = ownerUserId.equals(redPacketData.user.user_id);
            }

            // Already grabbed: shows the amount this user got, get_coin, not the packet total.
            if (detailBean.rp.has_got) {
                if (redPacketData.user != null) {
                    showRewardInfo(detailBean.rp.get_coin, redPacketData.user.name,
                            shadow && !isOwner);
                }
                MsgEvent event = new MsgEvent();
                event.setType(102);
                EventBus.getDefault().post(event);

            } else if (redPacketData.user != null) {
                if (shadow && !isOwner) {
                    Glide.with(this).load(R.drawable.ic_shadow_card_avatar).circleCrop().into(avatarView);
                    nicknameText.setText(getString(R.string.mysterious_person));
                } else {
                    Glide.with(this).load(redPacketData.user.avatar).circleCrop().into(avatarView);
                    nicknameText.setText(redPacketData.user.name);
                }
                seeDetailText.setVisibility(View.VISIBLE);
                if (detailBean.rp.status == 2) {
                    //表示抢空了。
                    openImage.setVisibility(View.INVISIBLE);
                    contentText.setText(getString(R.string.live_room_red_packet_no_data));
                    contentText.setTextColor(getResources().getColor(R.color.white));

                    MsgEvent event = new MsgEvent();
                    event.setType(102);
                    EventBus.getDefault().post(event);
                } else if (detailBean.rp.status == 1) {
                    //表示红包普通红包。
                    seeDetailText.setVisibility(View.INVISIBLE);
                    // A surplus_sec of 0 means the wait is over, so the open button is shown
                    // instead of a countdown.
                    boolean canOpenRedPacket = redPacketData.surplus_sec != 0;
                    if (canOpenRedPacket) {
                        RedPacketCountDownBean countDownBean = viewModel.getCountDownData().getValue();
                        // Falls back to the packet's own seconds when the view model has no
                        // countdown yet.
                        long currMillis = redPacketData.surplus_sec * 1000L;
                        //继续倒计时
                        if (countDownBean != null) {
                            // Subtracts the time elapsed since the view model last sent a value,
                            // e.g. 30000 ms sent 5000 ms ago resumes at 25000 ms, shown as 25.
                            currMillis = countDownBean.currTimeMills
                                    - (SystemClock.elapsedRealtime() - countDownBean.sendMills);

                            countdownText.setText(TimeFormatUtil.formatDuration((int) (currMillis / 1000)));
                        } else {
                            countdownText.setText(TimeFormatUtil.formatDuration(redPacketData.surplus_sec));
                        }
                        // The open button stays hidden until the timer or the view model reports
                        // the end.
                        startCountDown(currMillis,rpId);
                        countdownHintText.setVisibility(View.VISIBLE);
                        countdownText.setVisibility(View.VISIBLE);
                        openImage.setVisibility(View.GONE);
                    } else {
                        countdownHintText.setVisibility(View.GONE);
                        countdownText.setVisibility(View.GONE);
                        openImage.setVisibility(View.VISIBLE);
                    }
                    // The hint text shows the packet's total coin.
                    contentText.setText(getString(R.string.live_room_red_packet_hint,detailBean.rp.coin));
                    contentText.setTextColor(getResources().getColor(R.color.color_FFE4A4));
                } else if (detailBean.rp.status == 3) {
                    //表示红包已经失效。
                    seeDetailText.setVisibility(View.INVISIBLE);
                    openImage.setVisibility(View.INVISIBLE);
                    contentText.setText(getString(R.string.live_room_red_packet_invalid));
                    contentText.setTextColor(getResources().getColor(R.color.white));
                    MsgEvent event = new MsgEvent();
                    event.setType(102);
                    EventBus.getDefault().post(event);
                }
            }
        }
    }

    /**
     * Cancels any earlier timer first and then ticks once per second from millis.
     */
    public void startCountDown(long millis, String rpId) {
        setupKeyListener();
        countDownTimer = new CountDownTimer(millis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // While the view model is counting down, its observer owns the countdown text, so
                // this timer writes nothing.
                if (viewModel.isCountingDown()) {
                    return;
                }
                countdownText.setText(TimeFormatUtil.formatDuration((int) (millisUntilFinished / 1000)));
            }

            @Override
            public void onFinish() {
                Logger.d("onFinish ===>");
                // The same check applies at the end, leaving the view model's finish update to
                // reveal the open button.
                if(viewModel.isCountingDown()) {
                    return;
                }
                countdownText.setText(TimeFormatUtil.formatDuration(0));
                countdownHintText.setVisibility(View.GONE);
                countdownText.setVisibility(View.GONE);
                openImage.setVisibility(View.VISIBLE);
            }
        };
        countDownTimer.start();
    }

    /**
     * Cancels and drops the timer; it is called before each new timer and from onDestroyView so no
     * tick writes to destroyed views.
     */
    public void setupKeyListener() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * When the sender is shown as a mysterious person, the placeholder name replaces userName in
     * the owner line; the grab list link is always shown here.
     */
    private void showRewardInfo(int coin, String userName, boolean isUserShadow) {
        ownerSubText.setText(getString(R.string.red_packet_owner,
                isUserShadow ? getString(R.string.mysterious_person) : userName));
        flowerNumText.setText(String.valueOf(coin));
        seeDetailText.setVisibility(View.VISIBLE);
        giveText.setVisibility(isRewardAnchor ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onStart() {
        super.onStart();

        setDialogSize(1f,0f);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the countdown along with the view.
        setupKeyListener();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_open_red_packet_layout;
    }

    @Override
    protected boolean useNormalStyle() {
        return true;
    }
}
