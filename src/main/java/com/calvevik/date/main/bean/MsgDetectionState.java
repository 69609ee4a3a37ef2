/*
 * Holds four int switches, one per media kind; enabled returns true only for 1.
 */
package com.calvevik.date.main.bean;

public class MsgDetectionState {
    /**
     * 检测状态 0 关闭 1 开启
     */
    public int textStatus;
    public int pictureStatus;
    public int voiceStatus;
    public int videoStatus;


    public boolean enabled(int status) {
        return status == 1;
    }
}
