/*
 * Collects profile, registration, group and picture parameters for ProfileApi through chained
 * setters. Each send method picks its own subset of fields, placed in the fixed argument order of
 * the matching API method. Several setters alias one field: setGroupName, setIntroduction,
 * setAvatarPath and setIcon feed the team fields, setPic feeds photoFile, and setSex also sets
 * gender. The access token sits in the inherited url, which withToken fills. editDetail and
 * updateDetail fall back through accessToken() to the value from setToken, which is stored in
 * portraitToken.
 */
package com.calvevik.date.main.http.user.request;

import com.calvevik.date.login.bean.LoginBean;
import com.calvevik.date.main.http.ApiConfig;
import com.calvevik.date.main.http.user.api2.ProfileApi;
import com.calvevik.date.main.http.user.model.Photo;
import com.calvevik.date.main.message.bean.GroupDetailBean;
import com.calvevik.date.model.HttpResp;

import io.reactivex.Observable;

public class ProfileRequest extends ApiConfig {

    private final ProfileApi api;

    /**
     * token is set only by setAccessToken and sent only by fetchLogin and updateAvatar.
     */
    private String token, avatar;
    private String photo;
    private String photoFile;

    /**
     * Written by setToken. removePhoto sends it, and accessToken() returns it when url is null.
     */
    private String portraitToken;

    /**
     * These are positional slots that each send method maps into its own API arguments. For
     * example, updateProfile sends extra3 through extra9 in order, while updateAvatar sends
     * extra4, extra10, extra11, extra5, extra12, extra8, extra13 and extra14.
     */
    private String extra1, extra2, extra3, extra4,
            extra5, extra6, extra7, extra8, extra9, extra10, extra11, extra12, extra13, extra14;

    private String teamName, teamId, teamIcon, teamDesc;

    // city, avatar and signature have no setter and are always sent as null
    private String city, nickname, signature, gender, birthday;

    /**
     * birthYear takes precedence over birthday in execute and updateDetail. inviteCode and tempId
     * go only to execute, and isLive goes only to fetchGroupDetail.
     */
    private String birthYear, inviteCode, tempId, isLive;

    // Set by UserRepository; job goes out as job_id, the others are kept with the request.
    private String uid, job, sex, email, hobby, interest, seekType, vector, vectorId;

    public ProfileRequest(ProfileApi api) {
        this.api = api;
    }

    /**
     * Fills portraitToken, not token. removePhoto sends portraitToken, and accessToken() falls
     * back to it, while setAccessToken fills token instead.
     */
    public ProfileRequest setToken(String portraitToken) {
        this.portraitToken = portraitToken;
        return this;
    }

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

    public Observable<HttpResp<LoginBean>> fetchLogin() {
        // Sends the setAccessToken value next to url. execute calls the same endpoint with a
        // different field layout, so the two are not interchangeable.
        return api.completeProfile(url, token, nickname, gender, birthday, city, avatar, signature, extra1, extra2);
    }


    public Observable<HttpResp> updateProfile() {
        // Sends only url and extras 3 to 9. No other field of this builder reaches this call.
        return api.editMakingFriendsCondition(url, extra3, extra4, extra5, extra6, extra7, extra8, extra9);
    }


    public Observable<HttpResp> updateAvatar() {
        // Here birthday and nickname follow token, whereas send and updateDetail put nickname in
        // the first data slot.
        return api.editProfile(url, token, birthday, nickname, extra4, extra10, extra11, extra5,
                extra12, extra8, extra13, extra14);
    }


    public Observable<HttpResp<Photo>> fetchPhoto() {
        // photoFile comes from setPhotoFile or its alias setPic.
        return api.uploadPhoto(url, photoFile);
    }

    public Observable<HttpResp<GroupDetailBean>> fetchGroupDetail() {
        // Creates a group: teamName, teamDesc (intro), teamIcon and isLive. teamId is used only by
        // updateGroup.
        return api.createTeam(url, teamName, teamDesc, teamIcon, isLive);
    }


    public Observable<HttpResp> updateGroup() {
        // Sends teamId and the icon (setIcon/setTeamIcon).
        return api.editTeamIcon(url, teamId, teamIcon);
    }


    public Observable<HttpResp> deletePhoto() {
        // Sends photo, which both setPhoto and setImageUrl write, so the later call wins.
        return api.uploadSticker(url, photo);
    }


    public Observable<HttpResp> removePhoto() {
        return api.uploadPortrait(url, portraitToken);
    }

    /** The access token sent as access_token. */
    @Override
    public ProfileRequest withToken(String token) {
        // Overriding with a ProfileRequest return type keeps chaining on this class's setters. The
        // token goes into url, which every send method passes first, directly or through
        // accessToken().
        this.url = token;
        return this;
    }

    public ProfileRequest setAvatar(String avatar) {
        this.avatar = avatar;
        return this;
    }

    public ProfileRequest setBirthYear(String birthYear) {
        this.birthYear = birthYear;
        return this;
    }

    /** Share code of the inviter. */
    public ProfileRequest setInviteCode(String inviteCode) {
        this.inviteCode = inviteCode;
        return this;
    }

    /** Id of a registration not finished yet. */
    public ProfileRequest setTempId(String tempId) {
        this.tempId = tempId;
        return this;
    }

    public ProfileRequest setGroupName(String name) {
        return setTeamName(name);
    }

    public ProfileRequest setIntroduction(String intro) {
        return setTeamDesc(intro);
    }

    public ProfileRequest setAvatarPath(String icon) {
        return setTeamIcon(icon);
    }

    public ProfileRequest setIcon(String icon) {
        return setTeamIcon(icon);
    }

    /** "1" when the group may go live. */
    public ProfileRequest setLiveEnabled(String isLive) {
        this.isLive = isLive;
        return this;
    }

    /** The picture uploaded to the album (fetchPhoto). */
    public ProfileRequest setPic(String pic) {
        return setPhotoFile(pic);
    }

    /** The sticker picture (deletePhoto sends it as the sticker url). */
    public ProfileRequest setImageUrl(String imageUrl) {
        this.photo = imageUrl;
        return this;
    }

    /** Finishes registration: nickname, gender, birth year, avatar, invite code, temp id. */
    public Observable<HttpResp<LoginBean>> execute() {
        // birthYear wins over birthday. With birthYear null and birthday "1990-01-01" the third
        // argument is "1990-01-01", and with both set birthYear is sent. The two nulls take the
        // slots that fetchLogin fills with avatar and signature.
        return api.completeProfile(url, nickname, birthYear != null ? birthYear : birthday, gender, avatar,
                city, null, null, inviteCode, tempId);
    }

    /** Saves the avatar (and nickname/birth year when set) to the profile. */
    public Observable<HttpResp> send() {
        // Passes only nickname, avatar and birthYear, and the nine nulls fill the remaining
        // editProfile slots. It uses url directly, without the portraitToken fallback, and unlike
        // updateDetail it never substitutes birthday.
        return api.editProfile(url, nickname, avatar, birthYear, null, null, null, null, null, null, null, null);
    }

    // ---- builder names used by UserRepository (its setToken carries the access token) ----

    private String accessToken() {
        // Returns url when withToken set it, otherwise the setToken value, or null when neither
        // was set.
        return url != null ? url : portraitToken;
    }

    public ProfileRequest setUid(String uid) {
        this.uid = uid;
        return this;
    }

    public ProfileRequest setUserId(String userId) {
        return setUid(userId);
    }

    public ProfileRequest setNick(String nick) {
        return setNickname(nick);
    }

    public ProfileRequest setSex(String sex) {
        this.sex = sex;
        // Keeps the value in sex and also routes it through setGender, so gender is what the send
        // methods transmit.
        return setGender(sex);
    }

    public ProfileRequest setJob(String job) {
        this.job = job;
        return this;
    }

    public ProfileRequest setEmail(String email) {
        this.email = email;
        return this;
    }

    public ProfileRequest setHobby(String hobby) {
        this.hobby = hobby;
        return this;
    }

    public ProfileRequest setInterest(String interest) {
        this.interest = interest;
        return this;
    }

    public ProfileRequest setSeekType(String seekType) {
        this.seekType = seekType;
        return this;
    }

    public ProfileRequest setVector(String vector) {
        this.vector = vector;
        return this;
    }

    public ProfileRequest setVectorId(String vectorId) {
        this.vectorId = vectorId;
        return this;
    }

    /** Saves name, avatar, birth year and job of the profile. */
    /** Saves the edited profile fields; null ones are left out and stay as they are. */
    public Observable<HttpResp> editDetail(String name, String birthYear, String height, String salaryId, String jobId,
                                           String education, String marriage, String placeCode, String hometownCode, String slogan) {
        // Takes its data as arguments instead of builder fields, using only the token from the
        // builder. The avatar slot is always null here, so send or updateDetail are the methods
        // that change the avatar.
        return api.editProfile(accessToken(), name, null, birthYear, height, salaryId, jobId, education, marriage,
                placeCode, hometownCode, slogan);
    }

    public Observable<HttpResp> updateDetail() {
        // job lands in the same slot that editDetail fills with jobId, and birthYear again wins
        // over birthday.
        return api.editProfile(accessToken(), nickname, avatar, birthYear != null ? birthYear : birthday,
                null, null, job, null, null, null, null, null);
    }
}
