/*
 * Mutable holder with a public int type, for which codes 1, 2, 3 and 5 are defined here, and a
 * public enabled flag.
 */
package com.calvevik.date.eventbus;

public class HomePageEvent {

    public static final int TYPE_VIEW_PAGE = 1;
    public static final int TYPE_SHORT_VIDEO = 2;
    public static final int TYPE_SHORT_VIDEO_HOME_PAGE = 3;
    /**
     * 5：跳转到最近消息(会话列表)页面(底部tabhost为最近)
     */
    public static final int TYPE_JUMP_TO_RECENT_MSG_PAGE = 5;

    public boolean enabled;

    public int type;

}
