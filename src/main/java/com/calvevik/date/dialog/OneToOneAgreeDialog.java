/*
 * Shows a 30-second one-to-one agreement prompt with two user slots and, depending on mode, either
 * refuse/agree buttons or a waiting message. Modes 2 and 3 put the signed-in user on the left as
 * already agreed and wait for the other party. Modes 0 and 1 put the other party on the left as
 * agreed and ask the signed-in user, shown on the right, to decide. The constructor starts the
 * countdown, works out which users are shadow users, then fills both slots. The countdown, the
 * clicks and dismiss share one disposable, so closing the dialog stops the timer and only one
 * outcome reaches the listener.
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

public class OneToOneAgreeDialog extends Dialog implements View.OnClickListener {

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
     * Created in the constructor and disposed through dismiss, which stops both the ticks and the
     * completion action.
     */
    private Disposable countdownDisposable;

    /**
     * Modes 0 and 1 ask for a decision and modes 2 and 3 wait. Modes 1 and 3 take the other party
     * from an anchor entry, while modes 0 and 2 take it from a non-anchor entry.
     */
    private int mode;
    private List<UserDetailBean> users;
    private int seatPrice;

    private AgreeListener listener;

    /**
     * leftMysterious records that the signed-in user is a shadow user, and rightMysterious that
     * some other user is, whichever side each of them is drawn on.
     */
    private boolean leftMysterious = false;
    private boolean rightMysterious = false;

    public OneToOneAgreeDialog(Context context, int mode, List<UserDetailBean> users, int seatPrice) {
        super(context, R.style.dialog);
        setContentView(R.layout.dialog_apply_one_to_one_agree);
        // Only displayed, and only in mode 0.
        this.seatPrice = seatPrice;

        initViews();
        initData(mode, users);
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

    private void initData(int mode, List<UserDetailBean> users) {
        this.mode = mode;
        this.users = users;

        // The timer starts at construction, not when the dialog is shown, so any delay before
        // show() shortens the visible countdown.
        startCountdown(30L);
        // Must run before both fill methods, because they read the two shadow flags.
        checkShadowUsers();
        fillUserInfo();
        fillOtherInfo();
    }

    private void checkShadowUsers() {
        UserInfo user = UserSession.getInstance().getUser();
        // Requires a signed-in user with a non-null id; null entries are skipped. Only non-anchor
        // entries with is_shadow equal to 1 count, and several matches just set the same flag
        // again.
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

        // In modes 2 and 3 the signed-in user sits on the left, already tagged as agreed.
        // Otherwise the user sits on the right, and the right tag is left as the layout has it.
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
            // The signed-in user's flag applies here even though the slot is on the right, because
            // this slot shows that same user.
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

        // Takes the first non-null entry that fits the mode: an anchor in modes 1 and 3, a
        // non-anchor in modes 0 and 2. If no entry fits, the name and the avatar source stay null.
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
            // The other party goes on the right, facing the signed-in user, and the waiting text
            // replaces the buttons.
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
            // The price line is kept only in mode 0, which matches updateAgreeText filling it only
            // in mode 0.
            if (0 != mode) priceText.setVisibility(View.GONE);

            waitOthersText.setVisibility(View.GONE);
            refuseOrAgreeLayout.setVisibility(View.VISIBLE);
            agreeHintText.setText(getContext().getString(R.string.are_you_agree_to_one_to_one));
            leftAgreeTag.setSelected(true);
            leftAgreeTag.setText(R.string.agreed);
            // Here the other party takes the left slot, tagged as agreed, so the other user's
            // shadow flag decides what the left side shows.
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
                // Dismissing first disposes the countdown, so after a refuse or an agree the
                // listener never also receives onCountdownEnd.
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
        // intervalRange(0, seconds + 1) emits 0 through seconds, one value per second, with the
        // first emitted at once. For 30 that is 31 ticks showing 30 down to 0, and completion
        // follows the last tick about 30 seconds in. Ticks are delivered on the main thread, where
        // the views are updated.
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
                        // A timeout closes the dialog in every mode, but only the deciding modes 0
                        // and 1 tell the listener.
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
        // The remaining seconds are passed to the string resource as a long format argument.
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
        // Every dismissal, whether by button, timeout or outside code, disposes the countdown, so
        // no later tick updates the views or reaches the listener.
        super.dismiss();
        if (countdownDisposable != null) {
            countdownDisposable.dispose();
        }
    }

    public void setListener(AgreeListener listener) {
        this.listener = listener;
    }

    /**
     * onCountdownEnd fires only in modes 0 and 1, after the full countdown. onRefuse and onAgree
     * come from the two buttons and fire after the dialog has closed.
     */
    public interface AgreeListener {
        void onCountdownEnd();
        void onRefuse();
        void onAgree();
    }

}
