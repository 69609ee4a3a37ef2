/*
 * Carries a speed-match invitation between Android components through Parcel. The Parcel
 * constructor reads fields in exactly the order writeToParcel writes them, so a new field must go
 * at the same position in both, or every later field is misread. CREATOR rebuilds instances from a
 * Parcel, and the no-argument constructor serves code that fills the public fields directly.
 * isSpeedMatchInvite tells a first invitation from later ones by firstStatus.
 */
package com.calvevik.date.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SpeedMatchMsg implements Parcelable {

    public long cTime;
    public int countInvite;
    public int sex;              // 性别 1=男 2=女
    public int id;
    public int age;              //年龄
    public int feeTime;          //视屏通话时长，单位分钟
    public int coin;             //视频通话价格
    public String user_id;         //用户ID
    public String avatar;          //头像地址
    public int mediaType;       //呼叫类型 1=语音, 2=视频
    public String nick_name;   // 昵称
    //match id
    public String matchId;

    //account status 女用户真人认证 和 所有人的实名认证
    public boolean userAuth;
    public int nameAuth;

    public long expiredTime;

    // 是否是男性的匹配邀请 0-第一个匹配邀请，否则是其他
    public int firstStatus;

    public String payload;

    public String cid;

    public int maleUserCoin;

    /**
     * Reads field for field in writeToParcel's order, from countInvite to maleUserCoin; cTime is
     * neither written nor read, so it comes back as 0.
     */
    protected SpeedMatchMsg(Parcel in) {
        countInvite = in.readInt();
        sex = in.readInt();
        id = in.readInt();
        age = in.readInt();
        feeTime = in.readInt();
        coin = in.readInt();
        user_id = in.readString();
        avatar = in.readString();
        mediaType = in.readInt();
        nick_name = in.readString();
        matchId = in.readString();
        // A boolean travels as one byte: 1 for true and 0 for false, and any nonzero byte reads
        // back as true.
        userAuth = in.readByte() != 0;
        nameAuth = in.readInt();
        expiredTime = in.readLong();
        firstStatus = in.readInt();
        payload = in.readString();
        cid = in.readString();
        maleUserCoin=in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(countInvite);
        dest.writeInt(sex);
        dest.writeInt(id);
        dest.writeInt(age);
        dest.writeInt(feeTime);
        dest.writeInt(coin);
        dest.writeString(user_id);
        dest.writeString(avatar);
        dest.writeInt(mediaType);
        dest.writeString(nick_name);
        dest.writeString(matchId);
        // Written as a single byte to match the readByte in the Parcel constructor.
        dest.writeByte((byte) (userAuth ? 1 : 0));
        dest.writeInt(nameAuth);
        dest.writeLong(expiredTime);
        dest.writeInt(firstStatus);
        dest.writeString(payload);
        dest.writeString(cid);
        dest.writeInt(maleUserCoin);
    }

    /**
     * Zero marks the first matching invitation; any other firstStatus value returns false.
     */
    public boolean isSpeedMatchInvite() {
        return firstStatus == 0;
    }

    public static final Creator<SpeedMatchMsg> CREATOR = new Creator<SpeedMatchMsg>() {
        @Override
        public SpeedMatchMsg createFromParcel(Parcel in) {
            return new SpeedMatchMsg(in);
        }

        @Override
        public SpeedMatchMsg[] newArray(int size) {
            return new SpeedMatchMsg[size];
        }
    };

    /**
     * Returns 0 because no file descriptors are written to the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Leaves every int at 0 and every string at null, so a fresh instance counts as a first
     * invitation until firstStatus is set.
     */
    public SpeedMatchMsg() {

    }

    @Override
    public String toString() {
        return "SpeedMatchMsg{" +
                "countInvite=" + countInvite +
                ", sex=" + sex +
                ", id=" + id +
                ", age=" + age +
                ", feeTime=" + feeTime +
                ", coin=" + coin +
                ", user_id='" + user_id + '\'' +
                ", avatar='" + avatar + '\'' +
                ", mediaType=" + mediaType +
                ", nick_name='" + nick_name + '\'' +
                ", matchId='" + matchId + '\'' +
                ", userAuth=" + userAuth +
                ", expiredTime=" + expiredTime +
                '}';
    }
}
