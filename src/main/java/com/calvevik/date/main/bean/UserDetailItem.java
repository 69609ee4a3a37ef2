/*
 * Represents one entry of a user detail list. It extends UserDetailMultiEntity and reports its row
 * kind and data kind through the two overridden getters, while the public fields carry the values
 * that entry shows.
 */
package com.calvevik.date.main.bean;

import android.util.Pair;

import com.calvevik.date.main.http.user.model.Gift;
import com.calvevik.date.main.me.bean.UserDetailPostData;

import java.util.List;

public class UserDetailItem extends UserDetailMultiEntity {


    public int type;
    public int dataType;
    public String userId;
    public String nickname;
    public int realPerson;
    public int realAuth;
    public boolean isEmpty;
    public String slogan;
    public String alias;
    public String remark;
    public String loc;
    public String level;
    public String onlineState;
    public boolean isMyself;
    public List<Pair<String, String>> userInfo;
    public boolean isVip;
    public int sex;
    public int age;
    public String flag;
    public List<UserDetailPostData> mPostData;
    public List<PersonalLabelBean> labels;
    public Gift mGiftItem;
    public int mVisitState;

    /**
     * Only the exact string 1 counts as online; null, empty or any other value gives false.
     */
    public boolean isOnline() {
        return "1".equals(onlineState);
    }

    public boolean isRealPerson() {
        return realPerson == 1;
    }

    public boolean isRealAuth() {
        return realAuth == 1;
    }

    public UserDetailItem(int type, int dataType) {
        this.type = type;
        this.dataType = dataType;
    }

    /**
     * Leaves type and dataType at 0, so until they are assigned, getItemType reports TYPE_GIFT and
     * getDataType matches no DATA_ constant.
     */
    public UserDetailItem() {

    }


    @Override
    public int getItemType() {
        return type;
    }

    @Override
    public int getDataType() {
        return dataType;
    }
}
