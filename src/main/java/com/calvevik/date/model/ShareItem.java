/*
 * Describes one share-menu entry as an icon resource id, an action code and a label text, where
 * action holds one of the constants below. The codes run from 0x01 to 0x0B, but no constant takes
 * 0x04, so an action of 4 matches none of them.
 */
package com.calvevik.date.model;

public class ShareItem {

    public static final int SHARE_WECHAT_FRIENDS_ACTION = 0X01; //分享微信好友

    public static final int SHARE_WECHAT_CIRCLE_ACTION = 0X02; //分享微信朋友圈

    public static final int SHARE_DATE_FRIENDS_ACTION = 0X03; //分享约会好友

    public static final int SAVE_TO_ALBUM_ACTION = 0X05; //保存到相册

    public static final int FEEDBACK_ACTION = 0X06;  //反馈

    public static final int DISLIKE_ACTION = 0X07;  //不喜欢

    public static final int REPORT_ACTION = 0X08; //举报

    public static final int DEL_ACTION = 0X09; //删除帖子

    public static final int SET_TO_TOP = 0x0A;

    public static final int CANCEL_TOP = 0X0B;

    public int resId;

    public int action;

    public String desText;

    @Override
    public String toString() {
        return "ShareItem{" +
                "resId=" + resId +
                ", action=" + action +
                ", desText='" + desText + '\'' +
                '}';
    }
}
