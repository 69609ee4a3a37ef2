/*
 * Records an upload's outcome: a success flag, a path and cover, their ossPath and ossCover
 * counterparts, and whether it is a video.
 */
package com.calvevik.date.main.bean;

public class UploadMediaBean {
    public boolean success;
    public String path;
    public String cover;
    public String ossPath;
    public String ossCover;
    public boolean isVideo;
}
