package com.tencent.qcloud.ugckit.module.record;

/**
 * A background music of the recorder and editor: where it comes from (url), where it is or will be stored
 * (localDir/savePath + fileName, or path once ready), the part used (startTime..endTime, ms) and its download
 * status. type "no_music" is the "no music" entry of the lists.
 */
public class MusicInfo {

    public static final int STATUS_UNDOWNLOAD = 1;
    public static final int STATUS_DOWNLOADING = 2;
    public static final int STATUS_DOWNLOADED = 3;
    public static final String TYPE_NO_MUSIC = "no_music";

    public String id;
    public String name;
    public String artist;
    public String url;
    /** The playable file once downloaded (or a local file). */
    public String path;
    public String localPath;
    public String localDir;
    public String savePath;
    public String dirPath;
    public String fileName;
    public String cover;
    public String coverUrl;
    public String source;
    /** Lyrics or other text the list carries along. */
    public String extra;
    public String type;
    /** Duration as the server sends it ("H:M:S"). */
    public String durationText;
    public String categoryId;
    /** "true" when the user has it among favourites. */
    public String hasFavor;
    public int status = STATUS_UNDOWNLOAD;
    public long duration;
    public long startTime;
    public long endTime;
    public float volumeLeft = 0.5f;
    public float volumeRight = 0.5f;
}
