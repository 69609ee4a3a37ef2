// Stand-in API server (stand-in for the app's HTTP API host): start area — sms code, phone/WeChat login, register, user info.
package com.calvevik.stubserver;

import com.calvevik.date.http.ApiUrls;
import com.google.gson.JsonObject;

/**
 * Login and profile paths. Phone login is three steps, as LoginActivity sends them: smsAuthPath (phone,
 * area_code) sends a 5-digit code; authGetSignPath (phone, code) trades it for a sign_token;
 * authHasInvitePath (sign_token) says whether the phone is new; smsLoginPath (sign_token [, share_code])
 * logs in. A new or unfinished account gets temp_id and finishes at completeProfile.
 */
public final class UserApi {

    /** ApiUrls has no name for it; the app's ProfileApi.completeProfile posts here. */
    public static final String COMPLETE_PROFILE_PATH = "/user/register/completeProfile";

    private UserApi() {
    }

    static void register(Router r) {
        r.on(ApiUrls.smsAuthPath, UserApi::smsSend);
        r.on(ApiUrls.authGetSignPath, UserApi::authGetSign);
        r.on(ApiUrls.authHasInvitePath, UserApi::authHasInvite);
        r.on(ApiUrls.smsLoginPath, UserApi::smsLogin);
        r.on(ApiUrls.bindPhonePath, UserApi::bindPhone);
        r.on(ApiUrls.wxLoginPath, UserApi::wxLogin);
        r.on(ApiUrls.googleLoginPath, (c, s) -> oauthLogin(c, s, "google"));
        r.on(ApiUrls.facebookLoginPath, (c, s) -> oauthLogin(c, s, "facebook"));
        r.on(COMPLETE_PROFILE_PATH, UserApi::completeProfile);
        r.on(ApiUrls.userInfoPath, SignedIn.of(UserApi::userInfo));
        r.on(ApiUrls.userIndexPath, SignedIn.of(UserApi::userIndex));
        r.on(ApiUrls.nicknameGeneratorPath, UserApi::nickname);
        r.on(ApiUrls.authStartPath, UserApi::authStart);
    }

    // ---- sms and phone login ----

    static ApiReply smsSend(ApiCall call, StubState s) {
        String phone = call.str("phone");
        String area = areaOf(call);
        ApiReply bad = checkPhone(phone, area);
        if (bad != null) {
            return bad;
        }
        StubState.SmsCode last = s.smsCodes.get(StubState.key(phone, area));
        if (last != null && s.now() - last.sentAt < StubState.SMS_RESEND_MS) {
            return ApiReply.error(ApiReply.SMS_TOO_OFTEN, "验证码发送太频繁，请稍后再试");
        }
        s.sendSms(phone, area);
        JsonObject info = new JsonObject();
        info.addProperty("status", 1);
        return ApiReply.ok(info);
    }

    static ApiReply authGetSign(ApiCall call, StubState s) {
        String phone = call.str("phone");
        String area = areaOf(call);
        ApiReply bad = checkPhone(phone, area);
        if (bad != null) {
            return bad;
        }
        if (!call.has("code")) {
            return ApiReply.error(ApiReply.BAD_PARAM, "请输入验证码");
        }
        StubState.User existing = s.userByPhone(phone, area);
        if (existing != null && existing.loginDisabled) {
            return disabled(existing);
        }
        if (!s.checkSms(phone, area, call.str("code"))) {
            return ApiReply.error(ApiReply.BAD_SMS_CODE, "验证码错误或已过期");
        }
        JsonObject info = new JsonObject();
        info.addProperty("sign_token", s.newSignToken(phone, area));
        return ApiReply.ok(info);
    }

    static ApiReply authHasInvite(ApiCall call, StubState s) {
        String key = s.phoneOfSign(call.str("sign_token"));
        if (key == null) {
            return ApiReply.error(ApiReply.BAD_SIGN, "登录已过期，请重新获取验证码");
        }
        StubState.User u = userOfKey(s, key);
        if (u != null && u.loginDisabled) {
            return disabled(u);
        }
        JsonObject info = new JsonObject();
        info.addProperty("need_invite", u == null || !u.profileComplete ? 1 : 0);
        return ApiReply.ok(info);
    }

    /** smsLoginPath: sign_token (LoginActivity) or phone + code (BindPhoneActivity). */
    static ApiReply smsLogin(ApiCall call, StubState s) {
        String key;
        if (call.has("sign_token")) {
            key = s.phoneOfSign(call.str("sign_token"));
            if (key == null) {
                return ApiReply.error(ApiReply.BAD_SIGN, "登录已过期，请重新获取验证码");
            }
        } else if (call.has("phone") && call.has("code")) {
            String area = areaOf(call);
            if (!s.checkSms(call.str("phone"), area, call.str("code"))) {
                return ApiReply.error(ApiReply.BAD_SMS_CODE, "验证码错误或已过期");
            }
            key = StubState.key(call.str("phone"), area);
        } else {
            return ApiReply.error(ApiReply.BAD_PARAM, "缺少参数 sign_token");
        }
        StubState.User u = userOfKey(s, key);
        if (u != null && u.loginDisabled) {
            return disabled(u);
        }
        if (u == null) {
            int dash = key.indexOf('-');
            u = s.newUser(key.substring(dash + 1), key.substring(0, dash));
        }
        ApiReply invite = applyInvite(call.str("share_code"), u, s);
        if (invite != null) {
            return invite;
        }
        s.dropSign(call.str("sign_token"));
        return ApiReply.ok(loginInfo(u, s));
    }

    /** bindPhonePath: a WeChat user (sign from wxLoginPath) binds the phone of sign_token. */
    static ApiReply bindPhone(ApiCall call, StubState s) {
        String openid = s.wxSigns.get(call.str("sign"));
        if (openid == null) {
            return ApiReply.error(ApiReply.BAD_SIGN, "微信授权已过期，请重新登录");
        }
        String key = s.phoneOfSign(call.str("sign_token"));
        if (key == null) {
            return ApiReply.error(ApiReply.BAD_SIGN, "登录已过期，请重新获取验证码");
        }
        StubState.User u = userOfKey(s, key);
        if (u != null && u.loginDisabled) {
            return disabled(u);
        }
        if (u != null && !u.wxOpenid.isEmpty() && !u.wxOpenid.equals(openid)) {
            return ApiReply.error(ApiReply.BAD_PARAM, "该手机号已绑定其他微信");
        }
        if (u == null) {
            int dash = key.indexOf('-');
            u = s.newUser(key.substring(dash + 1), key.substring(0, dash));
        }
        ApiReply invite = applyInvite(call.str("share_code"), u, s);
        if (invite != null) {
            return invite;
        }
        u.wxOpenid = openid;
        s.wxSigns.remove(call.str("sign"));
        s.dropSign(call.str("sign_token"));
        return ApiReply.ok(loginInfo(u, s));
    }

    /** wxLoginPath: code from WeChat. A known openid with a phone logs in; else a sign to bind a phone. */
    static ApiReply wxLogin(ApiCall call, StubState s) {
        String code = call.str("code");
        if (code.isEmpty()) {
            return ApiReply.error(ApiReply.BAD_PARAM, "缺少参数 code");
        }
        if (s.usedWxCodes.contains(code)) {
            return ApiReply.error(ApiReply.BAD_WX_CODE, "微信授权码已使用，请重新授权");
        }
        s.usedWxCodes.add(code);
        String openid = s.wxCodes.remove(code);
        if (openid == null) {
            // A code the WeChat stand-in made without telling this server: the openid follows from it.
            openid = "wx_" + code;
        }
        StubState.User u = s.userByOpenid(openid);
        if (u != null && u.loginDisabled) {
            return disabled(u);
        }
        if (u == null || u.phone.isEmpty()) {
            String sign = s.randomToken(24);
            s.wxSigns.put(sign, openid);
            JsonObject info = new JsonObject();
            info.addProperty("sign", sign);
            return ApiReply.ok(info);
        }
        return ApiReply.ok(loginInfo(u, s));
    }

    /** Third-party (Google/Facebook) login: access_token of the provider + its user_id. */
    static ApiReply oauthLogin(ApiCall call, StubState s, String provider) {
        String openId = call.str("user_id");
        if (openId.isEmpty() || !call.has("access_token")) {
            return ApiReply.error(ApiReply.BAD_PARAM, "授权失败");
        }
        String key = provider + "_" + openId;
        StubState.User u = s.userByOauth(key);
        if (u == null) {
            u = s.newUser("", "86");
            u.oauthId = key;
        }
        if (u.loginDisabled) {
            return disabled(u);
        }
        JsonObject info = loginInfo(u, s);
        if (!info.has("access_token")) {
            // RegisterSexActivity follows with the token, not a temp id.
            info.addProperty("access_token", s.login(u));
        }
        return ApiReply.ok(info);
    }

    // ---- register ----

    /** completeProfile: access_token or temp_id; name, sex, birth_year, avatar, city, city_code, province, share_code. */
    static ApiReply completeProfile(ApiCall call, StubState s) {
        StubState.User u = s.userByToken(call.token());
        String tempId = call.str("temp_id");
        if (u == null && !tempId.isEmpty()) {
            u = s.user(s.tempIds.get(tempId));
        }
        if (u == null) {
            return ApiReply.error(ApiReply.NOT_LOGGED_IN, "请先登录");
        }
        if (u.loginDisabled) {
            return disabled(u);
        }
        if (u.profileComplete) {
            return ApiReply.error(ApiReply.ALREADY_REGISTERED, "已完成注册");
        }
        String name = call.first("name", "nickname");
        if (name.isEmpty()) {
            return ApiReply.error(ApiReply.BAD_PARAM, "请填写昵称");
        }
        if (name.length() > 16) {
            return ApiReply.error(ApiReply.BAD_PARAM, "昵称不能超过16个字");
        }
        int sex = parseInt(call.first("sex", "gender"), u.sex);
        if (sex != 1 && sex != 2) {
            return ApiReply.error(ApiReply.BAD_PARAM, "请选择性别");
        }
        int birthYear = parseInt(call.str("birth_year"), u.birthYear);
        if (call.has("birth_year")) {
            int age = s.currentYear() - birthYear;
            if (age < 18 || age > 80) {
                return ApiReply.error(ApiReply.BAD_PARAM, "出生年份不正确");
            }
        }
        ApiReply invite = applyInvite(call.str("share_code"), u, s);
        if (invite != null) {
            return invite;
        }
        u.nickname = name;
        u.sex = sex;
        u.birthYear = birthYear;
        if (call.has("avatar")) {
            u.avatar = call.str("avatar");
        }
        if (call.has("city")) {
            u.city = call.str("city");
        }
        if (call.has("city_code")) {
            u.cityCode = call.str("city_code");
        }
        if (call.has("province")) {
            u.province = call.str("province");
        }
        u.profileComplete = true;
        // The temp id stays mapped, so sending it again answers ALREADY_REGISTERED.
        return ApiReply.ok(loginInfo(u, s));
    }

    // ---- user info ----

    /** user/user/info: access_token, user_id (default: self). */
    static ApiReply userInfo(ApiCall call, StubState s, StubState.User viewer) {
        StubState.User target = call.has("user_id") ? s.user(call.str("user_id")) : viewer;
        if (target == null) {
            return ApiReply.error(ApiReply.NOT_FOUND, "用户不存在");
        }
        return ApiReply.ok(userJson(target, viewer, s));
    }

    static ApiReply userIndex(ApiCall call, StubState s, StubState.User viewer) {
        return ApiReply.ok(userJson(viewer, viewer, s));
    }

    /** nicknameGeneratorPath: a random name no member uses yet. */
    static ApiReply nickname(ApiCall call, StubState s) {
        String name = "";
        for (int i = 0; i < 30 && name.isEmpty(); i++) {
            String n = s.nickAdjectives.get(s.nextInt(s.nickAdjectives.size()))
                    + s.nickNouns.get(s.nextInt(s.nickNouns.size()));
            if (!nameTaken(s, n)) {
                name = n;
            }
        }
        while (name.isEmpty() || nameTaken(s, name)) {
            name = s.nickNouns.get(s.nextInt(s.nickNouns.size())) + (100 + s.nextInt(900));
        }
        JsonObject info = new JsonObject();
        info.addProperty("nickname", name);
        return ApiReply.ok(info);
    }

    /** authStartPath: the device report when the app starts; says whether this device is new. */
    static ApiReply authStart(ApiCall call, StubState s) {
        String key = call.first("oaid", "imei_md5", "android_id", "remote_ip");
        boolean first = !key.isEmpty() && !s.devices.containsKey(key);
        if (!key.isEmpty()) {
            s.devices.put(key, new java.util.LinkedHashMap<>(call.params()));
        }
        JsonObject info = new JsonObject();
        info.addProperty("is_first", first);
        info.addProperty("status", key.isEmpty() ? 0 : 1);
        return ApiReply.ok(info);
    }

    // ---- shared ----

    /** The LoginBean the app parses: temp_id when the profile is not finished, else the tokens. */
    static JsonObject loginInfo(StubState.User u, StubState s) {
        JsonObject info = new JsonObject();
        info.addProperty("user_id", u.id);
        info.addProperty("unique_id", u.uniqueId);
        String inviter = "";
        StubState.User by = s.user(u.invitedBy);
        if (by != null) {
            inviter = by.shareCode;
        }
        info.addProperty("invitation_code", inviter);
        if (!u.profileComplete) {
            info.addProperty("temp_id", s.tempIdOf(u));
            info.addProperty("is_new", 1);
        } else {
            info.addProperty("access_token", s.login(u));
            info.addProperty("im_token", StubState.imToken(u.imPassword));
            info.addProperty("rtm_token", u.rtmToken);
            info.addProperty("is_new", 0);
        }
        JsonObject ui = new JsonObject();
        ui.addProperty("id", u.id);
        ui.addProperty("user_id", u.id);
        ui.addProperty("nickname", u.nickname);
        ui.addProperty("name", u.nickname);
        ui.addProperty("sex", u.sex);
        ui.addProperty("avatar", u.avatar);
        ui.addProperty("birth_year", u.birthYear);
        ui.addProperty("mobile", u.phone.isEmpty() ? "" : StubState.base64(u.phone));
        ui.addProperty("area_code", u.areaCode);
        info.add("user_info", ui);
        return info;
    }

    /** The UserInfo the app parses; phone and account links only for the owner. */
    static JsonObject userJson(StubState.User u, StubState.User viewer, StubState s) {
        boolean self = u == viewer;
        JsonObject o = new JsonObject();
        o.addProperty("id", u.id);
        o.addProperty("unique_id", u.uniqueId);
        o.addProperty("sex", u.sex);
        o.addProperty("name", u.nickname);
        o.addProperty("avatar", u.avatar);
        o.addProperty("birth_year", u.birthYear);
        o.addProperty("age", u.age(s.currentYear()));
        o.addProperty("slogan", u.slogan);
        o.addProperty("status", u.loginDisabled ? 0 : 1);
        o.addProperty("is_online", s.sessions.containsValue(u.id) ? "1" : "0");
        JsonObject place = new JsonObject();
        place.addProperty("province", u.province);
        place.addProperty("city", u.city);
        place.addProperty("locVal", u.province.isEmpty() ? u.city : u.province + " " + u.city);
        place.addProperty("code", parseInt(u.cityCode, 0));
        o.add("place", place);
        if (self) {
            o.addProperty("phone", u.phone);
            o.addProperty("area_code", parseInt(u.areaCode, 86));
            o.addProperty("coin", u.coin);
            o.addProperty("money", "0");
            o.addProperty("share_code", u.shareCode);
            o.addProperty("has_recharge", u.hasRecharge ? 1 : 0);
            o.addProperty("is_band_wx", u.wxOpenid.isEmpty() ? 0 : 1);
            o.addProperty("is_first", u.hasRecharge ? "0" : "1");
        }
        return o;
    }

    static ApiReply notLoggedIn() {
        return ApiReply.error(ApiReply.NOT_LOGGED_IN, "登录已失效，请重新登录");
    }

    static ApiReply disabled(StubState.User u) {
        return ApiReply.error(ApiReply.LOGIN_DISABLED,
                u.disabledReason.isEmpty() ? "该账号已被禁止登录" : u.disabledReason);
    }

    /** Records the inviter of an unfinished account; an unknown code is an error. */
    private static ApiReply applyInvite(String code, StubState.User u, StubState s) {
        if (code.isEmpty() || "undefined".equals(code) || !u.invitedBy.isEmpty() || u.profileComplete) {
            return null;
        }
        StubState.User inviter = s.userByShareCode(code);
        if (inviter == null || inviter == u) {
            return ApiReply.error(ApiReply.BAD_INVITE_CODE, "邀请码错误");
        }
        u.invitedBy = inviter.id;
        return null;
    }

    private static ApiReply checkPhone(String phone, String area) {
        if (phone.isEmpty()) {
            return ApiReply.error(ApiReply.BAD_PARAM, "请输入手机号");
        }
        if (!phone.matches("[0-9]+")) {
            return ApiReply.error(ApiReply.BAD_PARAM, "手机号格式不正确");
        }
        if ("86".equals(area) ? !phone.matches("1[0-9]{10}") : phone.length() < 6) {
            return ApiReply.error(ApiReply.BAD_PARAM, "手机号格式不正确");
        }
        return null;
    }

    private static String areaOf(ApiCall call) {
        String a = call.str("area_code").replace("+", "");
        return a.isEmpty() ? "86" : a;
    }

    private static StubState.User userOfKey(StubState s, String key) {
        int dash = key.indexOf('-');
        return s.userByPhone(key.substring(dash + 1), key.substring(0, dash));
    }

    private static boolean nameTaken(StubState s, String name) {
        for (StubState.User u : s.users.values()) {
            if (name.equals(u.nickname)) {
                return true;
            }
        }
        return false;
    }

    static int parseInt(String v, int def) {
        try {
            return Integer.parseInt(v.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }
}
