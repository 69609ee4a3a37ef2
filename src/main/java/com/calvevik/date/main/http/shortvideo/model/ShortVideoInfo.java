/*
 * Parcelable model of one short video, holding the fields parsed from the server together with
 * local-only upload state such as file paths, the publishing flag and progress. The Parcel
 * constructor and writeToParcel must list fields in exactly the same order and with the same
 * types, since a Parcel is read back by position. from and room are not carried in the parcel, so
 * an object rebuilt through CREATOR has them null and 0. Equality and hashing use only id, so list
 * lookups and set membership treat two objects with the same id as the same video.
 */
package com.calvevik.date.main.http.shortvideo.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.calvevik.date.main.http.dynamic.model.FromBean;

import java.util.Objects;

public class ShortVideoInfo implements Parcelable {

    private String user_id;
    private String id;
    private String title;
    private String cover;
    private String url;
    private String address;
    private String longitude;
    private String latitude;
    /**
     * ctime, width, height and the counts are primitives and default to 0 when no value is set.
     */
    private long ctime;
    private int width;
    private int height;
    private String duration;
    private long comment_count;
    private long share_count;
    private FromBean from;
    private String is_follow;
    private int like_count;
    private String is_like;
    private String allow_visit;//是否允许访问

    /**
     * albumPath and the two local paths that follow are parcelled but not named in any of the API
     * calls.
     */
    private String albumPath;
    private String videoLocalPath; //本地视频路径
    private String videoCoverLocalPath; //本地视频封面路径
    /**短视频置顶使用**/
    private long sticky_time;//置顶时间
    /**
     * Not written to or read from the parcel, unlike sticky_time.
     */
    private long room;

    public ShortVideoInfo() {
    }

    // 字段属于上传时本地使用
    public boolean isLocalVideo;
    public boolean isPublishing; // 正在上传
    public int mPublishProgress; // 上传进度

    public int mVideoLocalId;

    /**
     * Reads back in writeToParcel's order; swapping any two reads of the same type silently moves
     * values between fields.
     */
    protected ShortVideoInfo(Parcel in) {
        user_id = in.readString();
        id = in.readString();
        title = in.readString();
        cover = in.readString();
        url = in.readString();
        address = in.readString();
        longitude = in.readString();
        latitude = in.readString();
        ctime = in.readLong();
        width = in.readInt();
        height = in.readInt();
        duration = in.readString();
        comment_count = in.readLong();
        share_count = in.readLong();
        is_follow = in.readString();
        like_count = in.readInt();
        is_like = in.readString();
        allow_visit = in.readString();
        albumPath = in.readString();
        videoLocalPath = in.readString();
        videoCoverLocalPath = in.readString();
        sticky_time = in.readLong();
        // Booleans travel as one byte, and any nonzero byte reads as true.
        isLocalVideo = in.readByte() != 0;
        mVideoLocalId = in.readInt();
        isPublishing = in.readByte() != 0;
        mPublishProgress = in.readInt();
    }


    public String getAllow_visit() {
        return allow_visit;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public void setAllow_visit(String allow_visit) {
        this.allow_visit = allow_visit;
    }

    public String getAlbumPath() {
        return albumPath;
    }

    public void setAlbumPath(String albumPath) {
        this.albumPath = albumPath;
    }

    public String getVideoLocalPath() {
        return videoLocalPath;
    }

    public void setVideoLocalPath(String videoLocalPath) {
        this.videoLocalPath = videoLocalPath;
    }

    public String getVideoCoverLocalPath() {
        return videoCoverLocalPath;
    }

    public void setVideoCoverLocalPath(String videoCoverLocalPath) {
        this.videoCoverLocalPath = videoCoverLocalPath;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public long getCtime() {
        return ctime;
    }

    public void setCtime(long ctime) {
        this.ctime = ctime;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public long getComment_count() {
        return comment_count;
    }

    public void setComment_count(long comment_count) {
        this.comment_count = comment_count;
    }

    public long getShare_count() {
        return share_count;
    }

    public void setShare_count(long share_count) {
        this.share_count = share_count;
    }

    public FromBean getFrom() {
        return from;
    }

    public void setFrom(FromBean from) {
        this.from = from;
    }

    public String getIs_follow() {
        return is_follow;
    }

    public void setIs_follow(String is_follow) {
        this.is_follow = is_follow;
    }

    public int getLike_count() {
        return like_count;
    }

    public void setLike_count(int like_count) {
        this.like_count = like_count;
    }

    public String getIs_like() {
        return is_like;
    }

    public void setIs_like(String is_like) {
        this.is_like = is_like;
    }

    /**
     * These accessors are named getStickyTime and setStickyTime, while the field keeps the name
     * sticky_time.
     */
    public long getStickyTime() {
        return sticky_time;
    }

    public void setStickyTime(long sticky_time) {
        this.sticky_time = sticky_time;
    }

    public long getRoom() {
        return room;
    }

    public void setRoom(long room) {
        this.room = room;
    }

    //将"时:分:秒"格式的时长转换为毫秒
    public long getDurationMs(final String duration) {
        long milliSeconds = 0;
        if (!TextUtils.isEmpty(duration) && duration.contains(":")) {
            String[] temp = duration.split(":");
            milliSeconds = Integer.parseInt(temp[0]) * 3600 + Integer.parseInt(temp[1]) * 60 + Integer.parseInt(temp[2]);
        }
        // The int sum is widened to long before it is scaled by 1000.
        milliSeconds = milliSeconds * 1000;
        return milliSeconds;
    }


    /**
     * Only id is compared, so two instances with different titles but the same id are equal, and
     * two instances whose ids are both null are also equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ShortVideoInfo that = (ShortVideoInfo) o;
        return Objects.equals(id, that.id);
    }

    /**
     * Hashes the same single field equals uses, which keeps the two consistent in hash-based
     * collections.
     */
    @Override
    public int hashCode() {
        return Objects.hash(id);
    }

    @Override
    public String toString() {
        // Omits user_id, room and the local upload fields.
        return "ShortVideoInfo{" +
                "id='" + id + '\'' +
                ", title='" + title + '\'' +
                ", cover='" + cover + '\'' +
                ", url='" + url + '\'' +
                ", address='" + address + '\'' +
                ", longitude='" + longitude + '\'' +
                ", latitude='" + latitude + '\'' +
                ", ctime=" + ctime +
                ", width=" + width +
                ", height=" + height +
                ", duration='" + duration + '\'' +
                ", comment_count=" + comment_count +
                ", share_count=" + share_count +
                ", from=" + from +
                ", is_follow='" + is_follow + '\'' +
                ", like_count=" + like_count +
                ", is_like='" + is_like + '\'' +
                ", allow_visit='" + allow_visit + '\'' +
                ", albumPath='" + albumPath + '\'' +
                ", videoLocalPath='" + videoLocalPath + '\'' +
                ", videoCoverLocalPath='" + videoCoverLocalPath + '\'' +
                ", stickyTime='" + sticky_time + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Fields are written in the order the Parcel constructor reads them, and each new field must
     * be added at the same position in both.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(user_id);
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(cover);
        dest.writeString(url);
        dest.writeString(address);
        dest.writeString(longitude);
        dest.writeString(latitude);
        dest.writeLong(ctime);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeString(duration);
        dest.writeLong(comment_count);
        dest.writeLong(share_count);
        dest.writeString(is_follow);
        dest.writeInt(like_count);
        dest.writeString(is_like);
        dest.writeString(allow_visit);
        dest.writeString(albumPath);
        dest.writeString(videoLocalPath);
        dest.writeString(videoCoverLocalPath);
        dest.writeLong(sticky_time);
        dest.writeByte((byte) (isLocalVideo ? 1 : 0));
        dest.writeInt(mVideoLocalId);
        dest.writeByte((byte) (isPublishing ? 1 : 0));
        dest.writeInt(mPublishProgress);
    }

    /**
     * Rebuilds instances through the protected Parcel constructor.
     */
    public static final Creator<ShortVideoInfo> CREATOR = new Creator<ShortVideoInfo>() {
        @Override
        public ShortVideoInfo createFromParcel(Parcel in) {
            return new ShortVideoInfo(in);
        }

        @Override
        public ShortVideoInfo[] newArray(int size) {
            return new ShortVideoInfo[size];
        }
    };
}
