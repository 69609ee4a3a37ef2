/*
 * Shows a PK invitation banner with the sender's avatar and name and a text chosen by pkType. It
 * fades in over 300 ms, stays for 5 seconds, then fades out. The fade-in end schedules message 100
 * on a main-thread Handler, which starts the fade-out, and the fade-out end calls hide.
 * isAnimating lets a new show cut a running animation and restart the 5-second wait.
 */
package com.calvevik.date.main.live.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calvevik.date.R;
import com.calvevik.date.view.CircleImageView;
import com.vellarex.live.agora.rtm.model.PeerMessageData;

public class PkInvitationTips {

    private Context context;

    private View rootView;

    private CircleImageView avatarView;

    private TextView nameView;

    private TextView suffixView;

    /**
     * True from animate until its listener runs or until show or hide cuts the animation.
     */
    private boolean isAnimating;

    private PeerMessageData.PeerMessage peerMessage;


    /**
     * Message 100 comes only from scheduleAutoHide and is handled on the main looper.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    hideWithAnimation();
                    break;
                default:
                    break;
            }
        }
    };

    private Animation.AnimationListener showListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        // The 5-second wait starts only once the fade-in has finished.
        @Override
        public void onAnimationEnd(Animation animation) {
            rootView.clearAnimation();
            isAnimating = false;
            scheduleAutoHide();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    };

    private Animation.AnimationListener hideListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // The view stays VISIBLE during the fade-out and is set GONE only here, through hide.
            hide();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    public PkInvitationTips(Context context, View rootView) {
        this.context = context;
        this.rootView = rootView;
        findViews();
    }

    private void findViews() {
        avatarView = findView(R.id.iv_personal_live_pk_invitation_tips_avatar);
        nameView = findView(R.id.tv_personal_live_pk_invitation_tips_name);
        suffixView = findView(R.id.tv_personal_live_pk_invitation_tips_suffix);
    }

    /**
     * Removing the listener before clearAnimation keeps the cut animation's end callback from
     * running; a cut fade-out would otherwise call hide and remove the new banner. The banner then
     * stays shown and gets a fresh 5-second wait.
     */
    public void show(PeerMessageData.PeerMessage message) {
        bindData(message);
        rootView.setVisibility(View.VISIBLE);
        if (isAnimating) {
            Animation current = rootView.getAnimation();
            if (current != null) {
                current.setAnimationListener(null);
            }
            rootView.clearAnimation();
            isAnimating = false;
            scheduleAutoHide();
        } else {
            animate(true);
        }
    }

    public boolean isShowing() {
        return rootView.getVisibility() == View.VISIBLE;
    }

    public void hide() {
        // Returns when the banner is already hidden, so a second hide has no effect.
        if (!isShowing()) {
            return;
        }
        peerMessage = null;
        handler.removeMessages(100);
        rootView.clearAnimation();
        isAnimating = false;
        rootView.setVisibility(View.GONE);
    }

    private void bindData(PeerMessageData.PeerMessage message) {
        peerMessage = message;
        nameView.setText(message.name);
        // pkType 2 selects one invitation string and any other value selects the other.
        if (2 == peerMessage.pkType) {
            suffixView.setText(context.getString(R.string.give_you_answer_pk_invitation));
        } else {
            suffixView.setText(context.getString(R.string.give_you_reward_pk_invitation));
        }
        Glide.with(context)
                .load(peerMessage.avatar)
                .placeholder(R.drawable.icon_user_default_avatar)
                .error(R.drawable.icon_user_default_avatar)
                .circleCrop()
                .into(avatarView);
    }

    private void scheduleAutoHide() {
        // Any pending hide is removed first, so only one timer is ever pending.
        handler.removeMessages(100);
        handler.sendEmptyMessageDelayed(100, 5000);
    }

    private void hideWithAnimation() {
        animate(false);
    }

    private void animate(boolean show) {
        float from = show ? 0.0f : 1.0f;
        float to = show ? 1.0f : 0.0f;
        AlphaAnimation animation = new AlphaAnimation(from, to);
        animation.setDuration(300);
        animation.setAnimationListener(show ? showListener : hideListener);
        rootView.startAnimation(animation);
        isAnimating = true;
    }

    public PeerMessageData.PeerMessage getPeerMessage() {
        return peerMessage;
    }

    private <T extends View> T findView(int id) {
        return (T) rootView.findViewById(id);
    }
}
