/*
 * Feeds incoming chat-room messages into a ChatRoomMessageList at a steady pace and answers the
 * ModuleProxy callbacks with no-ops. bindChatRoom must run first, because it creates the queue and
 * session and finds the list view. onChatMessage filters each message, and enqueueMessage queues
 * the ones the session will display. A 600 ms timer then appends one queued message per tick on
 * the main thread until the queue drains. Super-manager text never enters the queue; it is either
 * shown in a dialog or dropped.
 */
package com.calvevik.date.main.live.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.calvevik.date.R;
import com.calvevik.date.chatroom.session.ChatRoomMessageList;
import com.calvevik.date.main.b.ChatRoomMessageQueue;
import com.calvevik.date.main.live.dialog.LiveSuperManagerTalkDialog;
import com.calvevik.date.message.model.ChatRoomMemberInAttachment;
import com.calvevik.date.message.model.Container;
import com.calvevik.date.message.model.ModuleProxy;
import com.calvevik.date.utils.HelperAccountUtils;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**直播间内部消息*/
public class LiveChatController implements ModuleProxy {

    protected ChatRoomMessageList chatSession;
    private ChatRoomMessageQueue messageQueue;
    private Disposable timerDisposable;
    private Context context;
    protected boolean allowSuperMessage;

    protected List<String> mutedNames = new ArrayList<>();

    public void bindChatRoom(Context context, View view, String roomId, boolean allowSuperMessage) {
        this.context = context;
        messageQueue = new ChatRoomMessageQueue();
        Container container = new Container((FragmentActivity) context, roomId, SessionTypeEnum.ChatRoom, this);
        // A second bind keeps the existing list and resets it onto the new container instead of
        // building another one.
        if (chatSession == null) {
            chatSession = new ChatRoomMessageList(container, view);
        } else {
            chatSession.reset(container);
        }
        this.allowSuperMessage = allowSuperMessage;
        chatList = view.findViewById(R.id.rv_live_chat_room);
    }

    private RecyclerView chatList;

    /**
     * Moves the list up by the keyboard height while the keyboard is up: a height of 800 gives
     * translationY -800, and down restores 0. Does nothing until bindChatRoom has set chatList.
     */
    public void setListTranslation(boolean up, int keyboardHeight) {
        if (chatList != null) {
            chatList.setTranslationY(up ? -keyboardHeight : 0);
        }
    }

    public void onChatMessage(ChatRoomMessage message) {
        MsgAttachment attachment = message.getAttachment();
        // Messages that arrive before bindChatRoom are ignored.
        if (chatSession != null) {
            if (attachment instanceof ChatRoomMemberInAttachment) {
                String name = ((ChatRoomMemberInAttachment) attachment).getName();
                // Join notices from helper accounts are dropped, so they never appear in the list.
                if (HelperAccountUtils.isHelperAccount(name)) {
                    return;
                }
            } else if (message.getMsgType() == MsgTypeEnum.text) {
                Map<String, Object> map = message.getRemoteExtension();
                // Only a remote extension whose is_super value is the String "1" counts; the cast
                // expects a String value there.
                if (map != null && map.containsKey("is_super") && TextUtils.equals((String) map.get("is_super"), "1")) {
                    if (!allowSuperMessage) {
                        return;
                    }
                    // Allowed super-manager text is shown in its own dialog and returns before
                    // enqueueing, so it never appears in the list.
                    LiveSuperManagerTalkDialog dialog = new LiveSuperManagerTalkDialog(context, message.getContent());
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.show();
                    return;
                }
            }
            enqueueMessage(message);
        }
    }

    private void enqueueMessage(ChatRoomMessage message) {
        if (messageQueue == null) {
            return;
        }
        // Only a queue that was empty starts the timer; otherwise the timer that is already
        // running will reach the new message.
        if (chatSession.shouldDisplay(message)) {
            if (messageQueue.isEmpty()) {
                messageQueue.offer(message);
                startDrain();
            } else {
                messageQueue.offer(message);
            }
        }
    }

    private void startDrain() {
        // Disposing the previous timer keeps at most one running. A timer can still be alive when
        // its queue has just emptied but the next tick has not yet stopped it.
        if (timerDisposable != null) {
            timerDisposable.dispose();
            timerDisposable = null;
        }
        // A delay of 0 shows the first message at once. Three messages queued together appear at
        // 0, 600 and 1200 ms, and the tick at 1800 ms finds the queue empty and stops the timer.
        timerDisposable = io.reactivex.Observable.interval(0, 600, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        if (messageQueue.isEmpty()) {
                            messageQueue.clear();
                            stopDrain();
                        } else {
                            chatSession.appendMessage(messageQueue.poll());
                        }
                    }
                });
    }

    /**
     * Protected so subclasses can stop the timer; does nothing when no timer is running.
     */
    protected void stopDrain() {
        if (timerDisposable != null) {
            timerDisposable.dispose();
            timerDisposable = null;
        }
    }

    /**
     * This controller only displays messages: sendMessage returns false, and the other ModuleProxy
     * callbacks below do nothing.
     */
    @Override
    public boolean sendMessage(IMMessage message) {
        return false;
    }

    @Override
    public void onInputPanelExpand() {

    }

    @Override
    public void shouldCollapseInputPanel() {

    }

    @Override
    public boolean isLongClickEnabled() {
        return false;
    }

    @Override
    public void onItemFooterClick(IMMessage message) {

    }

    @Override
    public void onUpdateShockTime() {

    }

    @Override
    public boolean checkMaleResendStatus() {
        return false;
    }

    @Override
    public void setResendMessageRemoteExt(IMMessage message) {

    }

    @Override
    public void sendGroupSendTextMessage(String content) {

    }

    @Override
    public void sendGroupSendAudioMessage(File audioFile, long audioLen) {

    }

    @Override
    public void openCallVoiceVideo(int type) {

    }

    @Override
    public void onAitMessage(String uid, String name) {

    }

    @Override
    public void onItemReplayClick(String todId) {

    }

    @Override
    public void checkIsSendPaidMessage(long uid) {

    }
}
