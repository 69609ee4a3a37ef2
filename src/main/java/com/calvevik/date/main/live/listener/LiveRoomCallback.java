/*
 * Declares the events a live room reports to its host: refresh, link-mic mode changes, users
 * joining, being kicked or leaving, the local mic state, the first user load starting and
 * finishing, chat-room and IM messages, and sent invitations. shouldIntercept and onNoticeShown
 * have defaults, so implementers may leave them out.
 */
package com.calvevik.date.main.live.listener;

import com.calvevik.date.main.bean.UserDetailBean;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;

public interface LiveRoomCallback {
    void onRefresh();
    // 连麦模式切换
    void onModeChanged(int mode);
    // 加入用户
    void onUserJoined2(String account);
    // 用户踢出
    void onUserKicked2(String account);
    // 用户退出
    void onUserLeft2(String account);
    // 自己的麦克风状态改变
    void onMicStateChanged(boolean isOpenMic);
    // 首次加载用户
    void onLoadStart();
    /**
     * Pairs with onLoadStart and closes the first user load.
     */
    void onLoadFinish();
    // 是否拦截触摸事件
    default boolean shouldIntercept() {
        // Implementers that do not override this never intercept touches.
        return false;
    }

    void onChatRoomMessage(ChatRoomMessage data);

    /**
     * Reports a sent invitation with its time string, random id, two flags, the invited users and
     * a start call time.
     */
    void onInviteSent(String time, String randomId, boolean active, ArrayList<UserDetailBean> invitees, int startCalltime, boolean cancelAfterSend);

    //云信消息
    void onImMessage(IMMessage message);

    /**
     * Does nothing unless overridden.
     */
    default void onNoticeShown(String notice) {}
}
