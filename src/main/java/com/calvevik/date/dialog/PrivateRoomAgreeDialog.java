/*
 * Runs a 30-second private-room agreement prompt with two user slots, showing refuse/agree buttons
 * when the signed-in user must decide (modes 0 and 1) or a waiting message when that user has
 * already agreed (modes 2 and 3). Construction stores the mode, users and price, starts the timer,
 * reads the shadow flags and fills both slots in that order. The countdown drives the
 * remaining-time labels. Its completion, the two buttons and any outside dismiss all end in
 * dismiss, which disposes the timer so that only one outcome reaches the listener.
 */
package com.calvevik.date.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calvevik.date.R;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.main.bean.UserDetailBean;
import com.calvevik.date.main.http.user.model.UserInfo;
import com.calvevik.date.view.CircleImageView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.disposables.Disposable;

public class PrivateRoomAgreeDialog extends Dialog implements View.OnClickListener {

    private TextView agreeHintText;

    private CircleImageView leftAvatar;
    private ImageView leftMysteriousIcon;
    private TextView leftAgreeTag;
    private TextView leftNameText;

    private CircleImageView rightAvatar;
    private ImageView rightMysteriousIcon;
    private TextView rightAgreeTag;
    private TextView rightNameText;

    private LinearLayout refuseOrAgreeLayout;
    private TextView refuseText;
    private LinearLayout agreeLayout;
    private TextView agreeText;
    private TextView priceText;

    private TextView waitOthersText;

    /**
     * Set when the countdown starts. Disposing it in dismiss stops both further ticks and the
     * completion action.
     */
    private Disposable countdownDisposable;

    /**
     * Values 0 and 1 mean a decision is asked for, and values 2 and 3 mean waiting. Values 1 and 3
     * read the other party from an anchor entry, while 0 and 2 read it from a non-anchor entry.
     */
    private int mode;
    private List<UserDetailBean> users;
    /**
     * Displayed only in mode 0, as the apply price under the agree button, and refreshed on each
     * tick.
     */
    private int seatPrice;

    private AgreeListener listener;

    /**
     * The left/right names describe whose status each flag holds (the signed-in user versus
     * another user), not the side where it is drawn. In modes 0 and 1 the sides are swapped.
     */
    private boolean leftMysterious = false;
    private boolean rightMysterious = false;

    public PrivateRoomAgreeDialog(Context context, int mode, List<UserDetailBean> users, int price) {
        super(context, R.style.dialog);
        setContentView(R.layout.dialog_apply_private_room_agree);

        initViews();
        initData(mode, users, price);
        bindClick();

    }

    private void initViews() {
        agreeHintText = findViewById(R.id.tv_private_room_agree_agree_hint);

        leftAvatar = findViewById(R.id.iv_private_room_agree_left_user_avatar);
        leftMysteriousIcon = findViewById(R.id.iv_private_room_agree_left_mysterious_icon);
        leftAgreeTag = findViewById(R.id.tv_private_room_agree_left_user_agree_tag);
        leftNameText = findViewById(R.id.tv_private_room_agree_left_user_name);

        rightAvatar = findViewById(R.id.iv_private_room_agree_right_user_avatar);
        rightMysteriousIcon = findViewById(R.id.iv_private_room_agree_right_mysterious_icon);
        rightAgreeTag = findViewById(R.id.tv_private_room_agree_right_user_agree_tag);
        rightNameText = findViewById(R.id.tv_private_room_agree_right_user_name);

        refuseOrAgreeLayout = findViewById(R.id.ll_private_room_agree_refuse_or_agree);
        refuseText = findViewById(R.id.tv_private_room_agree_refuse);
        agreeLayout = findViewById(R.id.ll_private_room_agree_agree);
        agreeText = findViewById(R.id.tv_private_room_agree_agree);
        priceText = findViewById(R.id.tv_private_room_agree_price);

        waitOthersText = findViewById(R.id.tv_private_room_agree_wait_others_agree);
    }

    private void initData(int mode, List<UserDetailBean> users, int price) {
        this.mode = mode;
        this.users = users;
        this.seatPrice = price;

        // Counting begins in the constructor rather than on show(), so time spent before the
        // dialog appears is lost from the 30 seconds.
        startCountdown(30L);
        // Must come before fillUserInfo and fillOtherInfo, which both read the shadow flags.
        checkShadowUsers();
        fillUserInfo();
        fillOtherInfo();
    }

    private void checkShadowUsers() {
        UserInfo user = UserSession.getInstance().getUser();
        // Assumes a session user with a non-null id and skips null entries. Anchors never count as
        // shadow users, and repeated matches only set the flag again.
        for (int i = 0; i < users.size(); i++) {
            UserDetailBean bean = users.get(i);
            if (bean != null) {
                // 当前用户是否为神秘人
                if (user.getId().equals(bean.getId()) && !bean.isAnchor() && 1 == bean.getIs_shadow()) {
                    leftMysterious = true;
                }
                // 对方是否为神秘人
                if (!user.getId().equals(bean.getId()) && !bean.isAnchor() && 1 == bean.getIs_shadow()) {
                    rightMysterious = true;
                }
            }
        }
    }

    private void fillUserInfo() {
        UserInfo user = UserSession.getInstance().getUser();

        // Modes 2 and 3 place the signed-in user on the left with the agreed tag. The other modes
        // place that user on the right without touching the right tag.
        if (2 == mode || 3 == mode) {
            leftAgreeTag.setSelected(true);
            leftAgreeTag.setText(R.string.agreed);
            leftNameText.setText(user.getName());
            Glide.with(getContext())
                    .load(user.getAvatar())
                    .placeholder(R.drawable.icon_user_default_avatar)
                    .circleCrop()
                    .into(leftAvatar);
            if (leftMysterious) {
                leftAvatar.setVisibility(View.INVISIBLE);
                leftMysteriousIcon.setVisibility(View.VISIBLE);
                leftNameText.setText(R.string.mysterious_person);
            }
        } else {
            rightNameText.setText(user.getName());
            Glide.with(getContext())
                    .load(user.getAvatar())
                    .placeholder(R.drawable.icon_user_default_avatar)
                    .circleCrop()
                    .into(rightAvatar);
            // This uses the signed-in user's flag on the right slot, because in modes 0 and 1 the
            // right slot holds the signed-in user.
            if (leftMysterious) {
                rightAvatar.setVisibility(View.INVISIBLE);
                rightMysteriousIcon.setVisibility(View.VISIBLE);
                rightNameText.setText(R.string.mysterious_person);
            }

        }
    }

    private void fillOtherInfo() {
        String uid = null;
        String align = null;

        // Stops at the first non-null entry that matches the mode, an anchor for modes 1 and 3 or
        // a non-anchor for modes 0 and 2. If nothing matches, the name and the avatar source
        // remain null.
        for (int i = 0; i < users.size(); i++) {
            UserDetailBean bean = users.get(i);
            if (bean != null) {

                if (bean.isAnchor() && (1 == this.mode || 3 == this.mode)) {
                    uid = bean.getAvatar();
                    align = bean.getName();
                    break;
                }
                if (!bean.isAnchor() && (0 == this.mode || 2 == this.mode)) {
                    uid = bean.getAvatar();
                    align = bean.getName();
                    break;
                }
            }
        }
        if (2 == mode || 3 == mode) {
            waitOthersText.setVisibility(View.VISIBLE);
            refuseOrAgreeLayout.setVisibility(View.GONE);
            // In the waiting modes the other party fills the right slot, and the buttons give way
            // to the waiting text.
            rightNameText.setText(align);
            Glide.with(getContext())
                    .load(uid)
                    .placeholder(R.drawable.icon_user_default_avatar)
                    .circleCrop()
                    .into(rightAvatar);
            if (rightMysterious) {
                rightAvatar.setVisibility(View.INVISIBLE);
                rightMysteriousIcon.setVisibility(View.VISIBLE);
                rightNameText.setText(R.string.mysterious_person);
            }
        } else {
            // Mode 1 hides the price, so only mode 0 shows the price that updateAgreeText writes.
            if (0 != mode) priceText.setVisibility(View.GONE);

            waitOthersText.setVisibility(View.GONE);
            refuseOrAgreeLayout.setVisibility(View.VISIBLE);
            agreeHintText.setText(getContext().getString(R.string.are_you_agree_to_private_room));
            leftAgreeTag.setSelected(true);
            leftAgreeTag.setText(R.string.agreed);
            // In the deciding modes the other party appears on the left as already agreed, so the
            // other user's shadow flag controls the left slot.
            leftNameText.setText(align);
            Glide.with(getContext())
                    .load(uid)
                    .placeholder(R.drawable.icon_user_default_avatar)
                    .circleCrop()
                    .into(leftAvatar);
            if (rightMysterious) {
                leftAvatar.setVisibility(View.INVISIBLE);
                leftMysteriousIcon.setVisibility(View.VISIBLE);
                leftNameText.setText(R.string.mysterious_person);
            }

        }
    }

    private void bindClick() {
        refuseText.setOnClickListener(this);
        agreeLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_private_room_agree_refuse:
                // Calling dismiss before the listener disposes the countdown, so onCountdownEnd
                // cannot follow a refuse or an agree.
                dismiss();
                if (listener != null) listener.onRefuse();
                break;
            case R.id.ll_private_room_agree_agree:
                dismiss();
                if (listener != null) listener.onAgree();
                break;
            default:
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    private void startCountdown(long seconds) {
        // Emits 0 up to seconds, with the first value immediate and the rest one second apart, and
        // shows seconds minus each value. With 30 that is 31 updates from 30 to 0, then completion
        // about 30 seconds after construction. observeOn moves each update onto the main thread.
        countdownDisposable = io.reactivex.Flowable.intervalRange(0L, seconds + 1L, 0L, 1L, TimeUnit.SECONDS)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnNext(new io.reactivex.functions.Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        if (3 == mode || 2 == mode) {
                            updateWaitText(seconds - aLong);
                        } else {
                            updateAgreeText(seconds - aLong);
                        }

                    }
                })
                .doOnComplete(new io.reactivex.functions.Action() {
                    @Override
                    public void run() throws Exception {
                        // Every mode closes on timeout, but only modes 0 and 1 notify the
                        // listener.
                        dismiss();
                        // 倒计时结束，通知监听者
                        if (0 == mode || 1 == mode) {
                            if (listener != null) listener.onCountdownEnd();
                        }
                    }
                })
                .subscribe();
    }

    private void updateWaitText(long time) {
        // The remaining time is formatted into the string resource as a long argument.
        String align = getContext().getString(R.string.wait_for_others_agreement_remaining_time, time);
        waitOthersText.setText(align);
    }

    private void updateAgreeText(long time) {
        agreeText.setText(getContext().getString(R.string.agree_remaining_time, time));
        if (0 == mode) {
            priceText.setText(getContext().getString(R.string.apply_seat_price, seatPrice));
        }
    }

    @Override
    public void dismiss() {
        // The timer is disposed on every close path, whether by click, timeout or external call,
        // so no tick or completion runs after the dialog is gone.
        super.dismiss();
        if (countdownDisposable != null) {
            countdownDisposable.dispose();
        }
    }

    public void setListener(AgreeListener listener) {
        this.listener = listener;
    }

    /**
     * onCountdownEnd is called only in modes 0 and 1 once the countdown completes. onRefuse and
     * onAgree follow the two buttons, after the dialog has already been dismissed.
     */
    public interface AgreeListener {
        void onCountdownEnd();
        void onRefuse();
        void onAgree();
    }

}
