/*
 * Turns live-room chat messages from users whose noble level is above 3 into danmu views and feeds
 * them to a DMSurfaceView's controller. showDanmu handles the user's own messages, with the level,
 * super flag, shadow flag and nick passed in. showRemoteDanmu reads the same values from a
 * received message's remote extension map. Both inflate item_live_danmu and fill it through
 * DanmuViewHolder, then start a Glide avatar load whose callbacks hand the view to the controller,
 * so no danmu appears until that load ends. onResume resumes the controller and stopDanmu clears
 * it.
 */
package com.calvevik.date.main.live.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calvevik.date.R;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.utils.NobleIcons;
import com.calvevik.date.view.CircleImageView;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessageExtension;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.xujiaji.dmlib2.widget.DMSurfaceView;

import java.util.Map;

/**
 * Describe：直播间弹幕
 */
public class LiveRoomDanmuImpl extends BaseLifecycleImpl {

    /**
     * Used for inflation, string lookup and Glide requests; both fields are set once in the
     * constructor.
     */
    private Context context;
    private DMSurfaceView danmuView;

    public LiveRoomDanmuImpl(DMSurfaceView danmuView, Context context) {
        this.context = context;
        this.danmuView = danmuView;
    }

    /**
     * 自己发送的弹幕消息
     */
    public void showDanmu(ChatRoomMessage message, int nobleLevel, String isSuper, int isShadow, String nick) {
        // Only levels 4 and up with isSuper exactly "0" produce a danmu. TextUtils.equals returns
        // false for a null isSuper, so level 5 with isSuper null or "1" shows nothing.
        if (nobleLevel > 3 && TextUtils.equals(isSuper, "0")) {
            // Inflated with no parent, so the root's layout_ attributes from the XML are not
            // applied to this view.
            View view = LayoutInflater.from(context).inflate(R.layout.item_live_danmu, null);
            DanmuViewHolder holder = new DanmuViewHolder(view);
            // isShadow == 1 hides the sender: the name becomes the mysterious_person string, and
            // below, the avatar becomes a local drawable instead of the session user's avatar.
            holder.nameView.setText(isShadow == 1 ? context.getString(R.string.mysterious_person) : nick);
            holder.nobleView.setImageResource(NobleIcons.getNobleSmallIcon(nobleLevel));
            holder.nobleBgView.setImageResource(NobleIcons.getNobleFrameIcon(nobleLevel));
            int background;
            // Levels 4 and 5 each get their own bubble background; every level above 5 falls
            // through to ic_danmu_guowang, e.g. level 7.
            if (nobleLevel == 4) {
                background = R.drawable.ic_danmu_houjue;
            } else if (nobleLevel == 5) {
                background = R.drawable.ic_danmu_gongjue;
            } else {
                background = R.drawable.ic_danmu_guowang;
            }
            holder.messageView.setBackgroundResource(background);
            holder.messageView.setText(message.getContent());
            // The casts to Object let one variable hold either a boxed resource id or the avatar
            // value, and Glide's load accepts both.
            Object avatar = isShadow == 1 ? (Object) Integer.valueOf(R.drawable.mysterious_person_white)
                    : (Object) UserSession.getInstance().getUser().getAvatar();
            // circleCrop trims the image to a circle before it reaches the custom target.
            Glide.with(context)
                    .load(avatar)
                    .circleCrop()
                    .into(new com.bumptech.glide.request.target.CustomViewTarget<ImageView, Drawable>(holder.avatarView) {
                        // The error and placeholder callbacks set the default avatar. The error
                        // callback still hands the view to the controller.
                        @Override
                        public void onLoadFailed(Drawable errorDrawable) {
                           getView().setImageResource(R.drawable.icon_user_default_avatar);
                           danmuView.getController().add(view);
                        }

                        @Override
                        public void onResourceReady(Drawable resource, com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
                           getView().setImageDrawable(resource);
                            // The inflated view reaches the danmu controller here, after the
                            // avatar drawable has arrived, or in onLoadFailed with the default
                            // avatar.
                            danmuView.getController().add(view);
                        }

                        @Override
                        protected void onResourceCleared(Drawable placeholder) {
                            // Glide requires the target to stop using the old drawable here, so it
                            // is swapped for the default avatar.
                            getView().setImageResource(R.drawable.icon_user_default_avatar);
                        }

                    });
        }
    }

    public void showRemoteDanmu(ChatRoomMessage message) {
        // Nick and avatar come from the sender fields of the chat-room extension, not from the
        // remote map.
        ChatRoomMessageExtension messageExt = message.getChatRoomMessageExtension();

        String nick = messageExt.getSenderNick();
        Object avatar = messageExt.getSenderAvatar();
        // Messages without a remote extension, or without a userNobleId key, carry no noble level
        // and are dropped.
        if (message.getRemoteExtension() == null) {
            return;
        }
        Map<String, Object> remoteExtension = message.getRemoteExtension();
        if (!remoteExtension.containsKey("userNobleId")) {
            return;
        }
        // The stored values must already be an Integer and a String for these casts to succeed. A
        // missing is_super gives null, which then fails the "0" check below.
        int userNobleId = (int) remoteExtension.get("userNobleId");
        String isSuper = (String) remoteExtension.get("is_super");
        int isShadow = 0;
        // isShadow is optional and defaults to 0, which keeps the sender's real nick and avatar.
        if (remoteExtension.containsKey("isShadow")) {
            isShadow = (int) remoteExtension.get("isShadow");
        }
        // Beyond the level and super checks also made in showDanmu, only text messages qualify
        // here.
        if (message.getMsgType() == MsgTypeEnum.text && userNobleId > 3 && TextUtils.equals(isSuper, "0")) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_live_danmu, null);
            DanmuViewHolder holder = new DanmuViewHolder(view);
            holder.nameView.setText(isShadow == 1 ? context.getString(R.string.mysterious_person) : nick);
            holder.nobleView.setImageResource(NobleIcons.getNobleSmallIcon(userNobleId));
            holder.nobleBgView.setImageResource(NobleIcons.getNobleFrameIcon(userNobleId));
            holder.messageView.setText(message.getContent());
            int background;
            if (userNobleId == 4) {
                background = R.drawable.ic_danmu_houjue;
            } else if (userNobleId == 5) {
                background = R.drawable.ic_danmu_gongjue;
            } else {
                background = R.drawable.ic_danmu_guowang;
            }
            holder.messageView.setBackgroundResource(background);

            // Integer.valueOf boxes the resource id so that it and the sender avatar can share the
            // Object-typed load argument.
            Glide.with(context)
                    .load(isShadow == 1 ? Integer.valueOf(R.drawable.mysterious_person_white) : avatar)
                    .circleCrop()
                    .into(new com.bumptech.glide.request.target.CustomViewTarget<ImageView, Drawable>(holder.avatarView) {
                        @Override
                        public void onLoadFailed(Drawable errorDrawable) {
                            getView().setImageResource(R.drawable.icon_user_default_avatar);
                            danmuView.getController().add(view);
                        }

                        @Override
                        public void onResourceReady(Drawable resource,
                                      com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
                            getView().setImageDrawable(resource);
                            // As in showDanmu, the view is handed to the controller after the
                            // avatar load succeeds or fails.
                            danmuView.getController().add(view);
                        }

                        @Override
                        protected void onResourceCleared(Drawable placeholder) {
                            getView().setImageResource(R.drawable.icon_user_default_avatar);
                        }

                    });
        }
    }

    /**
     * Holds the five child views of one inflated item_live_danmu, looked up once. Each call to
     * showDanmu or showRemoteDanmu builds a fresh holder.
     */
    private static class DanmuViewHolder {
        TextView nameView;
        TextView messageView;
        CircleImageView avatarView;
        ImageView nobleView;
        ImageView nobleBgView;

        DanmuViewHolder(View view) {
            nameView = view.findViewById(R.id.tv_danmu_name);
            messageView = view.findViewById(R.id.tv_danmu_noble_message);
            avatarView = view.findViewById(R.id.iv_danmu_user_avatar);
            nobleView = view.findViewById(R.id.iv_noble);
            nobleBgView = view.findViewById(R.id.iv_noble_bg);
        }

    }

    @Override
    public void onResume() {
        // Both the view and its controller are null-checked, so a call made before a controller
        // exists does nothing.
        if (danmuView != null) {
            com.xujiaji.dmlib2.controller.Controller controller = danmuView.getController();
            if (controller != null)
                controller.resume();
        }
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }

    /**
     * This is the only method here that calls clean() on the controller. onPause and onStop leave the
     * danmu untouched.
     */
    public void stopDanmu() {
        if (danmuView != null) {
            com.xujiaji.dmlib2.controller.Controller controller = danmuView.getController();
            if (controller != null)
                controller.clean();
        }
    }

    @Override
    public void onDestroy() {

    }
}
