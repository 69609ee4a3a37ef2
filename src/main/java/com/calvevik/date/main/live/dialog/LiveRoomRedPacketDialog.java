/*
 * Builds a live-room red packet dialog where the user enters a flower total and a packet count,
 * checks both against limits, and hands them to a listener. initView wires the close, help and
 * immediate/delayed switch views. initData then loads limits from the global app config, falling
 * back to fixed defaults, reads the user's coin balance, and seeds both inputs, which triggers the
 * text watchers. Flower and count validation share flowerCount and the two valid flags, and send
 * proceeds only when both pass. Sending sets a guard flag and shows a loading dialog, and the
 * owner clears both through setSending.
 */
package com.calvevik.date.main.live.dialog;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;

import com.calvevik.base.click.AppUtils;
import com.calvevik.base.click.SafeClickListener;
import com.calvevik.date.R;
import com.calvevik.date.business.AppConfig;
import com.calvevik.date.business.GlobalConfigManager;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.eventbus.MsgEvent;
import com.calvevik.date.main.dynamic.b.SimpleTextWatcher;
import com.calvevik.date.main.http.comm.model.GlobalConfig;
import com.calvevik.date.main.http.user.model.UserInfo;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.view.dialog.LoadingDialogFragment;
import com.calvevik.date.view.dialog.base.BaseDialogFragment;

import org.greenrobot.eventbus.EventBus;

public class LiveRoomRedPacketDialog extends BaseDialogFragment {

    private EditText flowerEdt;
    private TextView flowerHintTv;
    private EditText numEdt;
    private TextView numHintTv;
    private TextView notifyDesTv;
    private TextView sendTv;
    /**
     * Distance the switch label slides to show the delayed state. It is computed once after the
     * first layout pass and stays 0 until then.
     */
    private int switchMaxOffset;
    /**
     * Starts in immediate mode, which matches the label at translation 0.
     */
    private boolean immediateSend = true;
    private boolean questionShown;
    private TextView questionContentTv;
    private OnSendListener sendListener;
    private int redPacketNumMin, redPacketNumMax;
    private int flowerMin, flowerMax;
    /**
     * Amount shown in the notify and help text. It defaults to 5000 but is replaced by rp_coin
     * whenever the config has an rp section.
     */
    private int coinAmount;
    private int redPacketNum;
    private int flowerCount;
    private int userCoin;
    /**
     * Results of the latest validation pass; both must be true before a send starts.
     */
    private boolean numValid;
    private boolean flowerValid;
    private LoadingDialogFragment loadingDialog;
    /**
     * Blocks repeated sends. It is set when a send starts and is cleared only through setSending.
     */
    private boolean sending;

    public static LiveRoomRedPacketDialog newInstance() {
        Bundle args = new Bundle();
        LiveRoomRedPacketDialog fragment = new LiveRoomRedPacketDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initView(View rootView) {
        final ImageView closeIv = findView(rootView, R.id.dialog_red_packet_close_iv);
        closeIv.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                // Hides the keyboard from whichever field has focus; the count field is the
                // fallback when neither is focused.
                if (flowerEdt.isFocused()) {
                    AppUtils.hideKeyboard(requireContext(), flowerEdt);
                } else {
                    AppUtils.hideKeyboard(requireContext(), numEdt);
                }
                dismiss();
            }
        });
        final ImageView questionIv = findView(rootView, R.id.dialog_red_packet_question_iv);
        final TextView titleTv = findView(rootView, R.id.live_room_red_packet_title_tv);
        final TextView subTv = findView(rootView, R.id.live_room_red_packet_sub_tv);
        flowerEdt = findView(rootView, R.id.live_room_red_packet_flower_num_edt);
        flowerHintTv = findView(rootView, R.id.live_room_red_packet_flower_hint_tv);
        numEdt = findView(rootView, R.id.live_room_red_packet_num_edt);
        numHintTv = findView(rootView, R.id.live_room_red_packet_num_hint_tv);
        notifyDesTv = findView(rootView, R.id.red_packet_notify_des_tv);
        sendTv = findView(rootView, R.id.red_packet_send_tv);
        final Group contentGroup = findView(rootView, R.id.red_packet_content_group);
        final Group questionGroup = findView(rootView, R.id.red_packet_question_group);
        questionContentTv = findView(rootView, R.id.red_packet_question_content_tv);
        View questionBackIv = findView(rootView, R.id.red_packet_question_back_iv);
        questionIv.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
        questionIv.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                // Each click flips between the form and the help text. INVISIBLE keeps the form's
                // space reserved in the layout, while the help group uses GONE when hidden.
                questionShown = !questionShown;
                if (questionShown) {
                    titleTv.setText(getString(R.string.live_room_red_packet_des_title));
                    contentGroup.setVisibility(View.INVISIBLE);
                    questionGroup.setVisibility(View.VISIBLE);
                } else {
                    titleTv.setText(getString(R.string.live_room_red_packet));
                    contentGroup.setVisibility(View.VISIBLE);
                    questionGroup.setVisibility(View.GONE);
                }
            }
        });
        questionBackIv.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                // Acts only while help is shown, and restores the same state as the help toggle's
                // second branch.
                if (questionShown) {
                    questionShown = false;
                    titleTv.setText(getString(R.string.live_room_red_packet));
                    contentGroup.setVisibility(View.VISIBLE);
                    questionGroup.setVisibility(View.GONE);
                }
            }
        });

        final View slideView = findView(rootView, R.id.live_room_red_packet_slide_view);
        final TextView switchTv = findView(rootView, R.id.live_room_red_packet_switch_tv);
        slideView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removes itself so the offset is computed once; measured widths are 0 before
                // layout.
                slideView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int viewWidth = slideView.getMeasuredWidth();
                int tvWidth = switchTv.getMeasuredWidth();
                // Example: a 300 px track, a 150 px label and 20 px left padding give 150 - 10 =
                // 140. The padding is halved with integer division.
                switchMaxOffset = Math.abs(viewWidth - tvWidth) - switchTv.getPaddingLeft() / 2;
            }
        });
        FrameLayout switchLo = findView(rootView, R.id.live_room_red_packet_switch_fl);
        switchLo.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                immediateSend = !immediateSend;
                if (immediateSend) {
                    // The 200 ms linear slide returns the label to its start position.
                    switchTv.animate().translationX(0).setInterpolator(new LinearInterpolator()).setDuration(200).start();
                    switchTv.setText(getString(R.string.live_room_red_packet_imm_send));
                } else {
                    switchTv.animate().translationX(switchMaxOffset).setInterpolator(new LinearInterpolator()).setDuration(200).start();
                    switchTv.setText(getString(R.string.live_room_red_packet_delay_send));
                }
            }
        });
    }

    @Override
    protected void initData() {
        // Back press and outside touches do not dismiss, so the close icon is the only way out.
        setCancelable(false);
        // Defaults used when there is no config or no rp section.
        flowerMin = 100;
        flowerMax = 100000;
        redPacketNumMin = 5;
        redPacketNumMax = 100;
        coinAmount = 5_000;
        AppConfig appConfig = GlobalConfigManager.getInstance().getAppConfig();
        if (appConfig != null) {
            GlobalConfig.Rp r = appConfig.getRp();
            if (r != null) {
                coinAmount = r.rp_coin;
                // Limits are replaced only when maxFlower is positive. Otherwise all four stay at
                // their defaults, even though coinAmount already came from the config.
                if (r.maxFlower > 0) {
                    flowerMin = r.minFlower;
                    flowerMax = r.maxFlower;
                    redPacketNumMin = r.minRedPacketNum;
                    redPacketNumMax = r.maxRedPacketNum;
                }
                // When appConfig exists but has no rp, the localized fallback text is used.
                questionContentTv.setText(r.text);
            } else {
                questionContentTv.setText(getString(R.string.live_room_red_packet_question_des, coinAmount));
            }
        } else {
            questionContentTv.setText(getString(R.string.live_room_red_packet_question_des, coinAmount));
        }
        UserInfo user = UserSession.getInstance().getUser();
        // With no session user the balance is 0, so the later balance check rejects any flower
        // count.
        userCoin = 0;
        if (user != null) {
            userCoin = user.getCoin();
        }
        sendTv.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                if (sending) {
                    return;
                }
                // When either input is invalid the click does nothing and shows no message.
                if (flowerValid && numValid) {
                    sending = true;
                    showLoading();

                    if (flowerEdt.isFocused()) {
                        AppUtils.hideKeyboard(requireContext(), flowerEdt);
                    } else {
                        AppUtils.hideKeyboard(requireContext(), numEdt);
                    }

                    // The balance check and the listener call run 100 ms later on numEdt's
                    // handler. The check compares flowers with the balance read in initData. For
                    // example, 200 flowers against 150 coins shows a toast, posts event type 16
                    // and dismisses the dialog.
                    numEdt.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (flowerCount > userCoin) {
                                ToastUtils.show(getString(R.string.no_balance));
                                MsgEvent msgEvent = new MsgEvent();
                                msgEvent.setType(16);
                                EventBus.getDefault().post(msgEvent);
                                dismiss();
                                return;
                            }
                            // After notifying, the dialog stays open and the loading dialog stays
                            // up until the owner calls setSending.
                            if (sendListener != null) {
                                // 1: send immediately, 2: delayed send
                                sendListener.onSend(flowerCount, redPacketNum, immediateSend ? 1 : 2);
                            }
                        }
                    }, 100);
                }
            }
        });
        // Shows the balance in the flower hint until a flower value fails a limit.
        flowerHintTv.setText(getString(R.string.live_room_red_packet_curr_flower, userCoin));
        notifyDesTv.setText(getString(R.string.live_room_red_packet_notify_des, coinAmount));
        flowerEdt.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                updateFlowerInput(s.toString());
            }
        });
        numEdt.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                updateNumInput(s.toString());
            }
        });
        // Setting text fires the watchers. The flower field goes first, so flowerCount is 200 when
        // the count of 10 is validated on the next line.
        flowerEdt.setText(String.valueOf(200));
        numEdt.setText(String.valueOf(10));
    }

    private void showLoading() {
        // Dismisses any previous loading dialog, so at most one is tracked.
        dismissLoading();
        loadingDialog = LoadingDialogFragment.newInstance();
        loadingDialog.show(getChildFragmentManager(), "LoadingDialogFragment");
    }

    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Called by the owner once a send finishes; passing false lets the next click send again.
     */
    public void setSending(boolean sending) {
        dismissLoading();
        this.sending = sending;
    }

    private void updateNumInput(String text) {
        numValid = false;
        // Empty text counts as 0, which fails the minimum check whenever the minimum is positive.
        this.redPacketNum = TextUtils.isEmpty(text) ? 0 : Integer.parseInt(text);
        if (this.redPacketNum < redPacketNumMin) {
            numHintTv.setText(getString(R.string.live_room_red_packet_min_num, redPacketNumMin));
        } else if (this.redPacketNum > redPacketNumMax) {
            numHintTv.setText(getString(R.string.live_room_red_packet_max_num, redPacketNumMax));
        } else {
            numValid = true;
            numHintTv.setText("");
        }
        // Applies only after the range check passes, so the range hint takes priority over the
        // per-packet limit hint.
        if (numValid) {
            // Each packet needs at least one flower. For example, 150 packets with 100 flowers is
            // rejected. This is re-checked when either the num text or the flower text
            // changes.
            if (this.redPacketNum > 0 && flowerCount > 0 && this.redPacketNum > flowerCount) {
                numValid = false;
                numHintTv.setText(getString(R.string.live_room_red_packet_max_limit, flowerCount));
            }
        }
        updateSendButton();
    }

    private void updateFlowerInput(String text) {
        flowerValid = false;
        // Empty text counts as 0 and shows the minimum hint.
        int count = TextUtils.isEmpty(text) ? 0 : Integer.parseInt(text);
        if (count < flowerMin) {
            flowerHintTv.setText(getString(R.string.live_room_red_packet_flower_min_num, flowerMin));
        } else if (count > flowerMax) {
            flowerHintTv.setText(getString(R.string.live_room_red_packet_flower_max_num, flowerMax));
        } else {
            flowerValid = true;
            flowerHintTv.setText(getString(R.string.live_room_red_packet_curr_flower, userCoin));
        }
        // Stored even when out of range. For example, 50 flowers (below a minimum of 100) with a
        // count of 60 marks the count invalid with the per-packet limit hint.
        flowerCount = count;
        // Revalidates the count against the new total. For example, a valid count of 150 becomes
        // invalid when the flowers drop from 200 to 100.
        updateNumInput(numEdt.getText().toString());
        updateSendButton();
    }

    /**
     * The selected state only changes the button's look; the click handler checks the valid flags
     * itself.
     */
    private void updateSendButton() {
        if (flowerValid && numValid) {
            sendTv.setSelected(true);
        } else {
            sendTv.setSelected(false);
        }
    }

    /**
     * Registers the receiver of send requests; the single stored listener is replaced on each
     * call.
     */
    public void setCancelListener(OnSendListener listener) {
        this.sendListener = listener;
    }

    @Override
    public void onStart() {
        super.onStart();
        setDialogSize(1, 0);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the listener, so a delayed send that fires after the view is gone skips the
        // callback.
        sendListener = null;
    }

    @Override
    protected boolean useNormalStyle() {
        return true;
    }



    @Override
    protected int getLayoutId() {
        return R.layout.dialog_live_room_red_packet_layout;
    }

    public interface OnSendListener {
        /**
         * flower and num are the values parsed from the inputs when send was clicked.
         */
        void onSend(int flower, int num, int type);
    }
}
