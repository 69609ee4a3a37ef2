/*
 * Plain holder for two separate unread counts that both start at 0; nothing here adds them
 * together.
 */
package com.calvevik.date.main.message.bean;

public class MsgUnreadNumData {
    public int nimUnreadNum;//消息未读数
    public int extUnreadNum;//访客+系统消息未读数
}
