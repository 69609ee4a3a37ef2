/*
 * Shows a task red packet that the user opens by tapping. The tap starts an endless Y-axis spin of
 * the open button, and 500 ms later a reward request is sent for the task id. When the response
 * arrives, the spin is cancelled. On success the packet switches to its opened look with the coin
 * value, and for the CHAT_ONE task the amount is also posted on EventBus. On failure the error
 * message is toasted and the button is reset for another tap. rotateAnimator is shared state: it
 * blocks repeat taps while spinning and is cancelled on destroy.
 */
package com.calvevik.date.view.dialog;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.calvevik.base.click.SafeClickListener;
import com.calvevik.common.log.Logger;
import com.calvevik.date.R;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.eventbus.MsgEvent;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.login.bean.CommonBean;
import com.calvevik.date.model.LiveDataRespData;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.view.dialog.base.BaseDialogFragment;

import org.greenrobot.eventbus.EventBus;

public class TaskRedPacketDialog extends BaseDialogFragment {

    private String rewardType;
    private String taskName;
    private int taskId;
    private TextView likeText;
    private ImageView bgImage;
    private ImageView closeImage;
    private TextView limitText;
    private TextView valueText;
    private TextView valueUnitText;
    private ImageView openPacketImage;
    private TextView bottomText;
    private ObjectAnimator rotateAnimator;

    /**
     * The keys "type", "task" and "tid" are read back in handleArguments. rewardType only feeds
     * the headline text, and taskName only decides whether the coin event is posted.
     */
    public static TaskRedPacketDialog newInstance(String rewardType, int taskId, String taskName) {
        Bundle args = new Bundle();
        args.putString("type", rewardType);
        args.putString("task", taskName);
        args.putInt("tid", taskId);
        TaskRedPacketDialog fragment = new TaskRedPacketDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void handleArguments(Bundle bundle) {
        super.handleArguments(bundle);
        rewardType = bundle.getString("type");
        taskName = bundle.getString("task");
        taskId = bundle.getInt("tid");
    }

    @Override
    protected void initView(View root) {
        likeText = findView(root, R.id.like_tv);
        bgImage = findView(root, R.id.red_packet_bg_iv);
        closeImage = findView(root, R.id.red_packet_close_iv);
        limitText = findView(root, R.id.red_packet_limit_tv);
        valueText = findView(root, R.id.red_packet_value_tv);
        valueUnitText = findView(root, R.id.red_packet_value_unit_tv);
        openPacketImage = findView(root, R.id.open_red_packet_iv);
        bottomText = findView(root, R.id.red_packet_bottom_tv);

        // Starts closed: value, unit and bottom text are hidden but keep their space, while the
        // limit text and open button keep their layout visibility.
        setOpened(false);
    }

    /**
     * Switches between the closed and opened looks; bgImage's selected state follows the flag.
     * setOpened(false) never restores the open button or its parent once setOpened(true) has
     * removed them.
     */
    private void setOpened(boolean isOpened) {
        bgImage.setSelected(isOpened);
        if (isOpened) {
            limitText.setVisibility(View.INVISIBLE);
            bottomText.setVisibility(View.VISIBLE);
            valueUnitText.setVisibility(View.VISIBLE);
            valueText.setVisibility(View.VISIBLE);
            openPacketImage.setVisibility(View.GONE);
            ((View) openPacketImage.getParent()).setVisibility(View.GONE); // and the word over it
        } else {
            bottomText.setVisibility(View.INVISIBLE);
            valueUnitText.setVisibility(View.INVISIBLE);
            valueText.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void initData() {
        likeText.setText(getString(R.string.like_award, rewardType));
        openPacketImage.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                // Taps are ignored while a spin runs, so each attempt sends one request. After a
                // failure the spin has been cancelled and a new tap is accepted.
                if (rotateAnimator != null && rotateAnimator.isRunning()) {
                    return;
                }
                Logger.log("rotationY===>" + openPacketImage.getRotationY());
                // Spins from 359.9 to 0 degrees every 600 ms at constant speed, restarting until
                // cancelled.
                rotateAnimator = ObjectAnimator.ofFloat(openPacketImage,
                        "rotationY",
                        359.9f,
                        0f);
                rotateAnimator.setDuration(600);
                rotateAnimator.setRepeatMode(ObjectAnimator.RESTART);
                rotateAnimator.setRepeatCount(ObjectAnimator.INFINITE);
                rotateAnimator.setAutoCancel(true);
                rotateAnimator.setInterpolator(new LinearInterpolator());
                rotateAnimator.start();
                // The request waits 500 ms so the spin shows first. It is skipped if the fragment
                // has been detached or is being removed by then.
                openPacketImage.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isDetached() && !isRemoving()) {
                            requestReward();
                        }
                    }
                }, 500);
            }
        });
        closeImage.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                dismiss();
            }
        });
    }

    private void requestReward() {
        // Sends the task id and the session access token. A null LiveData ends here with no
        // observer attached.
        LiveData<LiveDataRespData<CommonBean>> liveData = HttpClient.createRequest(ApiUrls.apiUrl("/user/task/everydayRed"))
                .addParam("tid", String.valueOf(taskId))
                .addParam("access_token", UserSession.getInstance().getAccessToken())
                .requestLiveData(CommonBean.class, true);
        if (null == liveData) {
            return;
        }
        // Observed with the fragment as lifecycle owner, so results are delivered only while it is
        // at least started and never after it is destroyed.
        liveData.observe(this, new Observer<LiveDataRespData<CommonBean>>() {
            @Override
            public void onChanged(LiveDataRespData<CommonBean> data) {
                handleResult(data);
            }

            public void handleResult(LiveDataRespData<CommonBean> data) {
                if (rotateAnimator != null && rotateAnimator.isRunning()) {
                    rotateAnimator.cancel();
                }
                // On success the coin comes straight from mData; e.g. coin 50 sets valueText to
                // "50".
                if (data.success) {
                    setOpened(true);
                    valueText.setText(String.valueOf(data.mData.coin));
                    if ("CHAT_ONE".equals(taskName)) {
                        MsgEvent event = new MsgEvent(124);
                        event.coin = data.mData.coin;
                        EventBus.getDefault().post(event);
                    }
                } else {
                    // On failure mException supplies the toast text, and the rotation is set back
                    // to 0 so the button rests face-on before the next tap.
                    ToastUtils.show((Object)data.mException.getMessage());
                    openPacketImage.setRotationY(0);
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        setDialogSize(1, 1);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The spin repeats forever, so it is cancelled here to stop it running after the dialog is
        // gone.
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
            rotateAnimator = null;
        }
    }

    @Override
    protected boolean isBottomWindowEnabled() {
        return true;
    }

    @Override
    protected boolean useNormalStyle() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_task_red_packet_layout;
    }
}
