/*
 * Holds an event carried when the app opens, as an int type and a params string, with toString
 * printing both.
 */
package com.calvevik.date.model;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 打开APP时携带的事件  不为空则自动跳转到事件对应的界面
 */
public class AppBootEvent {
    /**
     * 邀请组队
     */
    public static final int TEAM_UP_EVENT = 1;

    @Override
    public String toString() {
        return "AppBootEvent{" +
                "type=" + type +
                ", params='" + params + '\'' +
                '}';
    }

    /**
     * With SOURCE retention the annotation is dropped at compile time and serves only as a marker.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface BootEventType {
    }
    /**
     * 事件类型  @see {@link BootEventType}
     */
    public int type;
    /**
     * 事件参数
     */
    public String params;
}
