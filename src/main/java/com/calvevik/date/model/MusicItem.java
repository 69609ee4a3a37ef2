/*
 * Represents one row of a music list. It extends BgmInfo with server music data, a search keyword,
 * a duration and a row kind chosen from three constants, so one list can hold delete-bar, keyword
 * and music rows.
 */
package com.calvevik.date.model;

import com.calvevik.date.main.http.music.model.MusicData;
import com.tencent.qcloud.ugckit.module.effect.bgm.BgmInfo;

public class MusicItem extends BgmInfo {

    public MusicData mMusicData;

    public String searchKeys;

    /**
     * Defaults to CONTENT_TYPE, so an item built without setting type counts as a music row; set
     * DEL_TYPE or KEYS_TYPE for the other two row kinds.
     */
    public int type = CONTENT_TYPE;

    public static final int DEL_TYPE = 0x01; // 搜索删除栏

    public static final int KEYS_TYPE = 0x02; // 搜索关键字栏

    public static final int CONTENT_TYPE = 0x03; // 音乐栏

    public long duration;

    @Override
    public String toString() {
        return "MusicItem{" +
                "mMusicData=" + mMusicData +
                ", searchKeys='" + searchKeys + '\'' +
                ", type=" + type +
                ", name='" + name + '\'' +
                ", url='" + url + '\'' +
                ", localFolder='" + localFolder + '\'' +
                ", localFileName='" + localFileName + '\'' +
                ", localPath='" + localPath + '\'' +
                ", status=" + status +
                ", progress=" + progress +
                ", duration=" + duration +
                '}';
    }
}
