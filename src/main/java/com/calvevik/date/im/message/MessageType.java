/*
 * Protocol codes for message types. MessageHandlerRegistry keys handlers by getCode, and
 * MessageProcessor looks up the incoming type field against these codes.
 */
package com.calvevik.date.im.message;

public enum MessageType {

    HANDSHAKE(1001),//握手通道
    HEARTBEAT(1002),//心跳保活
    CLIENT_MSG_RECEIVED_STATUS_REPORT(1009),//客户端消息接收状态报告
    SERVER_MSG_SENT_STATUS_REPORT(1010),//服务端消息发送状态报告
    ALL_NET_CHAT(3),//全站聊天
    SINGLE_CHAT(2),//单聊
    GROUP_CHAT(1),//群聊
    SPEED_MATCH_CHAT(0),//速配聊天
    ;

    private int code;
    private MessageType(int code){
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
