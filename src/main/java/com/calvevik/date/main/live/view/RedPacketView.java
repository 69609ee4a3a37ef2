/*
 * Shows the first claimable red packet in a live room, with the sender's name and avatar, a
 * countdown or a "get" state, and a badge for how many packets remain. showRedPackets selects the
 * packet and stores it in RedPacketViewModel. syncCountDown corrects the remaining time against
 * server time and starts the view model's countdown, and its ticks come back through the
 * count-down observer set up in the constructor. When the countdown ends the content view shakes,
 * and a click loads the packet detail and opens OpenRedPacketDialog. Counters make stale
 * server-time and detail responses do nothing.
 */
package com.calvevik.date.main.live.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.SystemClock;
import android.view.View;
import android.view.animation.CycleInterpolator;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.bumptech.glide.Glide;
import com.calvevik.base.click.SafeClickListener;
import com.calvevik.common.log.Logger;
import com.calvevik.date.R;
import com.calvevik.date.main.live.bean.RedPacketCountDownBean;
import com.calvevik.date.main.live.bean.RedPacketData;
import com.calvevik.date.main.live.bean.RedPacketDetailBean;
import com.calvevik.date.main.live.dialog.OpenRedPacketDialog;
import com.calvevik.date.main.live.fragment.seat.status.SeatStatus;
import com.calvevik.date.main.live.viewmodel.RedPacketViewModel;
import com.calvevik.date.message.util.TimeFormatUtil;
import com.calvevik.date.view.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Describe：直播间红包view
 */
public class RedPacketView extends BaseLifecycleImpl {

    private final Context context;
    private final LifecycleOwner lifecycleOwner;
    private final ConstraintLayout container;
    private final CircleImageView avatarView;
    private final TextView stateView;
    private final TextView nicknameView;
    private final TextView numView;
    private final View contentView;

    private ObjectAnimator rotateAnimator;
    /**
     * Raised by each syncCountDown call; a server-time response is used only if its captured value
     * still equals this field.
     */
    private int requestSeq;
    private final String currentUserId; // 自己id
    /**
     * A detail response opens the dialog only if no later click happened while it was loading.
     */
    private int clickCount; // 点击的次数
    private final RedPacketViewModel viewModel;
    private OpenRedPacketDialog openDialog;

    public RedPacketView(Context context,
                         View redPacketView, RedPacketViewModel viewModel, String currentUserId,
                         FragmentManager fragmentManager, LifecycleOwner lifecycleOwner, SeatStatus seatStatus) {
        this.context = context;
        this.lifecycleOwner = lifecycleOwner;
        this.container = (ConstraintLayout) findView(redPacketView, R.id.item_red_packet_container_cl);
        this.avatarView = (CircleImageView) findView(redPacketView, R.id.item_red_packet_avatar_iv);
        this.stateView = (TextView) findView(redPacketView, R.id.item_red_packet_state_tv);
        this.nicknameView = (TextView) findView(redPacketView, R.id.item_red_packet_nickname_tv);
        this.numView = (TextView) findView(redPacketView, R.id.item_red_packet_num_tv);
        this.viewModel = viewModel;
        this.contentView = findView(redPacketView, R.id.item_red_packet_content_cl);
        // SafeClickListener routes clicks to onClickEvent. A click when the view model holds no
        // current packet does nothing.
        this.contentView.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                final RedPacketData value = viewModel.getRedPacketData().getValue();
                if (value == null) {
                    return;
                }
                clickCount++;
                // clickIndex snapshots the counter. If the user taps twice before the first detail
                // arrives, only the second response opens a dialog (clickIndex 2 == clickCount 2).
                final int clickIndex = clickCount;
                // 请求数据
                viewModel.loadRedPacketDetail(String.valueOf(value.id), 1, 2).observe(lifecycleOwner, new Observer() {
                    @Override
                    public void onChanged(Object o) {
                        handleDetail((RedPacketDetailBean) o);
                    }

                    public void handleDetail(RedPacketDetailBean detail) {
                        if (detail == null || clickIndex != clickCount) {
                            return;
                        }
                        // Any dialog already open is dismissed first, so openDialog refers to one
                        // dialog at a time.
                        dismissDialog();
                        boolean isSelf = currentUserId.equals(value.user_id);
                        // 是否是自己的红包
                        openDialog = OpenRedPacketDialog.newInstance(String.valueOf(value.id), isSelf, currentUserId);
                        openDialog.show(fragmentManager, "OpenRedPacketDialog");
                    }

                });
            }
        });
        // Assigned after the click listener is set; the listener reads it only when a detail
        // response arrives, after construction has finished.
        this.currentUserId = currentUserId;
        // The container stays hidden until showRedPackets finds a claimable packet.
        setContainerVisible(false);
        viewModel.getCountDownData().observe(this.lifecycleOwner, new Observer() {
            @Override
            public void onChanged(Object o) {
                handleCountDown((RedPacketCountDownBean) o);
            }

            /**
             * 软倒计时
             */
            public void handleCountDown(RedPacketCountDownBean countDown) {
                final RedPacketData value = viewModel.getRedPacketData().getValue();
                // Ticks for a packet other than the one currently shown are ignored. mRpId must be
                // numeric, or parseLong throws.
                if (value == null || value.id != Long.parseLong(countDown.mRpId)) {
                    return;
                }
                // currTimeMills is in milliseconds and is truncated to whole seconds, so 65 900 ms
                // is passed to formatDuration as 65.
                stateView.setText(TimeFormatUtil.formatDuration((int) (countDown.currTimeMills / 1000)));
                if (countDown.mIsFinished) {
                    // Zeroing surplus_sec on the shared RedPacketData marks the packet as
                    // claimable. The "get" text then overwrites the time just set.
                    value.surplus_sec = 0;
                    startShakeAnimation();
                    stateView.setText(RedPacketView.this.context.getString(R.string.live_room_red_packet_get));
                }
            }

        });
    }

    public void dismissDialog() {
        if (openDialog != null) {
            // dismissAllowingStateLoss avoids the IllegalStateException that dismiss can throw
            // after the host has saved its state. Clearing the field makes a second call do
            // nothing.
            openDialog.dismissAllowingStateLoss();
            openDialog = null;
        }
    }

    private void setContainerVisible(boolean visible) {
        container.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void showRedPackets(List<RedPacketData> data) {
        // Keeps the packets not yet taken and with status 1, in input order. Three packets of
        // which one has has_got true leave remainCount 2.
        List<RedPacketData> list = new ArrayList<>(data.size());
        for (int i = 0, size = data.size(); i < size; i++) {
            RedPacketData item = data.get(i);
            // 未领取且状态为1的红包
            if (!item.has_got && item.status == 1) {
                list.add(item);
            }
        }
        int remainCount = list.size();
        if (remainCount <= 0) {
            // With nothing claimable, the countdown is stopped as well as the container hidden, so
            // no further ticks update stateView.
            viewModel.stopCountDown();
            setContainerVisible(false);
            return;
        }
        setContainerVisible(true);
        // Only the first claimable packet is shown. Storing it in the view model makes it the
        // packet that clicks and countdown ticks refer to.
        RedPacketData redPacketData = list.get(0);
        viewModel.setRedPacketData(redPacketData);
        final boolean isSelf = currentUserId.equals(redPacketData.user_id);
        // A shadow sender appears anonymous to others, but the sender still sees their own name
        // and avatar.
        if (redPacketData.user.is_shadow == 1 && !isSelf) {
            nicknameView.setText(context.getString(R.string.mysterious_person));
            Glide.with(context)
                    .load(Integer.valueOf(R.drawable.ic_shadow_card_avatar))
                    .placeholder(R.drawable.icon_user_default_avatar)
                    .into(avatarView);
        } else {
            nicknameView.setText(redPacketData.user.name);
            Glide.with(context)
                    .load(redPacketData.user.avatar)
                    .placeholder(R.drawable.icon_user_default_avatar)
                    .into(avatarView);
        }
        // surplus_sec 0 means the packet is claimable now, so the shake and the "get" text are
        // shown at once and no countdown runs.
        if (redPacketData.surplus_sec == 0) {
            startShakeAnimation();
            stateView.setText(context.getString(R.string.live_room_red_packet_get));
            viewModel.stopCountDown();
        } else {
            Logger.debug("checkServerTimestamp ===" + redPacketData.surplus_sec);
            syncCountDown(redPacketData.start_time, redPacketData.surplus_sec, String.valueOf(redPacketData.id));
        }
        // The badge is hidden for a single packet. For 2 to 9 packets it uses
        // shape_red_packet_num_bg, for 10 to 99 shape_red_packet_num_even_bg, and for 100 or more
        // icon_red_packet_more.
        if (remainCount == 1) {
            numView.setVisibility(View.GONE);
        } else {
            numView.setText(String.valueOf(remainCount));
            numView.setVisibility(View.VISIBLE);
            if (remainCount <= 9) {
                this.numView.setBackgroundResource(R.drawable.shape_red_packet_num_bg);
            } else if (remainCount <= 99) {
                numView.setBackgroundResource(R.drawable.shape_red_packet_num_even_bg);
            } else {
                numView.setBackgroundResource(R.drawable.icon_red_packet_more);
            }
        }
    }

    // 开始抖动
    private void startShakeAnimation() {
        cancelAnimation();
        // CycleInterpolator(5) maps progress through a sine wave, so over 1000 ms the 0 to 3 range
        // makes the view swing between about -3 and +3 degrees five times.
        rotateAnimator = ObjectAnimator.ofFloat(contentView, "rotation", 0f, 3f);
        // setAutoCancel cancels any other running ObjectAnimator on the same target and property
        // when this one starts.
        rotateAnimator.setAutoCancel(true);
        rotateAnimator.setDuration(1000L);
        // Both end and cancel put the view back upright.
        rotateAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                contentView.setRotation(0f);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                contentView.setRotation(0f);
            }

        });
        rotateAnimator.setInterpolator(new CycleInterpolator(5f));
        rotateAnimator.start();
    }

    // 取消动画
    private void cancelAnimation() {
        if (rotateAnimator != null) {
            // Listeners are removed before cancel so that this animator's onAnimationCancel does
            // not run. A replacement animation starts from 0 anyway.
            rotateAnimator.removeAllListeners();
            rotateAnimator.cancel();
            rotateAnimator = null;
        }
    }

    /**
     * 同步时间后启动倒计时
     *
     * @param startTimeMills 远端设定的开始时间毫秒
     * @param surplusSec     剩余的秒数
     * @param rpId           红包id
     */
    private void syncCountDown(final long startTimeMills, final long surplusSec, final String rpId) {
        // elapsedRealtime is monotonic, so the wait measured from here is not affected by
        // wall-clock changes.
        final long startCountTime = SystemClock.elapsedRealtime();
        final int seq = ++requestSeq;
        final LiveData serverTimeData = viewModel.getServerTime();
        serverTimeData.observe(lifecycleOwner, new Observer() {
            @Override
            public void onChanged(Object o) {
                // Removing observers after the first value makes this a one-shot read. It removes
                // every observer this owner has on serverTimeData.
                serverTimeData.removeObservers(lifecycleOwner);
                handleServerTime((Long) o);
            }

            public void handleServerTime(Long serverTime) {
                // This local surplus is used when the server time is null; surplusSec 30 gives 30
                // 000 ms.
                long countDown = surplusSec * 1000;
                if (seq != requestSeq) {
                    return;
                }
                if (serverTime != null) {
                    // The three clock reads are nearly equal, so this reduces to serverTime minus
                    // the time spent waiting since startCountTime. With startTimeMills 1 000 060
                    // 000, serverTime 1 000 000 000 and a 500 ms wait, now is 999 999 500 and
                    // countDown is 60 500 ms.
                    long now = SystemClock.elapsedRealtime() + (serverTime - SystemClock.elapsedRealtime() - (SystemClock.elapsedRealtime() - startCountTime));
                    countDown = startTimeMills - now;
                    Logger.debug("checkServerTimestamp ===" + countDown + "; sec=" + (countDown / 1000));
                }
                // 启动红包倒计时
                viewModel.startCountDown(countDown, rpId);
            }

        });
    }

    @Override
    public void onDestroy() {
        // Only the shake animation is released here. The LiveData observers are removed when
        // lifecycleOwner is destroyed.
        cancelAnimation();
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onStop() {

    }

}
