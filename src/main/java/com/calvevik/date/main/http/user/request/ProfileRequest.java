package com.calvevik.date.main.http.user.request;

import com.calvevik.date.login.bean.LoginBean;
import com.calvevik.date.main.http.ApiConfig;
import com.calvevik.date.main.http.user.api2.ProfileApi;
import com.calvevik.date.main.http.user.model.Photo;
import com.calvevik.date.main.message.bean.GroupDetailBean;
import com.calvevik.date.model.HttpResp;

import io.reactivex.n;

/**
 * Builder for profile, photo and team calls. Each method sends a fixed subset of fields and
 * ignores the rest.
 */
public class ProfileRequest extends ApiConfig {

    private final ProfileApi api;

    private String token, avatar;
    private String photo;
    private String photoFile;

    private String portraitToken;

    private String extra1, extra2, extra3, extra4,
            extra5, extra6, extra7, extra8, extra9, extra10, extra11, extra12, extra13, extra14;

    private String teamName, teamId, teamIcon, teamDesc;

    // city, avatar and signature have no setter and are always sent as null
    private String city, nickname, signature, gender, birthday;

    public ProfileRequest(ProfileApi api) {
        this.api = api;
    }

    /**
     * Fills portraitToken, which only removePhoto sends. The token sent by fetchLogin,
     * updateAvatar and fetchGroupDetail comes from setAccessToken.
     */
    public ProfileRequest setToken(String portraitToken) {
        this.portraitToken = portraitToken;
        return this;
    }

    /**
     * photo is sent only by deletePhoto, and photoFile only by fetchPhoto.
     */
    public ProfileRequest setPhoto(String photo) {
        this.photo = photo;
        return this;
    }

    public ProfileRequest setPhotoFile(String photoFile) {
        this.photoFile = photoFile;
        return this;
    }

    public ProfileRequest setTeamName(String teamName) {
        this.teamName = teamName;
        return this;
    }

    public ProfileRequest setTeamDesc(String teamDesc) {
        this.teamDesc = teamDesc;
        return this;
    }

    public ProfileRequest setTeamId(String teamId) {
        this.teamId = teamId;
        return this;
    }

    public ProfileRequest setTeamIcon(String teamIcon) {
        this.teamIcon = teamIcon;
        return this;
    }

    public ProfileRequest setAccessToken(String token) {
        this.token = token;
        return this;
    }

    public ProfileRequest setGender(String gender) {
        this.gender = gender;
        return this;
    }

    public ProfileRequest setExtra2(String extra2) {
        this.extra2 = extra2;
        return this;
    }

    public ProfileRequest setNickname(String nickname) {
        this.nickname = nickname;
        return this;
    }

    public ProfileRequest setExtra1(String extra1) {
        this.extra1 = extra1;
        return this;
    }

    public ProfileRequest setBirthday(String birthday) {
        this.birthday = birthday;
        return this;
    }

    public ProfileRequest setExtra3(String extra3) {
        this.extra3 = extra3;
        return this;
    }

    public ProfileRequest setExtra4(String extra4) {
        this.extra4 = extra4;
        return this;
    }

    public ProfileRequest setExtra5(String extra5) {
        this.extra5 = extra5;
        return this;
    }

    public ProfileRequest setExtra6(String extra6) {
        this.extra6 = extra6;
        return this;
    }

    public ProfileRequest setExtra7(String extra7) {
        this.extra7 = extra7;
        return this;
    }

    public ProfileRequest setExtra8(String extra8) {
        this.extra8 = extra8;
        return this;
    }

    public ProfileRequest setExtra9(String extra9) {
        this.extra9 = extra9;
        return this;
    }

    public ProfileRequest setExtra10(String extra10) {
        this.extra10 = extra10;
        return this;
    }

    public ProfileRequest setExtra11(String extra11) {
        this.extra11 = extra11;
        return this;
    }

    public ProfileRequest setExtra12(String extra12) {
        this.extra12 = extra12;
        return this;
    }

    public ProfileRequest setExtra13(String extra13) {
        this.extra13 = extra13;
        return this;
    }

    public ProfileRequest setExtra14(String extra14) {
        this.extra14 = extra14;
        return this;
    }

    public n<HttpResp<LoginBean>> fetchLogin() {
        // Of the extras, only extra1 and extra2 are sent here.
        return api.completeProfile(url, token, nickname, gender, birthday, city, avatar, signature, extra1, extra2);
    }


    public n<HttpResp> updateProfile() {
        // Sends extra3 to extra9 in order, with no token.
        return api.editMakingFriendsCondition(url, extra3, extra4, extra5, extra6, extra7, extra8, extra9);
    }


    public n<HttpResp> updateAvatar() {
        // The arguments are positional, and the extras go out as 4, 10, 11, 5, 12, 8, 13, 14. On a
        // shared builder, extra4, extra5 and extra8 also feed updateProfile.
        return api.editProfile(url, token, birthday, nickname, extra4, extra10, extra11, extra5,
                extra12, extra8, extra13, extra14);
    }


    public n<HttpResp<Photo>> fetchPhoto() {
        return api.uploadPhoto(url, photoFile);
    }

    public n<HttpResp<GroupDetailBean>> fetchGroupDetail() {
        // Sends token, teamName, teamDesc and teamIcon. teamId is used only by updateGroup.
        return api.createTeam(url, token, teamName, teamDesc, teamIcon);
    }


    public n<HttpResp> updateGroup() {
        // Sends teamId and teamDesc; teamName and teamIcon are not included.
        return api.editTeamIcon(url, teamId, teamDesc);
    }


    public n<HttpResp> deletePhoto() {
        return api.uploadSticker(url, photo);
    }


    public n<HttpResp> removePhoto() {
        return api.uploadPortrait(url, portraitToken);
    }


}
