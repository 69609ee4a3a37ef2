/*
 * Bottom prompt that shows a streamer's name and avatar with a send-flower button, whose taps go
 * to an optional OnSendFlowerListener.
 */
package com.calvevik.date.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calvevik.date.R;
import com.calvevik.date.view.CircleImageView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

/**
 * 送花提示 （类似送礼物提示）
 */
public class SendFlowerDialog extends Dialog {

    private OnSendFlowerListener listener;

    private TextView anchorName;
    private CircleImageView anchorAvatar;
    private Button sendFlowerButton;

    public SendFlowerDialog(Context context, String userName, String userAvater) {
        super(context, R.style.BottomPopupDialog);

        // initWindow must set the content before bindViews looks up the views that bindAnchor
        // fills.
        initWindow();
        bindViews();
        bindAnchor(userName, userAvater);
        setListeners();
    }

    private void initWindow() {
        Window window = getWindow();
        if (window != null) {
            window.setContentView(R.layout.dialog_send_gift_tips_layout);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.gravity = Gravity.BOTTOM;
            window.setAttributes(lp);
            // A dim amount of 0 leaves the screen behind the sheet undarkened.
            window.setDimAmount(0f);
        }
    }

    private void bindViews() {
        anchorName = findViewById(R.id.tv_anchor_name);
        anchorAvatar = findViewById(R.id.iv_anchor_avatar);
        sendFlowerButton = findViewById(R.id.btn_send_flower);
    }

    private void bindAnchor(String userNickName, String avatarUrl) {
        anchorName.setText(userNickName);
        // The name is set at once, while Glide loads the avatar into the circular image view
        // asynchronously.
        Glide.with(getContext()).load(avatarUrl).into(anchorAvatar);
    }

    private void setListeners() {
        sendFlowerButton.setOnClickListener(this::onSendFlowerClick);
    }

    private void onSendFlowerClick(View view) {
        // Without a listener, the tap is only tracked. Either way the dialog stays open and
        // dismissal is left to the caller.
        if (listener != null) {
            listener.onSendFlower();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * Can be set after construction, since the listener is read on each tap.
     */
    public void setOnSendFlowerListener(OnSendFlowerListener listener) {
        this.listener = listener;
    }

    public interface OnSendFlowerListener {
        void onSendFlower();
    }
}
