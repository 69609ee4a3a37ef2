package com.tencent.qcloud.ugckit.module.effect.bgm;

/** One background music of a list: its name and url, where it is stored once downloaded, and the download state. */
public class BgmInfo {

    public static final int STATE_UNDOWNLOAD = 1;
    public static final int STATE_DOWNLOADING = 2;
    public static final int STATE_DOWNLOADED = 3;

    public String name;
    public String url;
    public String localFolder;
    public String localFileName;
    public String localPath;
    public int status = STATE_UNDOWNLOAD;
    public int progress;
}
