/*
 * Holds one text record with an id, two long timestamps, a type, a label, a status and a selected
 * flag. Gson can fill it from JSON, and it can move between Android components as a Parcelable.
 * The Parcel constructor and writeToParcel carry the same eight fields in the same order. equals
 * and hashCode identify a record by id and text alone.
 */
package com.calvevik.date.main.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public class ShortVideoCommWords implements Parcelable {
    /**
     * Gson reads and writes this field under the JSON key "sentence", not "text".
     */
    @SerializedName("sentence")
    public String text;
    public boolean selected;

    public int id;
    public long ctime;
    public long mtime;
    public String type;
    public String label;
    public int status;

    public ShortVideoCommWords() {

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; reordering either side moves
     * later values into the wrong fields.
     */
    protected ShortVideoCommWords(Parcel in) {
        text = in.readString();
        // selected travels as a byte, and any non-zero byte reads back as true; writeToParcel only
        // ever writes 1 or 0.
        selected = in.readByte() != 0;
        id = in.readInt();
        ctime = in.readLong();
        mtime = in.readLong();
        type = in.readString();
        label = in.readString();
        status = in.readInt();
    }

    public static final Creator<ShortVideoCommWords> CREATOR = new Creator<ShortVideoCommWords>() {
        @Override
        public ShortVideoCommWords createFromParcel(Parcel in) {
            return new ShortVideoCommWords(in);
        }

        @Override
        public ShortVideoCommWords[] newArray(int size) {
            return new ShortVideoCommWords[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The getClass comparison means a subclass instance never equals a ShortVideoCommWords,
        // even when id and text match.
        if (o == null || getClass() != o.getClass()) return false;
        ShortVideoCommWords that = (ShortVideoCommWords) o;
        // Only id and text count here: two records with id 5 and text "hi" are equal even if their
        // selected flag, timestamps or status differ.
        return id == that.id &&
                Objects.equals(text, that.text);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal records give equal hashes; a
        // null text is allowed.
        return Objects.hash(text, id);
    }

    @Override
    public String toString() {
        return "ShortVideoCommWords{" +
                "text='" + text + '\'' +
                ", selected=" + selected +
                ", id=" + id +
                ", ctime=" + ctime +
                ", mtime=" + mtime +
                ", type='" + type + '\'' +
                ", label='" + label + '\'' +
                ", status=" + status +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeInt(id);
        dest.writeLong(ctime);
        dest.writeLong(mtime);
        dest.writeString(type);
        dest.writeString(label);
        dest.writeInt(status);
    }
}
