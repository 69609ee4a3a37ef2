package com.calvevik.date.main.http.user.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * A picture or video of a user's album. type 2 is the profile video and 1000 the avatar shown in
 * the header; status is the review state (1 in review, 2 passed, 3 refused). select marks the one shown.
 */
public class Photo implements Parcelable, MultiItemEntity {
    private int id;
    private String pic;
    private String cover;
    private int type;
    private int status;
    private boolean select;
    /** Size of a video item, for sizing its player surface. */
    public int width;
    public int height;

    public Photo() {
    }

    public Photo(Parcel in) {
        if (in.dataAvail() <= 0) {
            return;
        }
        id = in.readInt();
        pic = in.readString();
        cover = in.readString();
        type = in.readInt();
        status = in.readInt();
        select = in.readByte() != 0;
        width = in.readInt();
        height = in.readInt();
    }

    public static final Creator<Photo> CREATOR = new Creator<Photo>() {
        @Override
        public Photo createFromParcel(Parcel in) {
            return new Photo(in);
        }

        @Override
        public Photo[] newArray(int size) {
            return new Photo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(pic);
        dest.writeString(cover);
        dest.writeInt(type);
        dest.writeInt(status);
        dest.writeByte((byte) (select ? 1 : 0));
        dest.writeInt(width);
        dest.writeInt(height);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /** Album lists show each photo by its type. */
    @Override
    public int getItemType() {
        return type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    @Override
    public String toString() {
        return "Photo{id=" + id + ", pic=" + pic + ", cover=" + cover + ", type=" + type + ", status=" + status + ", select=" + select + '}';
    }
}
