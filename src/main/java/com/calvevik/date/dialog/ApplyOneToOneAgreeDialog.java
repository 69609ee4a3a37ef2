/*
 * Asks two users to agree to a one-to-one session, showing both avatars and names, refuse and
 * agree controls or a waiting note, and a 30-second countdown. The mode decides the layout. In
 * modes 2 and 3 the current user from UserSession sits on the left, marked agreed, and waits for
 * the other person. In modes 0 and 1 the other person sits on the left, marked agreed, and the
 * current user answers on the right. Countdown ticks on the main thread rewrite the remaining-time
 * text. When it completes the dialog dismisses itself, and in modes 0 and 1 the listener hears
 * onCountdownEnd. dismiss disposes the countdown.
 */
package com.calvevik.date.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calvevik.date.R;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.main.http.user.model.UserInfo;
import com.calvevik.date.view.CircleImageView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

public class ApplyOneToOneAgreeDialog extends Dialog implements View.OnClickListener {

    private TextView agreeHintText;
    private CircleImageView leftAvatar;
    private ImageView leftMysteriousIcon;
    private TextView leftAgreeTag;
    private TextView leftName;
    private CircleImageView rightAvatar;
    private ImageView rightMysteriousIcon;
    private TextView rightAgreeTag;
    private TextView rightName;
    private LinearLayout refuseOrAgreeLayout;
    private TextView refuseText;
    private LinearLayout agreeLayout;
    private TextView agreeText;
    private TextView priceText;
    private TextView waitOthersText;
    /**
     * This handle is kept so that dismiss can stop the ticks and the completion callback.
     */
    private Disposable countdownDisposable;

    /**
     * Read by the binding methods and on every countdown tick, so it must not change once setMode
     * has run.
     */
    private int mode;
    private String avatarUrl;
    private String userName;
    /**
     * Only the exact string "1" masks the other person. Both comparisons used on it accept null,
     * so a null flag simply shows the real avatar.
     */
    private String shadowFlag;
    private int seatPrice;
    private AgreeListener listener;

    /**
     * The order matters. The content view must be set before findViews(), and the fields before
     * setMode(), which binds them and starts the countdown. seatPrice is shown in mode 0 only.
     * The countdown runs from construction, not from show(), so a listener set later still gets
     * onCountdownEnd.
     */
    public ApplyOneToOneAgreeDialog(Context context, int mode, String avatarUrl, String userName, String shadowFlag, int seatPrice) {
        super(context, R.style.dialog);
        setContentView(R.layout.dialog_apply_one_to_one_agree);

        this.avatarUrl = avatarUrl;
        this.userName = userName;
        this.shadowFlag = shadowFlag;
        this.seatPrice = seatPrice;

        findViews();
        setMode(mode);
        bindClickListeners();
    }

    private void findViews() {
        agreeHintText = findViewById(R.id.tv_private_room_agree_agree_hint);
        leftAvatar = findViewById(R.id.iv_private_room_agree_left_user_avatar);
        leftMysteriousIcon = findViewById(R.id.iv_private_room_agree_left_mysterious_icon);
        leftAgreeTag = findViewById(R.id.tv_private_room_agree_left_user_agree_tag);
        leftName = findViewById(R.id.tv_private_room_agree_left_user_name);
        rightAvatar = findViewById(R.id.iv_private_room_agree_right_user_avatar);
        rightMysteriousIcon = findViewById(R.id.iv_private_room_agree_right_mysterious_icon);
        rightAgreeTag = findViewById(R.id.tv_private_room_agree_right_user_agree_tag);
        rightName = findViewById(R.id.tv_private_room_agree_right_user_name);
        refuseOrAgreeLayout = findViewById(R.id.ll_private_room_agree_refuse_or_agree);
        refuseText = findViewById(R.id.tv_private_room_agree_refuse);
        agreeLayout = findViewById(R.id.ll_private_room_agree_agree);
        agreeText = findViewById(R.id.tv_private_room_agree_agree);
        priceText = findViewById(R.id.tv_private_room_agree_price);
        waitOthersText = findViewById(R.id.tv_private_room_agree_wait_others_agree);
    }

    /**
     * The mode is stored before anything else, because both bind methods and the countdown
     * callbacks branch on it.
     */
    private void setMode(int mode) {
        this.mode = mode;

        // 30 here gives 31 ticks, which display 30 down to 0.
        int delayInterval = 30;    // seconds
        startCountdown(delayInterval);

        bindSelfInfo();
        bindOpponentInfo();
    }

    /**
     * Places the current user on the left in modes 2 and 3 and on the right otherwise. In modes 1
     * and 3 an isShadow value of 1 masks that user. Across both bind methods each mode masks at
     * most one side: mode 0 and 2 the other person, mode 1 and 3 the current user.
     */
    private void bindSelfInfo() {
        UserInfo user = UserSession.getInstance().getUser();
        if (mode == 2 || mode == 3) {
            leftAgreeTag.setSelected(true);
            leftAgreeTag.setText(R.string.agreed);

            leftName.setText(user.getName());
            Glide.with(getContext())
                    .load(user.getAvatar())
                    .placeholder(R.drawable.icon_user_default_avatar)
                    .circleCrop()
                    .into(leftAvatar);
            // In mode 2 the current user is never masked.
            if (mode == 2) {
                return;
            }
            // INVISIBLE keeps the avatar's space in the layout, unlike GONE, while the mysterious
            // icon is shown in its place.
            if (user.isShadow == 1) {
                leftAvatar.setVisibility(View.INVISIBLE);
                leftMysteriousIcon.setVisibility(View.VISIBLE);

                leftName.setText(R.string.mysterious_person);
            }
        } else {
            rightName.setText(user.getName());
            Glide.with(getContext())
                    .load(user.getAvatar())
                    .placeholder(R.drawable.icon_user_default_avatar)
                    .circleCrop()
                    .into(rightAvatar);
            if (mode == 0) {
                // In this mode the own info is never hidden.
                return;
            }
            if (user.isShadow == 1) {
                rightAvatar.setVisibility(View.INVISIBLE);
                rightMysteriousIcon.setVisibility(View.VISIBLE);

                rightName.setText(R.string.mysterious_person);
            }
        }
    }

    /**
     * In modes 2 and 3 the other person goes on the right and the refuse and agree row is replaced
     * by the waiting text. Otherwise the other person goes on the left, already marked agreed, and
     * the answer row is shown.
     */
    private void bindOpponentInfo() {
        if (mode == 2 || mode == 3) {
            waitOthersText.setVisibility(View.VISIBLE);
            refuseOrAgreeLayout.setVisibility(View.GONE);

            rightName.setText(userName);

            Glide.with(getContext())
                    .load(avatarUrl)
                    .placeholder(R.drawable.icon_user_default_avatar)
                    .circleCrop()
                    .into(rightAvatar);
            if (mode == 3) {
                return;
            }
            if (TextUtils.equals("1", shadowFlag)) {
                rightAvatar.setVisibility(View.INVISIBLE);
                rightMysteriousIcon.setVisibility(View.VISIBLE);

                rightName.setText(R.string.mysterious_person);
            }
        } else {
            // The seat price stays visible only in mode 0, which is also the only mode where
            // showAgreeCountdown fills it.
            if (mode != 0) {
                priceText.setVisibility(View.GONE);
            }
            waitOthersText.setVisibility(View.GONE);
            refuseOrAgreeLayout.setVisibility(View.VISIBLE);

            agreeHintText.setText(getContext().getString(R.string.are_you_agree_to_one_to_one));

            leftAgreeTag.setSelected(true);
            leftAgreeTag.setText(R.string.agreed);

            leftName.setText(userName);
            Glide.with(getContext())
                    .load(avatarUrl)
                    .placeholder(R.drawable.icon_user_default_avatar)
                    .circleCrop()
                    .into(leftAvatar);
            if (mode == 1) {
                return;
            }
            if ("1".equals(shadowFlag)) {
                leftAvatar.setVisibility(View.INVISIBLE);
                leftMysteriousIcon.setVisibility(View.VISIBLE);

                leftName.setText(R.string.mysterious_person);
            }
        }
    }

    private void bindClickListeners() {
        refuseText.setOnClickListener(this);
        agreeLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // dismiss runs before the callback. It disposes the countdown, so after a refuse or agree
        // tap onCountdownEnd is never called.
        switch (v.getId()) {
            case R.id.tv_private_room_agree_refuse:
                dismiss();
                if (listener != null) {
                    listener.onRefuse();
                }
                break;
            case R.id.ll_private_room_agree_agree:
                dismiss();
                if (listener != null) {
                    listener.onAgree();
                }
                break;
            default:
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }


    private void startCountdown(long seconds) {
        // intervalRange(0, seconds + 1, 0, 1 s) emits 0 at once and then one value per second up
        // to 30. Each value is shown as seconds minus value, for example 30 - 0 = 30 first and 30
        // - 30 = 0 last, and then it completes. observeOn moves both the ticks and the completion
        // onto the main thread, where the views can be touched.
        countdownDisposable = io.reactivex.Flowable.intervalRange(0L, seconds + 1L, 0L, 1L, TimeUnit.SECONDS)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnNext((io.reactivex.functions.Consumer<Long>) countdown -> {
                    if (mode == 3 || mode == 2) {
                        showOthersCountdown(seconds - countdown);
                    } else {
                        showAgreeCountdown(seconds - countdown);
                    }
                })
                .doOnComplete(() -> {
                    // The dialog closes in every mode when time runs out, but only the answering
                    // modes 0 and 1 report it to the listener.
                    dismiss();
                    if (mode == 0 || mode == 1) {
                        if (listener != null) {
                            listener.onCountdownEnd();
                        }
                    }
                })
                .subscribe();
    }

    private void showOthersCountdown(long seconds) {
        String text = getContext().getString(R.string.wait_for_others_agreement_remaining_time, seconds);
        waitOthersText.setText(text);
    }

    private void showAgreeCountdown(long seconds) {
        String text = getContext().getString(R.string.agree_remaining_time, seconds);
        agreeText.setText(text);
        // The price text is set again on every tick with the same seatPrice, so it always matches
        // the current value.
        if (mode == 0) {
            // show the price of the seat
            priceText.setText(getContext().getString(R.string.apply_seat_price, seatPrice));
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Disposing here is what keeps ticks from writing to a closed dialog. It is also harmless
        // when dismiss is reached from the completion callback itself.
        if (countdownDisposable != null) {
            countdownDisposable.dispose();
        }
    }

    /**
     * onAgree and onRefuse arrive after the dialog has been dismissed. onCountdownEnd only fires
     * in modes 0 and 1, and only when no button was tapped first.
     */
    public interface AgreeListener {

        void onAgree();

        void onRefuse();

        void onCountdownEnd();
    }

    public void setListener(AgreeListener agreeListener) {
        this.listener = agreeListener;
    }

}
