/*
 * Carries several tokens and identifiers (sign_token, access_token, rtm_token, im_token,
 * unique_id, user_id, temp_id), an invitation_code with an int need_invite, a sign, and a nested
 * UserInfoBean. Only getters are declared, so callers cannot change an instance once it is filled.
 */
package com.calvevik.date.login.bean;

public class LoginBean {

    private String sign_token;
    /**
     * An int rather than a boolean, and its values are not interpreted here.
     */
    private int need_invite;
    private String temp_id;
    private String invitation_code;
    private String user_id;
    private String access_token;
    private String rtm_token;
    private String unique_id;
    private String im_token;
    /**
     * Null until filled, so callers check it before reading the nested user fields.
     */
    private UserInfoBean user_info;
    private String sign;

    public String getSign_token() {
        return sign_token;
    }

    public int getNeed_invite() {
        return need_invite;
    }

    public String getTemp_id() {
        return temp_id;
    }

    public String getInvitation_code() {
        return invitation_code;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getAccess_token() {
        return access_token;
    }

    public String getRtm_token() {
        return rtm_token;
    }

    public String getUnique_id() {
        return unique_id;
    }

    public String getIm_token() {
        return im_token;
    }

    public UserInfoBean getUser_info() {
        return user_info;
    }

    public String getSign() {
        return sign;
    }

    /**
     * Here sex is an int, while BindLeaderBean.LeaderInfoBean stores sex as a String.
     */
    public static class UserInfoBean {
        private int sex;
        private String nickname;
        private String mobile;
        private String area_code;

        public int getSex() {
            return sex;
        }

        public String getNickname() {
            return nickname;
        }

        public String getMobile() {
            return mobile;
        }

        public String getArea_code() {
            return area_code;
        }
    }
}
