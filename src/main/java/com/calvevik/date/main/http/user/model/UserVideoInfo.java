/*
 * Holds a user's video status, approved and pending URLs, and size.
 */
package com.calvevik.date.main.http.user.model;

public class UserVideoInfo {
    public int status;
    public String video_url;//审核完成的
    public String audit_url;//审核中的视频
    public int width;
    public int high;
}
