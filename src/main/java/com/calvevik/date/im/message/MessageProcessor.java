/*
 * Entry point for inbound IM messages. Each string is parsed on ImExecutor, kept only when its
 * command is 12, and routed by its type field through MessageHandlerRegistry. Single and group
 * chat messages that carry a createTime are then answered with a read receipt. Receipts go out
 * through send, which also moves onto ImExecutor before calling ImManager.sendMessage.
 */
package com.calvevik.date.im.message;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.normebex.netty.bean.GroupMsgReadReplyBean;
import com.normebex.netty.bean.SingleMsgReadReplyBean;
import com.calvevik.common.log.file.FileLogger;
import com.calvevik.date.im.ImExecutor;
import com.calvevik.date.im.ImManager;
import com.calvevik.date.im.handler.GroupChatMessageHandler;
import com.calvevik.date.im.handler.MessageHandler;
import com.calvevik.date.im.handler.SingleChatMessageHandler;
import com.google.gson.Gson;

public class MessageProcessor implements MessageReceiver {

    private static final String TAG = MessageProcessor.class.getSimpleName();

    private MessageProcessor(){}

    /**
     * Holder-class singleton: the instance is created when getInstance first touches
     * SingletonHolder.
     */
    public static MessageReceiver getInstance(){
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder{
        private static final MessageReceiver INSTANCE = new MessageProcessor();
    }

    @Override
    public void onReceive(final String message) {
        ImExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject msg = JSON.parseObject(message);
                    // fastjson's getIntValue yields 0 for a missing key, so a message without a
                    // command takes the early return.
                    int command = msg.getIntValue("command");
                    if(command != 0xc){
                        return;
                    }
                    int type = msg.getIntValue("type");
                    // Example: {"command":12,"type":2,...} selects SingleChatMessageHandler, while
                    // type 1002 has no entry and only reaches the error log below.
                    MessageHandler handler = MessageHandlerRegistry.getHandler(type);
                    if(handler != null){
                        //目的就是让消息回调给不同的消息处理类处理
                        handler.handle(message);

                        //发送回执，告诉服务器这条消息我已经接收并处理掉了
                        if (TextUtils.isEmpty(msg.getString("createTime"))) {
                            // A message with an empty or missing createTime is still handled, but
                            // it gets no receipt.
                            return;
                        }
                        sendReadReceipt(handler, msg);
                    }else {
                        Log.e(TAG, "未找到消息处理handler，msgType=" + type);
                    }
                } catch (Exception e){
                    // Any parse or handler failure, including a string that is not JSON, is caught
                    // here and written to the file log so it does not escape the executor task.
                    FileLogger.error("receive IM msg error,reason======> " + e.getMessage());
                }
            }
        });
    }

    /**
     * 消息发送
     */
    public void send(final String msg){
        ImExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ImManager.getInstance().sendMessage(msg);
            }
        });
    }

    /**
     * Only single and group chat handlers produce receipts. Both use cmd 101 and status 1, and
     * their type matches the MessageType code (2 for single, 1 for group). getBigInteger gives
     * null when msgId is absent.
     */
    private void sendReadReceipt(MessageHandler handler, JSONObject msg) {
        if (handler instanceof SingleChatMessageHandler) {
            SingleMsgReadReplyBean bean = new SingleMsgReadReplyBean();
            bean.setCmd(101);
            bean.setType(2);
            bean.setStatus(1);
            bean.setMsgId(msg.getBigInteger("msgId"));
            send(new Gson().toJson(bean));
        }else if (handler instanceof GroupChatMessageHandler) {
            GroupMsgReadReplyBean bean = new GroupMsgReadReplyBean();
            bean.setCmd(101);
            bean.setType(1);
            bean.setStatus(1);
            bean.setMsgId(msg.getBigInteger("msgId"));
            bean.setGroupId(msg.getString("groupId"));
            send(new Gson().toJson(bean));
        }
    }
}
