package com.calvevik.date.main.message.bean;

/**
 * One visitor entry. content already holds the text formatted for display.
 */
public class VisitedContactBean {
    public String avatar;//头像
    public String name;//昵称
    public long time;//时间戳
    public String content;//手机格式化后的文本信息
    public int unreadCount;//未读数
}
