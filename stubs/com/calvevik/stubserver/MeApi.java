// Stand-in API server (stand-in for the app's HTTP API host): Me area — profile, album, labels, follow, blacklist, settings, wallet, recharge, VIP, nobility, coupons, tasks, certification, report.
package com.calvevik.stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import com.calvevik.date.http.ApiUrls;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomNotification;

/**
 * The Me paths. Their state (per server state, in {@link MeState}) keeps each user's profile extras, album,
 * labels, follows, blacklist, settings, wallet, orders, VIP, nobility, coupons, tasks, certification and reports.
 * Orders are created unpaid; nothing here pays them, so a recharge adds no coins.
 */
public final class MeApi {

    public static final String USER_EDIT_PATH = "/user/user/edit";
    public static final String USER_EDIT_NEED_PATH = "/user/user/editNeed";
    public static final String ALBUM_DELETE_PATH = "/user/album/delete";
    public static final String FOLLOW_PATH = "/user/user/follow";
    public static final String BLACKLIST_PATH = "/user/user/blacklist";
    public static final String SET_BLACKLIST_PATH = "/user/user/setBlacklist";
    public static final String TO_COIN_PATH = "/user/account/toCoin";
    public static final String CONSUME_RECORDS_PATH = "/user/account/consumeRecords";
    public static final String GREET_SET_PATH = "/chat/greet/greetSet";
    public static final String INCOMES_PATH = "/user/account/rewardsV1";
    public static final String OUTPUTS_PATH = "/user/account/outputs";
    public static final String WITHDRAWS_PATH = "/user/account/withdraws";
    public static final String REPORT_PATH = "/report/report/report";
    public static final String REPORT_REASON_PATH = "/user/sup/contentReason";
    public static final String DESTROY_PATH = "/user/user/destroy";
    public static final String VERIFY_TOKEN_PATH = "/user/user/verifyToken";
    public static final String VERIFY_RESULT_PATH = "/user/user/verifyResult";
    public static final String REWARD_DETAIL_PATH = "/user/account/rewardDetail";
    public static final String DELETE_VIDEO_PATH = "/user/auth/deleteUserVideo";
    public static final String LIKE_ME_COUNT_PATH = "/api/user/recUserLike/getLikeMeCount";
    /** A nobility setting the user's rank does not allow (the app shows the message in a tip dialog). */
    public static final int NOBLE_REQUIRED = 800005;

    /** The Me state of each server state. */
    private static final Map<StubState, MeState> STATES = new WeakHashMap<>();

    private MeApi() {
    }

    /** The Me state that goes with a server state (tests read and set it). */
    public static synchronized MeState state(StubState s) {
        return STATES.computeIfAbsent(s, k -> new MeState());
    }

    static void register(Router r) {
        r.on(ApiUrls.userInfoPath, SignedIn.of(MeApi::userInfo));
        r.on(ApiUrls.roomBanReasonPath, SignedIn.of(MeApi::banReasons));
        r.on(ApiUrls.userToSwitchPath, SignedIn.of(MeApi::banSwitch));
        r.on(ApiUrls.userIndexPath, SignedIn.of(MeApi::userInfo));
        r.on(USER_EDIT_PATH, SignedIn.of(MeApi::editProfile));
        r.on(USER_EDIT_NEED_PATH, SignedIn.of(MeApi::editNeed));
        r.on(ApiUrls.albumUploadPath, SignedIn.of(MeApi::uploadPhoto));
        r.on(ALBUM_DELETE_PATH, SignedIn.of(MeApi::deletePhoto));
        r.on(ApiUrls.tagListPath, SignedIn.of(MeApi::tagList));
        r.on(ApiUrls.tagSetPath, SignedIn.of(MeApi::tagSet));
        r.on(FOLLOW_PATH, SignedIn.of(MeApi::follow));
        r.on(BLACKLIST_PATH, SignedIn.of(MeApi::blacklist));
        r.on(SET_BLACKLIST_PATH, SignedIn.of(MeApi::setBlacklist));
        r.on(ApiUrls.userCheckPath, SignedIn.of(MeApi::userCheck));
        r.on(ApiUrls.userHideScreenPath, SignedIn.of((c, s, u) -> flag(c, s, u, "hide_screen")));
        r.on(ApiUrls.userLevelSetFlagPath, SignedIn.of((c, s, u) -> flag(c, s, u, "level_flag")));
        r.on(ApiUrls.rechargeMenuPath, SignedIn.of(MeApi::rechargeMenu));
        r.on(ApiUrls.rechargePath, SignedIn.of(MeApi::recharge));
        r.on(ApiUrls.RECHARGE_ORDER, SignedIn.of(MeApi::recharge));
        r.on(ApiUrls.rechargePlatformPath, SignedIn.of(MeApi::rechargePlatform));
        r.on(ApiUrls.RECHARGE_WAYS, SignedIn.of(MeApi::rechargePlatform));
        r.on(TO_COIN_PATH, SignedIn.of(MeApi::toCoin));
        r.on(ApiUrls.MONEY_EXCHANGE, SignedIn.of(MeApi::toCoin));
        r.on(CONSUME_RECORDS_PATH, SignedIn.of(MeApi::consumeRecords));
        r.on(INCOMES_PATH, SignedIn.of((c, s, u) -> bill(c, s, u, p -> p.incomes, "money")));
        r.on(OUTPUTS_PATH, SignedIn.of((c, s, u) -> bill(c, s, u, p -> p.outputs, "money")));
        r.on(WITHDRAWS_PATH, SignedIn.of((c, s, u) -> bill(c, s, u, p -> p.withdraws, "total_money")));
        r.on(ApiUrls.toWithdrawPath, SignedIn.of(MeApi::toWithdraw));
        r.on(ApiUrls.memberIndexPath, SignedIn.of(MeApi::memberIndex));
        r.on(ApiUrls.memberSelfPath, SignedIn.of(MeApi::memberSelf));
        r.on(ApiUrls.memberRenewPath, SignedIn.of(MeApi::memberRenew));
        r.on(ApiUrls.memberRewardPath, SignedIn.of(MeApi::memberReward));
        r.on(ApiUrls.PATH_NOBLE_INDEX, SignedIn.of(MeApi::nobleIndex));
        r.on(ApiUrls.nobleSelfPath, SignedIn.of(MeApi::nobleSelf));
        r.on(ApiUrls.nobleSetPath, SignedIn.of(MeApi::nobleSet));
        r.on(ApiUrls.nobleRenewPath, SignedIn.of(MeApi::nobleRenew));
        r.on(ApiUrls.couponListPath, SignedIn.of(MeApi::couponList));
        r.on(ApiUrls.couponCheckPath, SignedIn.of(MeApi::couponCheck));
        r.on(ApiUrls.taskListPath, SignedIn.of(MeApi::taskList));
        r.on(ApiUrls.taskReceivePath, SignedIn.of(MeApi::taskReceive));
        r.on("/user/task/everydayRed", SignedIn.of(MeApi::everydayRed));
        r.on(ApiUrls.REAL_CERTIFICATION_INFO, SignedIn.of(MeApi::certInfo));
        r.on(ApiUrls.REAL_CERTIFICATION_UPLOAD, SignedIn.of(MeApi::certUpload));
        r.on(GREET_SET_PATH, SignedIn.of(MeApi::greetSet));
        r.on(ApiUrls.greetListPath, SignedIn.of(MeApi::greetList));
        r.on(ApiUrls.greetDefaultPath, SignedIn.of(MeApi::greetDefault));
        r.on(ApiUrls.greetNamePath, SignedIn.of(MeApi::greetName));
        r.on(ApiUrls.greetDelPath, SignedIn.of(MeApi::greetDel));
        r.on(ApiUrls.oneConverseUserConfigPath, SignedIn.of(MeApi::chargeUserConfig));
        r.on(ApiUrls.oneConverseConfigPath, SignedIn.of(MeApi::chargeConfig));
        r.on(ApiUrls.oneConverseSetUserConfigPath, SignedIn.of(MeApi::chargeSetPrice));
        r.on(ApiUrls.oneConverseSetFlagPath, SignedIn.of(MeApi::chargeSetFlag));
        r.on(ApiUrls.linkIndexV1Path, SignedIn.of(MeApi::linkIndex));
        r.on(ApiUrls.linkDetailV1Path, SignedIn.of(MeApi::linkDetail));
        r.on(ApiUrls.linkRewardDetailTotalPath, SignedIn.of(MeApi::linkRewards));
        r.on(ApiUrls.userSloganListPath, SignedIn.of(MeApi::slogans));
        r.on(ApiUrls.userAddSloganPath, SignedIn.of(MeApi::addSlogan));
        r.on(ApiUrls.planetChatCardPath, SignedIn.of(MeApi::chatCard));
        r.on(ApiUrls.planetChatCardRecordsPath, SignedIn.of(MeApi::chatCardRecords));
        r.on(ApiUrls.planetMyListPath, SignedIn.of(MeApi::myTeam));
        r.on(ApiUrls.planetTeamListPath, MeApi::teamList);
        r.on(ApiUrls.planetJoinTeamPath, SignedIn.of(MeApi::joinTeam));
        r.on(ApiUrls.planetLuckDrawPath, SignedIn.of(MeApi::drawTimes));
        r.on(ApiUrls.planetCardDrawPath, SignedIn.of(MeApi::drawCard));
        r.on(ApiUrls.planetDrawRecordPath, SignedIn.of(MeApi::drawRecords));
        r.on(REPORT_REASON_PATH, SignedIn.of((c, s, u) -> Paging.list(reasonList())));
        r.on(REPORT_PATH, SignedIn.of(MeApi::report));
        r.on(ApiUrls.proposalPath, SignedIn.of(MeApi::feedback));
        r.on(ApiUrls.recUserLikeMeListPath, SignedIn.of((c, s, u) -> likeList(c, s, u, true)));
        r.on(ApiUrls.recUserLikeDoPath, SignedIn.of(MeApi::doLike));
        r.on(ApiUrls.authUnBindWxPath, SignedIn.of(MeApi::unbindWx));
        r.on(ApiUrls.authBindWxPath, SignedIn.of(MeApi::bindWx));
        r.on(ApiUrls.greetRecordingPath, SignedIn.of(MeApi::voiceSign));
        r.on(ApiUrls.shareRewardPath, SignedIn.of((c, s, u) -> {
            state(s).profile(u.id).sharedInvite = true;
            return ApiReply.ok(new JsonObject());
        }));
        r.on(ApiUrls.recUserLikeMyListPath, SignedIn.of((c, s, u) -> likeList(c, s, u, false)));
        r.on(LIKE_ME_COUNT_PATH, SignedIn.of(MeApi::likeMeCount));
        r.on(ApiUrls.accostRecentlyComeListV2Path, SignedIn.of(MeApi::visitorList));
        r.on(ApiUrls.smsSendPath, MeApi::smsSend);
        r.on(DESTROY_PATH, SignedIn.of(MeApi::destroy));
        r.on(ApiUrls.userSecretEditPath, SignedIn.of(MeApi::secretEdit));
        r.on(ApiUrls.RESET_PRIVATE_PWD, SignedIn.of(MeApi::secretReset));
        r.on(ApiUrls.PRIVATE_CHAT_LIST, SignedIn.of(MeApi::privateList));
        r.on(VERIFY_TOKEN_PATH, SignedIn.of(MeApi::verifyToken));
        r.on(VERIFY_RESULT_PATH, SignedIn.of(MeApi::verifyResult));
        r.on(REWARD_DETAIL_PATH, SignedIn.of(MeApi::rewardDetail));
        r.on(DELETE_VIDEO_PATH, SignedIn.of(MeApi::deleteVideo));
        r.on(ApiUrls.userFriendSetAliasPath, SignedIn.of(MeApi::setAlias));
        r.on(ApiUrls.signConfigPath, SignedIn.of(MeApi::signConfig));
        r.on(ApiUrls.signPath, SignedIn.of(MeApi::signToday));
    }

    /**
     * sign/config (task center): the 7-day cycle as SignInAdapter reads it (prize 1 flowers, 2 a gift; status 2 signed,
     * 0 not yet: status 1 is a level-prize cell, which the cycle has none of), the streak, today's state.
     */
    static ApiReply signConfig(ApiCall call, StubState s, StubState.User u) {
        boolean signedToday = u.signedDays.contains(s.today());
        int streak = HomeApi.streak(u, s);
        int cycle = s.signRewards.size();
        int done = streak == 0 ? 0 : signedToday ? (streak - 1) % cycle + 1 : streak % cycle;
        JsonArray list = new JsonArray();
        for (int i = 0; i < cycle; i++) {
            StubState.SignReward r = s.signRewards.get(i);
            JsonObject o = new JsonObject();
            o.addProperty("day", i + 1);
            o.addProperty("coin", r.coin);
            o.addProperty("status", i < done ? 2 : 0);
            o.addProperty("gift_name", r.giftName);
            o.addProperty("gift_icon", r.giftIcon);
            o.addProperty("prize", "2".equals(r.rewardType) ? 1 : 2);
            list.add(o);
        }
        JsonObject info = new JsonObject();
        info.add("list", list);
        info.addProperty("num", streak);
        info.addProperty("sign", signedToday ? 1 : 0);
        return ApiReply.ok(info);
    }

    /** sign/index: signs today (once); the cycle day's reward is given, coins to the balance. */
    static ApiReply signToday(ApiCall call, StubState s, StubState.User u) {
        if (u.signedDays.contains(s.today())) {
            return ApiReply.error(HomeApi.ALREADY_SIGNED, "今天已经签到过了");
        }
        int before = HomeApi.streak(u, s);
        u.signedDays.add(s.today());
        StubState.SignReward r = s.signRewards.get(before % s.signRewards.size());
        if ("2".equals(r.rewardType)) {
            u.coin += r.coin;
            state(s).profile(u.id).records.add(0, record(s, "签到奖励", r.coin));
        }
        JsonObject info = new JsonObject();
        info.addProperty("is_success", 1);
        info.addProperty("day", before + 1);
        info.addProperty("coin", r.coin);
        info.addProperty("gift_name", r.giftName);
        info.addProperty("gift_icon", r.giftIcon);
        // What it gives, as the reward dialog reads it: 1 flowers, 2 a gift.
        info.addProperty("prize", "2".equals(r.rewardType) ? 1 : 2);
        info.addProperty("next_day", before + 2);
        return ApiReply.ok(info);
    }

    /** friendSetAlias: the member's remark name for user_id; an empty alias removes it. */
    static ApiReply setAlias(ApiCall call, StubState s, StubState.User u) {
        if (s.user(call.str("user_id")) == null) {
            return ApiReply.error(ApiReply.NOT_FOUND, "用户不存在");
        }
        Map<String, String> mine = state(s).aliases.computeIfAbsent(u.id, k -> new LinkedHashMap<>());
        if (call.str("alias").isEmpty()) {
            mine.remove(call.str("user_id"));
        } else {
            mine.put(call.str("user_id"), call.str("alias"));
        }
        return ApiReply.ok(new JsonObject());
    }

    /** deleteUserVideo: removes the member's profile video named by auditUrl. */
    static ApiReply deleteVideo(ApiCall call, StubState s, StubState.User u) {
        MeState.Profile p = state(s).profile(u.id);
        if (p.video == null || !call.str("auditUrl").equals(p.video.get("audit_url").getAsString())) {
            return ApiReply.error(ApiReply.NOT_FOUND, "视频不存在");
        }
        p.video = null;
        return ApiReply.ok(new JsonObject());
    }

    /** rewardDetail: the lines of one income (by rid) of the member, page/limit. */
    static ApiReply rewardDetail(ApiCall call, StubState s, StubState.User u) {
        List<JsonObject> lines = new ArrayList<>();
        for (JsonObject r : state(s).profile(u.id).incomes) {
            if (r.get("rid").getAsString().equals(call.str("rid"))) {
                lines.add(r);
            }
        }
        return Paging.list(Paging.array(Paging.page(lines, call, 20)), lines.size());
    }

    // ---- safety: captcha-gated sms, account cancellation, private-message passwords, real-name identity ----

    /** /common/sms/send: after the captcha, a code to the phone given, or (signed in, no phone) to the member's own. */
    static ApiReply smsSend(ApiCall call, StubState s) {
        if (call.str("NECaptchaValidate").isEmpty()) {
            return ApiReply.error(ApiReply.BAD_PARAM, "请先完成安全验证");
        }
        if (call.has("phone")) {
            return UserApi.smsSend(call, s);
        }
        StubState.User u = s.userByToken(call.token());
        if (u == null) {
            return UserApi.notLoggedIn();
        }
        s.sendSms(u.phone, u.areaCode);
        JsonObject info = new JsonObject();
        info.addProperty("status", 1);
        return ApiReply.ok(info);
    }

    /** Account cancellation with the code sent to the member's phone: the account is closed and its sessions end. */
    static ApiReply destroy(ApiCall call, StubState s, StubState.User u) {
        if (!s.checkSms(u.phone, u.areaCode, call.str("code"))) {
            return ApiReply.error(ApiReply.BAD_SMS_CODE, "验证码错误或已过期");
        }
        u.loginDisabled = true;
        u.disabledReason = "该账号已注销";
        s.sessions.values().removeIf(u.id::equals);
        return ApiReply.ok(new JsonObject());
    }

    /** Changes both private-message passwords (the real one and the decoy) when both old ones match. */
    static ApiReply secretEdit(ApiCall call, StubState s, StubState.User u) {
        MeState.Profile p = state(s).profile(u.id);
        if (!call.str("scan_pwd").equals(p.scanPwd) || !call.str("hidden_pwd").equals(p.hiddenPwd)) {
            return ApiReply.error(ApiReply.BAD_PARAM, "原密码错误");
        }
        return setSecret(p, call, "私信密码修改成功");
    }

    /** Forgotten private-message passwords: new ones with the code sent to the member's phone. */
    static ApiReply secretReset(ApiCall call, StubState s, StubState.User u) {
        String area = call.str("area_code").replace("+", "");
        if (!call.str("phone").equals(u.phone)
                || !s.checkSms(u.phone, area.isEmpty() ? u.areaCode : area, call.str("code"))) {
            return ApiReply.error(ApiReply.BAD_SMS_CODE, "验证码错误或已过期");
        }
        return setSecret(state(s).profile(u.id), call, "私信密码重置成功");
    }

    private static ApiReply setSecret(MeState.Profile p, ApiCall call, String done) {
        String scan = call.str("new_scan_pwd");
        String hidden = call.str("new_hidden_pwd");
        if (scan.length() < 6 || hidden.length() < 6 || scan.equals(hidden)) {
            return ApiReply.error(ApiReply.BAD_PARAM, "密码至少6位，且两个密码不能相同");
        }
        p.scanPwd = scan;
        p.hiddenPwd = hidden;
        // The page reads the answer as {code, info, msg}.
        JsonObject info = new JsonObject();
        info.addProperty("code", 0);
        info.addProperty("info", done);
        return ApiReply.ok(info);
    }

    /** The member's private (password-hidden) chats: ids of the other users. */
    static ApiReply privateList(ApiCall call, StubState s, StubState.User u) {
        JsonArray list = new JsonArray();
        for (String id : state(s).profile(u.id).privateChats) {
            JsonObject o = new JsonObject();
            o.addProperty("id", id);
            list.add(o);
        }
        return Paging.list(list);
    }

    /** Starts a real-name check of name + ID number: the face service's token for it. */
    static ApiReply verifyToken(ApiCall call, StubState s, StubState.User u) {
        String number = call.str("number");
        String name = call.str("real_name");
        if (name.isEmpty() || !number.matches("[0-9]{17}[0-9Xx]")) {
            return ApiReply.error(ApiReply.BAD_PARAM, "请输入正确的姓名和身份证号");
        }
        MeState.Profile p = state(s).profile(u.id);
        p.realName = name;
        p.idNumber = number;
        p.bizId = "biz" + u.id + "-" + s.now();
        p.facePassed = false;
        JsonObject info = new JsonObject();
        info.addProperty("BizId", p.bizId);
        info.addProperty("RequestId", "req-" + p.bizId);
        info.addProperty("VerifyToken", "vt-" + Integer.toHexString((p.bizId + number).hashCode()));
        return ApiReply.ok(info);
    }

    /** The result of a check: the member is identified only when the face service passed that check. */
    static ApiReply verifyResult(ApiCall call, StubState s, StubState.User u) {
        MeState.Profile p = state(s).profile(u.id);
        if (p.bizId == null || !p.bizId.equals(call.str("BizId")) || !p.facePassed) {
            return ApiReply.error(ApiReply.BAD_PARAM, "实名认证未通过");
        }
        p.identified = true;
        return ApiReply.ok(new JsonObject());
    }

    // ---- profile ----

    /** user info with the Me extras (height, job, album, labels, VIP, counts, wallet). */
    static ApiReply userInfo(ApiCall call, StubState s, StubState.User viewer) {
        StubState.User target = call.has("user_id") ? s.user(call.str("user_id")) : viewer;
        // Live rooms ask for the anchor by unique id (the Agora uid).
        if (!call.has("user_id") && call.has("unique_id")) {
            target = null;
            for (StubState.User u : s.users.values()) {
                target = u.uniqueId.equals(call.str("unique_id")) ? u : target;
            }
        }
        if (target == null) {
            return ApiReply.error(ApiReply.NOT_FOUND, "用户不存在");
        }
        MeState me = state(s);
        MeState.Profile p = me.profile(target.id);
        if (target != viewer) {
            // Viewing another's profile is a visit: the latest one moves to the front.
            Map<String, Long> visitors = me.visits.computeIfAbsent(target.id, k -> new LinkedHashMap<>());
            visitors.remove(viewer.id);
            visitors.put(viewer.id, s.now());
        }
        JsonObject o = UserApi.userJson(target, viewer, s);
        o.addProperty("height", p.height);
        o.addProperty("education", p.education);
        o.addProperty("marriage", p.marriage);
        o.addProperty("is_vip", me.isVip(target.id, s.now()) ? 1 : 0);
        o.addProperty("vip_end_time", p.vipUntil / 1000);
        o.add("member_info", memberInfo(s, p));
        o.addProperty("noble_id", p.nobleId);
        o.addProperty("is_super", p.admin ? "1" : "0");
        o.addProperty("like_num", me.followersOf(target.id).size());
        o.addProperty("follow_num", me.follows.getOrDefault(target.id, new LinkedHashSet<>()).size());
        o.addProperty("is_follow", me.follows.getOrDefault(viewer.id, new LinkedHashSet<>()).contains(target.id) ? 1 : 0);
        o.addProperty("is_real_auth", p.realAuth);
        JsonArray photos = new JsonArray();
        for (MeState.Photo ph : p.photos) {
            photos.add(ph.json());
        }
        o.add("photos", photos);
        if (p.video != null) {
            o.add("user_video", p.video);
        }
        if (p.recording != null) {
            o.add("recording", p.recording);
        }
        String alias = me.aliases.getOrDefault(viewer.id, new LinkedHashMap<>()).get(target.id);
        if (alias != null) {
            o.addProperty("alias", alias);
        }
        JsonArray tags = new JsonArray();
        for (int id : p.tags) {
            JsonObject t = new JsonObject();
            t.addProperty("id", id);
            t.addProperty("name", MeState.TAGS.get(id));
            tags.add(t);
        }
        o.add("tags", tags);
        o.add("post", DynamicApi.strip(s, viewer, target.id));
        JsonObject level = new JsonObject();
        int giftCoins = LiveRoomsApi.giftCoins(s, target.id);
        level.addProperty("level", String.valueOf(giftCoins / LiveRoomsApi.LEVEL_COINS));
        level.addProperty("value", String.valueOf(giftCoins));
        level.addProperty("flag", "");
        o.add("user_level", level);
        // is_love: the viewer likes the member (home like); subscribe: and liked them on their profile too.
        o.addProperty("is_love", HomeVideoApi.state(s).liked(viewer.id).contains(target.id) ? 1 : 0);
        o.addProperty("subscribe", me.likes.getOrDefault(viewer.id, new LinkedHashMap<>()).containsKey(target.id) ? 1 : 0);
        // A member who is live: their room, the way into it from the profile, the chat and the group.
        LiveApi.Room room = LiveApi.of(s).roomOf(target.id);
        if (room != null) {
            o.add("live_room", LiveApi.roomJson(s, room));
        }
        // An admin sees whether the member is banned (is_forever 2: not banned), why and until when.
        if (me.profile(viewer.id).admin) {
            o.addProperty("is_forever", !target.loginDisabled ? "2" : p.banForever ? "1" : "0");
            o.addProperty("reason", target.disabledReason);
            o.addProperty("release_time", p.banRelease);
        }
        // Tags still in audit (the edit page shows them first): none, since tag/set applies at once.
        o.add("check_tags", new JsonArray());
        // statistic: the member's counts (the Me tab's 最近访客 reads user_visit_count).
        JsonObject statistic = new JsonObject();
        statistic.addProperty("user_visit_count", me.visits.getOrDefault(target.id, new LinkedHashMap<>()).size());
        statistic.addProperty("fans_count", me.followersOf(target.id).size());
        statistic.addProperty("follow_count", me.follows.getOrDefault(target.id, new LinkedHashSet<>()).size());
        o.add("statistic", statistic);
        // link_count: the members who signed up with the member's invite code, as linkDetailV1 lists them.
        int links = 0;
        for (StubState.User m : s.users.values()) {
            links += target.id.equals(m.invitedBy) ? 1 : 0;
        }
        o.addProperty("link_count", links);
        if (target == viewer) {
            o.addProperty("money", p.money + p.lockMoney);
            o.addProperty("real_money", p.money);
            o.addProperty("lock_money", p.lockMoney);
            // day_reward: today's incomes; freeze_money: withdrawals still in audit (status "0").
            java.text.SimpleDateFormat day = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US);
            String today = day.format(new java.util.Date(s.now()));
            int dayReward = 0;
            for (JsonObject r : p.incomes) {
                if (day.format(new java.util.Date(r.get("ctime").getAsLong())).equals(today)) {
                    dayReward += r.get("money").getAsInt();
                }
            }
            java.math.BigDecimal frozen = java.math.BigDecimal.ZERO;
            for (JsonObject w : p.withdraws) {
                if ("0".equals(w.get("status").getAsString())) {
                    frozen = frozen.add(w.get("total_money").getAsBigDecimal());
                }
            }
            int withdrawsToday = 0;
            String[] hasWithdraw = {"0", "0", "0"};   // by wallet_type: 1 income, 2 activity
            for (JsonObject w : p.withdraws) {
                withdrawsToday += day.format(new java.util.Date(w.get("ctime").getAsLong())).equals(today) ? 1 : 0;
                hasWithdraw[w.has("wallet_type") ? w.get("wallet_type").getAsInt() : 1] = "1";
            }
            statistic.addProperty("withdraw_count", String.valueOf(withdrawsToday));   // the wallet checks the day's limit
            o.addProperty("has_withdraw", hasWithdraw[1]);   // the withdrawal page's first-time minimum
            o.addProperty("activity_has_withdraw", hasWithdraw[2]);
            o.addProperty("day_reward", String.valueOf(dayReward));
            o.addProperty("freeze_money", frozen.toPlainString());
            o.addProperty("is_identified", p.identified ? 1 : 0);
            o.addProperty("sup_is_ban", p.admin ? "1" : "0");
        }
        return ApiReply.ok(o);
    }

    /** room/banReason: the reasons an admin bans a member for (the report reasons). */
    static ApiReply banReasons(ApiCall call, StubState s, StubState.User u) {
        JsonArray list = new JsonArray();
        for (Map.Entry<Integer, String> e : MeState.REPORT_REASONS.entrySet()) {
            JsonObject o = new JsonObject();
            o.addProperty("id", e.getKey());
            o.addProperty("reason", e.getValue());
            list.add(o);
        }
        return Paging.list(list);
    }

    /**
     * user/toSwitch: an admin bans user_id from signing in (switch 2: br_id, is_forever 1, else until unban_time)
     * or lifts the ban (switch 1); type answers 2 banned, 1 not.
     */
    static ApiReply banSwitch(ApiCall call, StubState s, StubState.User u) {
        if (!state(s).profile(u.id).admin) {
            return ApiReply.error(ApiReply.BAD_PARAM, "没有操作权限");
        }
        StubState.User target = s.user(call.str("user_id"));
        if (target == null) {
            return ApiReply.error(ApiReply.NOT_FOUND, "用户不存在");
        }
        boolean ban = "2".equals(call.str("switch"));
        if (ban) {
            String reason = MeState.REPORT_REASONS.get(call.intParam("br_id", 0));
            if (reason == null) {
                return ApiReply.error(ApiReply.BAD_PARAM, "请选择封禁原因");
            }
            MeState.Profile p = state(s).profile(target.id);
            p.banForever = "1".equals(call.str("is_forever"));
            p.banRelease = p.banForever ? "" : call.str("unban_time");
            target.disabledReason = reason;
        }
        target.loginDisabled = ban;
        JsonObject info = new JsonObject();
        info.addProperty("type", ban ? "2" : "1");
        return ApiReply.ok(info);
    }

    /** user/user/edit: only the fields sent change; an empty or long nickname is refused. */
    static ApiReply editProfile(ApiCall call, StubState s, StubState.User u) {
        if (call.param("name") != null) {
            String name = call.str("name");
            if (name.isEmpty()) {
                return ApiReply.error(ApiReply.BAD_PARAM, "昵称不能为空");
            }
            if (name.length() > 16) {
                return ApiReply.error(ApiReply.BAD_PARAM, "昵称不能超过16个字");
            }
        }
        if (call.has("birth_year")) {
            int age = s.currentYear() - UserApi.parseInt(call.str("birth_year"), 0);
            if (age < 18 || age > 80) {
                return ApiReply.error(ApiReply.BAD_PARAM, "出生年份不正确");
            }
        }
        if (call.has("height")) {
            int h = UserApi.parseInt(call.str("height"), 0);
            if (h < 100 || h > 250) {
                return ApiReply.error(ApiReply.BAD_PARAM, "身高不正确");
            }
        }
        MeState.Profile p = state(s).profile(u.id);
        if (call.has("name")) {
            u.nickname = call.str("name");
        }
        if (call.has("avatar")) {
            u.avatar = call.str("avatar");
        }
        if (call.has("birth_year")) {
            u.birthYear = UserApi.parseInt(call.str("birth_year"), u.birthYear);
        }
        if (call.param("slogan") != null) {
            u.slogan = call.str("slogan");
        }
        if (call.has("place_city_code")) {
            u.cityCode = call.str("place_city_code");
        }
        if (call.has("height")) {
            p.height = UserApi.parseInt(call.str("height"), p.height);
        }
        if (call.has("education")) {
            p.education = UserApi.parseInt(call.str("education"), p.education);
        }
        if (call.has("marriage")) {
            p.marriage = UserApi.parseInt(call.str("marriage"), p.marriage);
        }
        if (call.has("job_id")) {
            p.jobId = call.str("job_id");
        }
        if (call.has("salary_id")) {
            p.salaryId = call.str("salary_id");
        }
        if (call.has("hometown_city_code")) {
            p.hometown = call.str("hometown_city_code");
        }
        return ApiReply.ok(new JsonObject());
    }

    /** user/user/editNeed: friend-finding conditions; min must not exceed max. */
    static ApiReply editNeed(ApiCall call, StubState s, StubState.User u) {
        if (call.has("age_min") && call.has("age_max")
                && UserApi.parseInt(call.str("age_min"), 0) > UserApi.parseInt(call.str("age_max"), 0)) {
            return ApiReply.error(ApiReply.BAD_PARAM, "年龄范围不正确");
        }
        if (call.has("height_min") && call.has("height_max")
                && UserApi.parseInt(call.str("height_min"), 0) > UserApi.parseInt(call.str("height_max"), 0)) {
            return ApiReply.error(ApiReply.BAD_PARAM, "身高范围不正确");
        }
        state(s).profile(u.id).need.putAll(call.params());
        state(s).profile(u.id).need.remove("access_token");
        return ApiReply.ok(new JsonObject());
    }

    // ---- album ----

    /** album upload: pics is one URL or several joined by commas; at most 9 photos. */
    static ApiReply uploadPhoto(ApiCall call, StubState s, StubState.User u) {
        String pics = call.first("pics", "pic");
        if (pics.isEmpty()) {
            return ApiReply.error(ApiReply.BAD_PARAM, "请选择照片");
        }
        MeState me = state(s);
        MeState.Profile p = me.profile(u.id);
        String[] urls = pics.split(",");
        if (p.photos.size() + urls.length > MeState.MAX_PHOTOS) {
            return ApiReply.error(ApiReply.BAD_PARAM, "最多上传9张照片");
        }
        MeState.Photo last = null;
        for (String url : urls) {
            last = new MeState.Photo(me.nextPhotoId++, url.trim());
            p.photos.add(last);
        }
        return ApiReply.ok(last.json());
    }

    static ApiReply deletePhoto(ApiCall call, StubState s, StubState.User u) {
        int id = call.intParam("id", -1);
        boolean removed = state(s).profile(u.id).photos.removeIf(ph -> ph.id == id);
        return removed ? ApiReply.ok(new JsonObject()) : ApiReply.error(ApiReply.NOT_FOUND, "照片不存在");
    }

    // ---- labels ----

    static ApiReply tagList(ApiCall call, StubState s, StubState.User viewer) {
        JsonArray items = new JsonArray();
        for (Map.Entry<Integer, String> e : MeState.TAGS.entrySet()) {
            JsonObject t = new JsonObject();
            t.addProperty("id", e.getKey());
            t.addProperty("name", e.getValue());
            items.add(t);
        }
        JsonObject group = new JsonObject();
        group.addProperty("name", "个性标签");
        group.add("items", items);
        JsonArray list = new JsonArray();
        list.add(group);
        return Paging.list(list);
    }

    /** tag_json: [{"id":1},...] or "1,2"; unknown ids are refused, at most 5. */
    static ApiReply tagSet(ApiCall call, StubState s, StubState.User u) {
        String raw = call.first("tag_json", "tag_ids");
        List<Integer> ids = new ArrayList<>();
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\d+").matcher(raw);
        while (m.find()) {
            ids.add(Integer.parseInt(m.group()));
        }
        if (ids.isEmpty()) {
            return ApiReply.error(ApiReply.BAD_PARAM, "请至少选择一个标签");
        }
        if (ids.size() > 5) {
            return ApiReply.error(ApiReply.BAD_PARAM, "最多选择5个标签");
        }
        for (int id : ids) {
            if (!MeState.TAGS.containsKey(id)) {
                return ApiReply.error(ApiReply.BAD_PARAM, "标签不存在");
            }
        }
        Set<Integer> tags = state(s).profile(u.id).tags;
        tags.clear();
        tags.addAll(ids);
        return ApiReply.ok(new JsonObject());
    }

    // ---- follow and blacklist ----

    /** user/user/follow: status 1 follows, 0 unfollows; not oneself, not someone who blocked you. */
    static ApiReply follow(ApiCall call, StubState s, StubState.User u) {
        StubState.User to = s.user(call.str("user_id"));
        if (to == null) {
            return ApiReply.error(ApiReply.NOT_FOUND, "用户不存在");
        }
        if (to == u) {
            return ApiReply.error(ApiReply.BAD_PARAM, "不能关注自己");
        }
        MeState me = state(s);
        Set<String> mine = me.follows.computeIfAbsent(u.id, k -> new LinkedHashSet<>());
        if ("0".equals(call.str("status"))) {
            mine.remove(to.id);
        } else {
            if (me.blocked(to.id, u.id)) {
                return ApiReply.error(ApiReply.BAD_PARAM, "对方已将你拉黑");
            }
            mine.add(to.id);
        }
        JsonObject info = new JsonObject();
        info.addProperty("status", mine.contains(to.id) ? 1 : 0);
        return ApiReply.ok(info);
    }

    static ApiReply blacklist(ApiCall call, StubState s, StubState.User u) {
        List<MeState.Block> all = state(s).blacklist.getOrDefault(u.id, new ArrayList<>());
        JsonArray list = new JsonArray();
        for (MeState.Block b : Paging.page(all, call, 20)) {
            StubState.User to = s.user(b.toUserId);
            JsonObject o = new JsonObject();
            o.addProperty("id", String.valueOf(b.id));
            o.addProperty("to_user_id", b.toUserId);
            o.addProperty("name", to == null ? "" : to.nickname);
            o.addProperty("avatar", to == null ? "" : to.avatar);
            o.addProperty("ctime", b.ctime / 1000);
            list.add(o);
        }
        return Paging.list(list);
    }

    /** setBlacklist: status 1 blocks (and drops the follow), 0 unblocks. */
    static ApiReply setBlacklist(ApiCall call, StubState s, StubState.User u) {
        StubState.User to = s.user(call.str("user_id"));
        if (to == null || to == u) {
            return ApiReply.error(ApiReply.BAD_PARAM, "用户不存在");
        }
        MeState me = state(s);
        List<MeState.Block> mine = me.blacklist.computeIfAbsent(u.id, k -> new ArrayList<>());
        boolean block = !"0".equals(call.str("status"));
        mine.removeIf(b -> b.toUserId.equals(to.id));
        if (block) {
            me.block(u.id, to.id, s.now());
        }
        JsonObject info = new JsonObject();
        info.addProperty("status", block ? 1 : 0);
        return ApiReply.ok(info);
    }

    /** user/user/check: whether the viewer may open the profile (status 1 normal, in_blacklist). */
    static ApiReply userCheck(ApiCall call, StubState s, StubState.User u) {
        StubState.User to = s.user(call.str("user_id"));
        if (to == null) {
            return ApiReply.error(ApiReply.NOT_FOUND, "用户不存在");
        }
        JsonObject info = new JsonObject();
        info.addProperty("status", to.loginDisabled ? 2 : 1);
        info.addProperty("in_blacklist", state(s).blocked(to.id, u.id) ? 1 : 0);
        return ApiReply.ok(info);
    }

    // ---- settings ----

    static ApiReply flag(ApiCall call, StubState s, StubState.User u, String key) {
        String v = call.first("status", "flag", "value");
        Map<String, String> settings = state(s).profile(u.id).settings;
        if (!v.isEmpty()) {
            settings.put(key, v);
        }
        JsonObject info = new JsonObject();
        info.addProperty("status", UserApi.parseInt(settings.getOrDefault(key, "0"), 0));
        return ApiReply.ok(info);
    }

    // ---- greeting templates ----

    /** greetSet: a new template (text content, voice audio_content/audio_dur, picture img_content); the first one is the default. */
    static ApiReply greetSet(ApiCall call, StubState s, StubState.User u) {
        if (!call.has("content") && !call.has("audio_content") && !call.has("img_content")) {
            return ApiReply.error(ApiReply.BAD_PARAM, "请填写模板内容");
        }
        MeState me = state(s);
        List<JsonObject> mine = me.greets.computeIfAbsent(u.id, k -> new ArrayList<>());
        if (mine.size() >= MeState.MAX_GREETS) {
            return ApiReply.error(ApiReply.BAD_PARAM, "模板数量已达上限");
        }
        JsonObject g = new JsonObject();
        g.addProperty("id", me.nextGreetId++);
        g.addProperty("name", call.has("name") ? call.str("name") : "模板");
        g.addProperty("is_default", mine.isEmpty() ? 1 : 0);
        g.addProperty("status", 1);
        // Only the parts the template has are sent (the app reads a present part as filled).
        JsonObject data = new JsonObject();
        if (call.has("content")) {
            data.add("text", part(call.str("content"), null));
        }
        if (call.has("img_content")) {
            data.add("img", part(call.str("img_content"), null));
        }
        if (call.has("audio_content")) {
            data.add("audio", part(call.str("audio_content"), call.str("audio_dur")));
        }
        g.add("data", data);
        mine.add(0, g);
        return ApiReply.ok(g);
    }

    private static JsonObject part(String content, String dur) {
        JsonObject o = new JsonObject();
        if (!content.isEmpty()) {
            o.addProperty("content", content);
        }
        if (dur != null && !dur.isEmpty()) {
            JsonObject ext = new JsonObject();
            ext.addProperty("dur", dur);
            o.add("ext", ext);
        }
        return o;
    }

    static ApiReply greetList(ApiCall call, StubState s, StubState.User u) {
        List<JsonObject> mine = state(s).greets.getOrDefault(u.id, new ArrayList<>());
        return Paging.list(Paging.array(Paging.page(mine, call, 20)));
    }

    /** greet/default: id becomes the one default template. */
    static ApiReply greetDefault(ApiCall call, StubState s, StubState.User u) {
        List<JsonObject> mine = state(s).greets.getOrDefault(u.id, new ArrayList<>());
        int id = call.intParam("id", -1);
        if (mine.stream().noneMatch(g -> g.get("id").getAsInt() == id)) {
            return ApiReply.error(ApiReply.NOT_FOUND, "模板不存在");
        }
        for (JsonObject g : mine) {
            g.addProperty("is_default", g.get("id").getAsInt() == id ? 1 : 0);
        }
        return ApiReply.ok(new JsonObject());
    }

    static ApiReply greetName(ApiCall call, StubState s, StubState.User u) {
        String name = call.str("name").trim();
        if (name.isEmpty() || name.length() > 10) {
            return ApiReply.error(ApiReply.BAD_PARAM, "名称为1-10个字");
        }
        int id = call.intParam("id", -1);
        for (JsonObject g : state(s).greets.getOrDefault(u.id, new ArrayList<>())) {
            if (g.get("id").getAsInt() == id) {
                g.addProperty("name", name);
                return ApiReply.okOf(name);
            }
        }
        return ApiReply.error(ApiReply.NOT_FOUND, "模板不存在");
    }

    /** greet/del: ids joined by commas; if the default goes, the newest left becomes the default. */
    static ApiReply greetDel(ApiCall call, StubState s, StubState.User u) {
        Set<Integer> ids = new LinkedHashSet<>();
        for (String id : call.str("ids").split(",")) {
            if (!id.trim().isEmpty()) {
                ids.add(UserApi.parseInt(id.trim(), -1));
            }
        }
        if (ids.isEmpty()) {
            return ApiReply.error(ApiReply.BAD_PARAM, "请选择模板");
        }
        List<JsonObject> mine = state(s).greets.getOrDefault(u.id, new ArrayList<>());
        mine.removeIf(g -> ids.contains(g.get("id").getAsInt()));
        if (!mine.isEmpty() && mine.stream().noneMatch(g -> g.get("is_default").getAsInt() == 1)) {
            mine.get(0).addProperty("is_default", 1);
        }
        return ApiReply.okOf("");
    }

    // ---- chat / voice / video prices ----

    /** userConfig: the prices (flowers per message or minute) and the voice/video switches of user_id (default the caller). */
    static ApiReply chargeUserConfig(ApiCall call, StubState s, StubState.User u) {
        StubState.User target = call.has("user_id") ? s.user(call.str("user_id")) : u;
        if (target == null) {
            return ApiReply.error(ApiReply.NOT_FOUND, "用户不存在");
        }
        MeState.Profile p = state(s).profile(target.id);
        JsonObject info = new JsonObject();
        info.addProperty("chat_money", String.valueOf(p.prices[0]));
        info.addProperty("voice_money", String.valueOf(p.prices[1]));
        info.addProperty("video_money", String.valueOf(p.prices[2]));
        info.addProperty("voice_flag", p.voiceOn ? 1 : 0);
        info.addProperty("video_flag", p.videoOn ? 1 : 0);
        return ApiReply.ok(info);
    }

    /** config: the price options of each kind; an option's level is the charm level it needs. */
    static ApiReply chargeConfig(ApiCall call, StubState s, StubState.User viewer) {
        JsonObject info = new JsonObject();
        String[] kinds = {"chat_money", "voice_money", "video_money"};
        for (int k = 0; k < kinds.length; k++) {
            JsonArray list = new JsonArray();
            for (int[] o : MeState.PRICE_OPTIONS[k]) {
                JsonObject item = new JsonObject();
                item.addProperty("id", o[0]);
                item.addProperty("level", o[1]);
                item.addProperty("value", o[2]);
                list.add(item);
            }
            info.add(kinds[k], list);
        }
        return ApiReply.ok(info);
    }

    /** setUserConfig: type 1 chat, 2 voice, 3 video; an option above the charm level answers flag 0 with the price kept. */
    static ApiReply chargeSetPrice(ApiCall call, StubState s, StubState.User u) {
        int type = call.intParam("type", 0);
        if (type < 1 || type > 3) {
            return ApiReply.error(ApiReply.BAD_PARAM, "价格类型不正确");
        }
        int id = call.intParam("id", -1);
        int[] option = null;
        for (int[] o : MeState.PRICE_OPTIONS[type - 1]) {
            if (o[0] == id) {
                option = o;
            }
        }
        if (option == null) {
            return ApiReply.error(ApiReply.BAD_PARAM, "价格不存在");
        }
        MeState.Profile p = state(s).profile(u.id);
        JsonObject info = new JsonObject();
        if (option[1] > p.charmLevel) {
            info.addProperty("flag", 0);
            info.addProperty("msg", "魅力等级达到" + option[1] + "级才可设置该价格");
        } else {
            p.prices[type - 1] = option[2];
            info.addProperty("flag", 1);
            info.addProperty("msg", "");
        }
        info.addProperty("value", p.prices[type - 1]);
        return ApiReply.ok(info);
    }

    /** setFlag: type 1 voice, 2 video calls on (status 1) or off. */
    static ApiReply chargeSetFlag(ApiCall call, StubState s, StubState.User u) {
        MeState.Profile p = state(s).profile(u.id);
        boolean on = "1".equals(call.str("status"));
        if ("1".equals(call.str("type"))) {
            p.voiceOn = on;
        } else if ("2".equals(call.str("type"))) {
            p.videoOn = on;
        } else {
            return ApiReply.error(ApiReply.BAD_PARAM, "类型不正确");
        }
        return ApiReply.ok(new JsonObject());
    }

    // ---- my connections (the members I invited) ----

    /** linkIndexV1: my link level and the rewards from my invitees (income with src "link"): today, all, this month. */
    static ApiReply linkIndex(ApiCall call, StubState s, StubState.User u) {
        MeState.Profile p = state(s).profile(u.id);
        java.text.SimpleDateFormat dayFmt = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US);
        String today = dayFmt.format(new java.util.Date(s.now()));
        int day = 0;
        int month = 0;
        int total = 0;
        for (JsonObject r : p.incomes) {
            if ("link".equals(r.get("src").getAsString())) {
                int money = r.get("money").getAsInt();
                String at = dayFmt.format(new java.util.Date(r.get("ctime").getAsLong()));
                total += money;
                month += at.startsWith(today.substring(0, 7)) ? money : 0;
                day += at.equals(today) ? money : 0;
            }
        }
        JsonObject user = new JsonObject();
        user.addProperty("avatar", u.avatar);
        user.addProperty("link_level", p.linkLevel);
        JsonObject info = new JsonObject();
        info.add("user", user);
        info.addProperty("day_reward", String.valueOf(day));
        info.addProperty("total_reward", String.valueOf(total));
        info.addProperty("month_flow", String.valueOf(month));
        return ApiReply.ok(info);
    }

    /** user/sloganList: sys 1 the server's slogans; else the user's own, then the server's. Paged by page/limit. */
    static ApiReply slogans(ApiCall call, StubState s, StubState.User u) {
        MeState me = state(s);
        List<JsonObject> all = new ArrayList<>();
        if (!"1".equals(call.str("sys"))) {
            for (String text : me.ownSlogans.getOrDefault(u.id, new ArrayList<>())) {
                all.add(slogan(all.size() + 1, u.id, text));
            }
        }
        for (String text : me.slogans) {
            all.add(slogan(all.size() + 1, "0", text));
        }
        return Paging.list(Paging.array(Paging.page(all, call, 20)), all.size());
    }

    private static JsonObject slogan(int id, String userId, String text) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("user_id", userId);
        o.addProperty("slogan", text);
        return o;
    }

    /** user/addSlogan: slogan, 1 to 50 characters, becomes the user's newest own slogan. */
    static ApiReply addSlogan(ApiCall call, StubState s, StubState.User u) {
        String text = call.str("slogan").trim();
        if (text.isEmpty() || text.length() > 50) {
            return ApiReply.error(ApiReply.BAD_PARAM, "交友宣言需为1到50个字");
        }
        state(s).ownSlogans.computeIfAbsent(u.id, k -> new ArrayList<>()).add(0, text);
        return ApiReply.ok(new JsonObject());
    }

    /** link/rewardDetailTotal: my rewards from my invitees (income with src "link"), newest first, paged by page/limit. */
    static ApiReply linkRewards(ApiCall call, StubState s, StubState.User u) {
        List<JsonObject> rewards = new ArrayList<>();
        for (JsonObject r : state(s).profile(u.id).incomes) {
            if ("link".equals(r.get("src").getAsString())) {
                JsonObject o = new JsonObject();
                o.addProperty("reward", r.get("money").getAsString());
                o.addProperty("stime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm", java.util.Locale.US)
                        .format(new java.util.Date(r.get("ctime").getAsLong())));
                rewards.add(o);
            }
        }
        return Paging.list(Paging.array(Paging.page(rewards, call, 10)), rewards.size());
    }

    /** linkDetailV1: the members who signed up with my invite code, newest first, with what each brought me. */
    static ApiReply linkDetail(ApiCall call, StubState s, StubState.User u) {
        List<StubState.User> invited = new ArrayList<>();
        for (StubState.User m : s.users.values()) {
            if (u.id.equals(m.invitedBy)) {
                invited.add(0, m);
            }
        }
        MeState me = state(s);
        JsonArray list = new JsonArray();
        for (StubState.User m : Paging.page(invited, call, 10)) {
            int brought = 0;
            for (JsonObject r : me.profile(u.id).incomes) {
                if ("link".equals(r.get("src").getAsString()) && m.id.equals(r.getAsJsonObject("from").get("user_id").getAsString())) {
                    brought += r.get("money").getAsInt();
                }
            }
            JsonObject o = new JsonObject();
            o.addProperty("user_id", m.id);
            o.addProperty("name", m.nickname);
            o.addProperty("avatar", m.avatar);
            o.addProperty("link_level", me.profile(m.id).linkLevel);
            o.addProperty("ctime", String.valueOf(m.createdAt / 1000));
            o.addProperty("total_money", brought);
            list.add(o);
        }
        JsonObject info = new JsonObject();
        info.addProperty("total", String.valueOf(invited.size()));
        info.add("list", list);
        return ApiReply.ok(info);
    }

    // ---- chat-up cards ----

    /** planet/chatCard: the cards left, and the share link (summonShareUrl, which the app extends with its user id). */
    static ApiReply chatCard(ApiCall call, StubState s, StubState.User u) {
        JsonObject info = new JsonObject();
        info.addProperty("number", state(s).profile(u.id).chatCards);
        info.addProperty("share_url", ApiUrls.summonShareUrl + "?code=" + u.shareCode);
        return ApiReply.ok(info);
    }

    /** planet/chatCardRecords: cards gained (type 1) and used (type 2), newest first, page/limit. */
    static ApiReply chatCardRecords(ApiCall call, StubState s, StubState.User u) {
        return Paging.list(Paging.array(Paging.page(state(s).profile(u.id).chatCardRecords, call, 20)));
    }

    // ---- welfare: team up (5 seats) for a lucky draw ----

    /** planet/myList: my team; one is opened with me as captain when I have none. */
    static ApiReply myTeam(ApiCall call, StubState s, StubState.User u) {
        MeState me = state(s);
        MeState.Team t = me.teams.get(me.teamOf.getOrDefault(u.id, ""));
        if (t == null) {
            t = me.openTeam(u.id);
        }
        return ApiReply.ok(teamJson(t, s));
    }

    /** planet/teamList: the seats of team_id (no sign-in needed: the share page shows it). */
    static ApiReply teamList(ApiCall call, StubState s) {
        MeState.Team t = state(s).teams.get(call.str("team_id"));
        return t == null ? ApiReply.error(ApiReply.NOT_FOUND, "队伍不存在") : ApiReply.ok(teamJson(t, s));
    }

    /** planet/joinTeam: take a seat in team_id (leaving a team where I sit alone); the fifth seat completes it and gives each member a draw. */
    static ApiReply joinTeam(ApiCall call, StubState s, StubState.User u) {
        MeState me = state(s);
        MeState.Team t = me.teams.get(call.str("team_id"));
        if (t == null) {
            return ApiReply.error(ApiReply.NOT_FOUND, "队伍不存在");
        }
        if (t.members.contains(u.id)) {
            return ApiReply.error(ApiReply.BAD_PARAM, "你已在该队伍中");
        }
        if (t.members.size() >= MeState.TEAM_SEATS) {
            return ApiReply.error(ApiReply.BAD_PARAM, "队伍已满");
        }
        MeState.Team mine = me.teams.get(me.teamOf.getOrDefault(u.id, ""));
        if (mine != null && mine.members.size() > 1 && mine.members.size() < MeState.TEAM_SEATS) {
            return ApiReply.error(ApiReply.BAD_PARAM, "你已在其他队伍中");
        }
        if (mine != null && mine.members.size() == 1) {
            me.teams.remove(mine.id);
        }
        t.members.add(u.id);
        me.teamOf.put(u.id, t.id);
        if (t.members.size() == MeState.TEAM_SEATS) {
            for (String m : t.members) {
                me.profile(m).drawTimes++;
                me.teamOf.remove(m);
            }
        }
        return ApiReply.ok(teamJson(t, s));
    }

    private static JsonObject teamJson(MeState.Team t, StubState s) {
        JsonArray list = new JsonArray();
        for (String id : t.members) {
            StubState.User m = s.user(id);
            JsonObject o = new JsonObject();
            o.addProperty("user_id", id);
            o.addProperty("avatar", m == null ? "" : m.avatar);
            o.addProperty("is_captain", id.equals(t.captain) ? 1 : 0);
            list.add(o);
        }
        JsonObject info = new JsonObject();
        info.addProperty("team_id", t.id);
        info.addProperty("status", t.members.size() >= MeState.TEAM_SEATS ? 1 : 0);
        info.add("list", list);
        return info;
    }

    static ApiReply drawTimes(ApiCall call, StubState s, StubState.User u) {
        JsonObject info = new JsonObject();
        info.addProperty("number", state(s).profile(u.id).drawTimes);
        return ApiReply.ok(info);
    }

    /** planet/cardDraw: uses a draw; the prizes come round in turn (flowers, or chat-up cards) and are given at once. */
    static ApiReply drawCard(ApiCall call, StubState s, StubState.User u) {
        MeState me = state(s);
        MeState.Profile p = me.profile(u.id);
        if (p.drawTimes <= 0) {
            return ApiReply.error(ApiReply.BAD_PARAM, "暂无抽卡次数，快去组队吧");
        }
        p.drawTimes--;
        Object[] prize = MeState.PRIZES[p.drawRecords.size() % MeState.PRIZES.length];
        int goodsType = (Integer) prize[0];
        int number = (Integer) prize[2];
        if (goodsType == 1) {
            u.coin += number;
            p.records.add(0, record(s, "福利抽卡", number));
        } else {
            me.addChatCards(u.id, number, "福利抽卡", u.nickname, s.now());
        }
        JsonObject award = new JsonObject();
        award.addProperty("goods_type", goodsType);
        award.addProperty("number", number);
        award.addProperty("gift_icon", "");
        award.addProperty("gift_name", (String) prize[1]);
        JsonObject rec = award.deepCopy();
        rec.addProperty("ctime", String.valueOf(s.now() / 1000));
        p.drawRecords.add(0, rec);
        JsonObject info = new JsonObject();
        info.addProperty("surplus_time", p.drawTimes);
        info.add("award_list", award);
        return ApiReply.ok(info);
    }

    static ApiReply drawRecords(ApiCall call, StubState s, StubState.User u) {
        return Paging.list(Paging.array(Paging.page(state(s).profile(u.id).drawRecords, call, 20)));
    }

    // ---- wallet and recharge ----

    static ApiReply rechargeMenu(ApiCall call, StubState s, StubState.User u) {
        JsonArray list = new JsonArray();
        for (int[] m : MeState.RECHARGE_MENU) {
            JsonObject o = new JsonObject();
            o.addProperty("id", m[0]);
            o.addProperty("price", m[1]);
            o.addProperty("coin", m[2]);
            o.addProperty("give", m[3]);
            list.add(o);
        }
        JsonObject info = new JsonObject();
        info.add("list", list);
        info.addProperty("coin", u.coin);
        info.addProperty("money", state(s).profile(u.id).money);
        info.addProperty("has_recharge", u.hasRecharge ? 1 : 0);
        return ApiReply.ok(info);
    }

    /** recharge/platform and account/rechargeWays: the pay ways the recharge page shows, and the one selected first. */
    static ApiReply rechargePlatform(ApiCall call, StubState s, StubState.User viewer) {
        MeState me = state(s);
        JsonArray show = new JsonArray();
        for (String way : me.payWays) {
            show.add(way);
        }
        JsonObject info = new JsonObject();
        info.add("show", show);
        info.addProperty("default_platform", me.payWays.isEmpty() ? "" : me.payWays.get(0));
        return ApiReply.ok(info);
    }

    /** recharge: creates an unpaid order for a menu item (menu_id) or a custom price. */
    static ApiReply recharge(ApiCall call, StubState s, StubState.User u) {
        int price;
        int coin;
        if (call.has("menu_id")) {
            int[] m = MeState.menu(call.intParam("menu_id", -1));
            if (m == null) {
                return ApiReply.error(ApiReply.BAD_PARAM, "充值档位不存在");
            }
            price = m[1];
            coin = m[2] + m[3];
        } else {
            price = call.intParam("price", 0);
            if (price <= 0) {
                return ApiReply.error(ApiReply.BAD_PARAM, "请选择充值金额");
            }
            coin = price * 10;
        }
        return order(s, u, "recharge", price, coin, call);
    }

    /** toCoin: exchanges income (yuan, wallet_type 1) to flowers, 10 per yuan, within the exchangeable balance. */
    static ApiReply toCoin(ApiCall call, StubState s, StubState.User u) {
        MeState.Profile p = state(s).profile(u.id);
        if (!"1".equals(call.str("wallet_type"))) {
            return ApiReply.error(ApiReply.BAD_PARAM, "钱包类型不正确");
        }
        int money = call.intParam("money", 0);
        if (money <= 0) {
            return ApiReply.error(ApiReply.BAD_PARAM, "请输入兑换金额");
        }
        if (money > p.money) {
            return ApiReply.error(ApiReply.BAD_PARAM, "余额不足");
        }
        p.money -= money;
        u.coin += money * 10;
        p.records.add(0, record(s, "收益兑换鲜花", money * 10));
        JsonObject out = new JsonObject();
        out.addProperty("flow_no", "EX" + s.now());
        out.addProperty("money", money);
        out.addProperty("real_money", String.valueOf(money));
        out.addProperty("service_fee", "0");
        out.addProperty("remark", "兑换鲜花" + money * 10 + "朵");
        out.addProperty("ctime", s.now());
        p.outputs.add(0, out);
        JsonObject info = new JsonObject();
        info.addProperty("coin", u.coin);
        info.addProperty("money", p.money);
        return ApiReply.ok(info);
    }

    /**
     * toWithdraw: money yuan of the balance (wallet_type 1 income, 2 activity) to the Alipay account (phone, real_name),
     * with the code sent to the member's phone (sms type 3). It leaves the balance at once and waits in audit (status "0").
     */
    static ApiReply toWithdraw(ApiCall call, StubState s, StubState.User u) {
        MeState.Profile p = state(s).profile(u.id);
        int money = call.intParam("money", 0);
        if (!"1".equals(call.str("wallet_type")) && !"2".equals(call.str("wallet_type"))) {
            return ApiReply.error(ApiReply.BAD_PARAM, "钱包类型不正确");
        }
        if (money <= 0 || money > p.money) {
            return ApiReply.error(ApiReply.BAD_PARAM, money <= 0 ? "请输入提现金额" : "余额不足");
        }
        if (!s.checkSms(u.phone, u.areaCode, call.str("code"))) {
            return ApiReply.error(ApiReply.BAD_SMS_CODE, "验证码错误或已过期");
        }
        p.money -= money;
        JsonObject w = new JsonObject();
        w.addProperty("id", String.valueOf(p.withdraws.size() + 1));
        w.addProperty("total_money", String.valueOf(money));
        w.addProperty("real_total_money", String.valueOf(money));
        w.addProperty("status", "0");
        w.addProperty("wallet_type", call.str("wallet_type"));
        w.addProperty("account", call.str("phone"));
        w.addProperty("real_name", call.str("real_name"));
        w.addProperty("ctime", s.now());
        p.withdraws.add(0, w);
        return ApiReply.ok(new JsonObject());
    }

    /**
     * Wallet bills (income, outputs of income, withdrawals): one month (date_year "yyyy-MM", default this month),
     * newest first, page/limit; sum holds each day's total of the amount field.
     */
    static ApiReply bill(ApiCall call, StubState s, StubState.User u, java.util.function.Function<MeState.Profile, List<JsonObject>> of, String amount) {
        java.text.SimpleDateFormat fmt = new java.text.SimpleDateFormat("yyyy-MM", java.util.Locale.US);
        java.text.SimpleDateFormat dayFmt = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US);
        String month = call.has("date_year") ? call.str("date_year") : fmt.format(new java.util.Date(s.now()));
        List<JsonObject> inMonth = new ArrayList<>();
        Map<String, Double> sums = new LinkedHashMap<>();
        for (JsonObject r : of.apply(state(s).profile(u.id))) {
            java.util.Date at = new java.util.Date(r.get("ctime").getAsLong());
            if (fmt.format(at).equals(month)) {
                inMonth.add(r);
                sums.merge(dayFmt.format(at), r.get(amount).getAsDouble(), Double::sum);
            }
        }
        JsonArray list = Paging.array(Paging.page(inMonth, call, 20));
        JsonArray sum = new JsonArray();
        for (Map.Entry<String, Double> e : sums.entrySet()) {
            JsonObject o = new JsonObject();
            o.addProperty("date", e.getKey());
            o.addProperty("total", String.valueOf(e.getValue()));
            sum.add(o);
        }
        JsonObject info = new JsonObject();
        info.add("list", list);
        info.add("sum", sum);
        info.addProperty("total", inMonth.size());
        return ApiReply.ok(info);
    }

    /** consumeRecords: one month (date_year "yyyy-MM", default this month), newest first, page/limit. */
    static ApiReply consumeRecords(ApiCall call, StubState s, StubState.User u) {
        java.text.SimpleDateFormat fmt = new java.text.SimpleDateFormat("yyyy-MM", java.util.Locale.US);
        String month = call.has("date_year") ? call.str("date_year") : fmt.format(new java.util.Date(s.now()));
        List<JsonObject> inMonth = new ArrayList<>();
        for (JsonObject r : state(s).profile(u.id).records) {
            if (fmt.format(new java.util.Date(r.get("ctime").getAsLong())).equals(month)) {
                inMonth.add(r);
            }
        }
        return Paging.list(Paging.array(Paging.page(inMonth, call, 20)));
    }

    // ---- VIP ----

    static ApiReply memberIndex(ApiCall call, StubState s, StubState.User viewer) {
        JsonArray list = new JsonArray();
        for (int[] m : MeState.MEMBER_PLANS) {
            JsonObject o = new JsonObject();
            o.addProperty("id", m[0]);
            o.addProperty("month", m[1]);
            o.addProperty("money", m[2]);
            o.addProperty("originMoney", m[3]);
            o.addProperty("recommend", m[0] == 2 ? 1 : 0);
            list.add(o);
        }
        return Paging.list(list);
    }

    static ApiReply memberSelf(ApiCall call, StubState s, StubState.User u) {
        return ApiReply.ok(memberInfo(s, state(s).profile(u.id)));
    }

    /** The VIP state as VIPInfo reads it: expiration in ms (0 when not a member, which MeFragment reads as none). */
    static JsonObject memberInfo(StubState s, MeState.Profile p) {
        long left = p.vipUntil - s.now();
        JsonObject info = new JsonObject();
        info.addProperty("is_menber", left > 0 ? 1 : 0);      // VIPInfo.vipState's key
        info.addProperty("days", left > 0 ? (int) ((left + 86399999L) / 86400000L) : 0);
        info.addProperty("expiration", left > 0 ? p.vipUntil : 0);
        // is_renew 1: a VIP whose daily flowers are still to be claimed today.
        info.addProperty("is_renew", left > 0 && !s.today().equals(p.vipRewardDay) ? 1 : 0);
        return info;
    }

    static ApiReply memberRenew(ApiCall call, StubState s, StubState.User u) {
        int id = call.intParam("member_id", -1);
        for (int[] m : MeState.MEMBER_PLANS) {
            if (m[0] == id) {
                return order(s, u, "member", m[2], m[1], call);
            }
        }
        return ApiReply.error(ApiReply.BAD_PARAM, "会员套餐不存在");
    }

    /** The VIP daily flowers: once a day, only while VIP. */
    static ApiReply memberReward(ApiCall call, StubState s, StubState.User u) {
        MeState me = state(s);
        MeState.Profile p = me.profile(u.id);
        if (!me.isVip(u.id, s.now())) {
            return ApiReply.error(ApiReply.BAD_PARAM, "开通会员后可领取");
        }
        if (s.today().equals(p.vipRewardDay)) {
            return ApiReply.error(ApiReply.BAD_PARAM, "今日已领取");
        }
        p.vipRewardDay = s.today();
        u.coin += MeState.VIP_DAILY_COIN;
        p.records.add(0, record(s, "会员每日领取", MeState.VIP_DAILY_COIN));
        JsonObject info = new JsonObject();
        info.addProperty("coin", MeState.VIP_DAILY_COIN);
        return ApiReply.ok(info);
    }

    // ---- nobility ----

    static ApiReply nobleIndex(ApiCall call, StubState s, StubState.User viewer) {
        JsonArray list = new JsonArray();
        for (Object[] n : MeState.NOBLES) {
            JsonObject o = new JsonObject();
            o.addProperty("id", (Integer) n[0]);
            o.addProperty("name", (String) n[1]);
            o.addProperty("price", (Integer) n[2]);
            o.addProperty("coin", (Integer) n[3]);
            o.addProperty("validity", 30);
            // The price grid of the rank's page (the app reads it under "android"): one entry per term, type "1m", "3m", "12m".
            JsonArray prices = new JsonArray();
            for (int months : MeState.NOBLE_MONTHS) {
                JsonObject pr = new JsonObject();
                pr.addProperty("nobleClassId", (Integer) n[0]);
                pr.addProperty("type", months + "m");
                pr.addProperty("price", String.valueOf(nobleTermPrice(n, months)));
                pr.addProperty("coin", (Integer) n[3] * months);
                prices.add(pr);
            }
            o.add("android", prices);
            list.add(o);
        }
        return Paging.list(list);
    }

    static ApiReply nobleSelf(ApiCall call, StubState s, StubState.User u) {
        MeState.Profile p = state(s).profile(u.id);
        JsonObject user = new JsonObject();
        user.addProperty("avatar", u.avatar);
        user.addProperty("name", u.nickname);
        user.addProperty("isShadow", p.nobleShadow ? 1 : 0);
        JsonArray list = new JsonArray();
        if (p.nobleId > 0 && p.nobleUntil > s.now()) {
            JsonObject o = new JsonObject();
            o.addProperty("noble_id", p.nobleId);
            o.addProperty("name", (String) MeState.noble(p.nobleId)[1]);
            o.addProperty("end_time", p.nobleUntil);          // the app formats it as epoch ms
            list.add(o);
        }
        JsonObject info = new JsonObject();
        info.add("user", user);
        info.add("list", list);
        return ApiReply.ok(info);
    }

    /** noble/set: stealth (is_shadow) only for a noble. */
    static ApiReply nobleSet(ApiCall call, StubState s, StubState.User u) {
        MeState.Profile p = state(s).profile(u.id);
        boolean on = "1".equals(call.str("is_shadow"));
        if (p.nobleId <= 0 || p.nobleUntil <= s.now()) {
            return ApiReply.error(NOBLE_REQUIRED, "开通贵族后可设置");
        }
        if (on && p.nobleId < MeState.SHADOW_MIN_NOBLE) {
            return ApiReply.error(NOBLE_REQUIRED, "公爵及以上贵族才可开启隐身");
        }
        p.nobleShadow = on;
        return ApiReply.ok(new JsonObject());
    }

    static ApiReply nobleRenew(ApiCall call, StubState s, StubState.User u) {
        Object[] n = MeState.noble(call.intParam("noble_id", call.intParam("id", -1)));
        if (n == null) {
            return ApiReply.error(ApiReply.BAD_PARAM, "贵族等级不存在");
        }
        String type = call.has("type") ? call.str("type") : "1m";
        for (int months : MeState.NOBLE_MONTHS) {
            if (type.equals(months + "m")) {
                return order(s, u, "noble", nobleTermPrice(n, months), (Integer) n[0], call);
            }
        }
        return ApiReply.error(ApiReply.BAD_PARAM, "开通时长不存在");
    }

    /** A term's price: the monthly price times the months, a month off for 3 and two off for 12. */
    static int nobleTermPrice(Object[] noble, int months) {
        return (Integer) noble[2] * (months == 1 ? 1 : months == 3 ? 2 : 10);
    }

    // ---- coupons ----

    /** coupon/list: status 1 usable, 2 used, 0 expired (a usable coupon past its end is expired). */
    static ApiReply couponList(ApiCall call, StubState s, StubState.User u) {
        int status = call.intParam("status", 1);
        int product = call.intParam("product", 0);
        boolean hasMoney = call.has("money");
        float money = hasMoney ? parseFloat(call.str("money")) : 0f;
        JsonArray usable = new JsonArray();
        JsonArray invalid = new JsonArray();
        for (MeState.Coupon c : state(s).coupons(u.id)) {
            if (c.status(s.now()) != status) {
                continue;
            }
            JsonObject o = c.json();
            // When choosing for a purchase, a coupon for another product or above the price is listed as unusable.
            boolean bad = status == 1 && ((product > 0 && c.type != product) || (hasMoney && money < c.condition));
            o.addProperty("is_invalid", bad ? 1 : 0);
            (bad ? invalid : usable).add(o);
        }
        JsonArray all = new JsonArray();
        all.addAll(usable);
        all.addAll(invalid);
        // Paged when the caller sends page (from 1) and limit.
        return Paging.list(Paging.array(Paging.page(all.asList(), call, Math.max(1, all.size()))));
    }

    /** coupon/check: whether a usable coupon applies to a price. */
    static ApiReply couponCheck(ApiCall call, StubState s, StubState.User u) {
        MeState.Coupon c = state(s).coupon(u.id, call.first("coupon_code", "code"));
        if (c == null || c.status(s.now()) != 1) {
            return ApiReply.error(ApiReply.BAD_PARAM, "优惠券不可用");
        }
        if (call.intParam("price", 0) < c.condition) {
            return ApiReply.error(ApiReply.BAD_PARAM, "未满足使用条件");
        }
        return ApiReply.ok(c.json());
    }

    // ---- tasks ----

    static ApiReply taskList(ApiCall call, StubState s, StubState.User u) {
        MeState me = state(s);
        JsonArray list = new JsonArray();
        for (Object[] t : MeState.TASKS) {
            int id = (Integer) t[0];
            JsonObject o = new JsonObject();
            o.addProperty("id", id);
            o.addProperty("title", (String) t[1]);
            o.addProperty("coin", (Integer) t[2]);
            o.addProperty("count", me.taskDone(id, u, s) ? 1 : 0);
            o.addProperty("num", 1);
            o.addProperty("status", me.taskStatus(id, u, s));
            o.addProperty("href", t.length > 3 ? (String) t[3] : "");
            list.add(o);
        }
        JsonObject info = new JsonObject();
        info.addProperty("rule", "完成任务领取鲜花奖励");
        info.add("list", list);
        return ApiReply.ok(info);
    }

    /** task/receive: only a finished, unclaimed task pays its flowers. */
    static ApiReply taskReceive(ApiCall call, StubState s, StubState.User u) {
        MeState me = state(s);
        int id = call.intParam("id", call.intParam("task_id", -1));
        Object[] t = MeState.task(id);
        if (t == null) {
            return ApiReply.error(ApiReply.NOT_FOUND, "任务不存在");
        }
        int st = me.taskStatus(id, u, s);
        if (st == 0) {
            return ApiReply.error(ApiReply.BAD_PARAM, "任务未完成");
        }
        if (st == 2) {
            return ApiReply.error(ApiReply.BAD_PARAM, "奖励已领取");
        }
        me.profile(u.id).claimedTasks.add(id);
        u.coin += (Integer) t[2];
        me.profile(u.id).records.add(0, record(s, "任务奖励：" + t[1], (Integer) t[2]));
        JsonObject info = new JsonObject();
        info.addProperty("coin", (Integer) t[2]);
        info.addProperty("msg", "领取成功，获得" + t[2] + "朵鲜花");   // the task center toasts it
        return ApiReply.ok(info);
    }

    /**
     * The member's first private message of the day earns the CHAT_ONE task red packet: recorded, and pushed to the
     * member (1026) through NIM with its name, flowers, tid and task, as MainActivity shows it.
     */
    static void chatOneRedPacket(StubState s, StubState.User u) {
        MeState me = state(s);
        for (MeState.RedPacket p : me.redPackets.values()) {
            if (p.userId.equals(u.id) && "CHAT_ONE".equals(p.task) && p.day.equals(s.today())) {
                return;
            }
        }
        int tid = me.nextPacketId++;
        me.redPackets.put(tid, new MeState.RedPacket(u.id, "CHAT_ONE", MeState.CHAT_ONE_NAME, MeState.CHAT_ONE_COIN, s.today()));
        JsonObject data = new JsonObject();
        data.addProperty("name", MeState.CHAT_ONE_NAME);
        data.addProperty("coin", MeState.CHAT_ONE_COIN);
        data.addProperty("tid", tid);
        data.addProperty("task", "CHAT_ONE");
        JsonObject content = new JsonObject();
        content.addProperty("id", 1026);
        content.addProperty("data", data.toString());   // a JSON string, as the app parses it
        CustomNotification packet = new CustomNotification();
        packet.setSessionId(u.id);
        packet.setSessionType(SessionTypeEnum.P2P);
        packet.setFromAccount("system");
        packet.setContent(content.toString());
        NIMClient.getService(MsgService.class).postFromServer(packet);
    }

    /** task/everydayRed: tid. Only the member's own unopened task red packet pays its flowers, once. */
    static ApiReply everydayRed(ApiCall call, StubState s, StubState.User u) {
        MeState.RedPacket p = state(s).redPackets.get(call.intParam("tid", -1));
        if (p == null || !p.userId.equals(u.id)) {
            return ApiReply.error(ApiReply.NOT_FOUND, "红包不存在");
        }
        if (p.opened) {
            return ApiReply.error(ApiReply.BAD_PARAM, "红包已领取");
        }
        p.opened = true;
        u.coin += p.coin;
        state(s).profile(u.id).records.add(0, record(s, "任务红包：" + p.name, p.coin));
        JsonObject info = new JsonObject();
        info.addProperty("coin", p.coin);
        return ApiReply.ok(info);
    }

    // ---- real-person certification ----

    static ApiReply certInfo(ApiCall call, StubState s, StubState.User u) {
        MeState.Profile p = state(s).profile(u.id);
        JsonObject data = new JsonObject();
        data.addProperty("is_real_auth", String.valueOf(p.realAuth));
        data.addProperty("photo", p.realPhoto);
        JsonObject info = new JsonObject();
        info.add("data", data);
        return ApiReply.ok(info);
    }

    /** realCertification/upload: pics; puts the request in review (is_real_auth 3) until a reviewer decides. */
    static ApiReply certUpload(ApiCall call, StubState s, StubState.User u) {
        String pic = call.first("pics", "pic", "photo");
        if (pic.isEmpty()) {
            return ApiReply.error(ApiReply.BAD_PARAM, "请上传认证照片");
        }
        MeState.Profile p = state(s).profile(u.id);
        if (p.realAuth == 1) {
            return ApiReply.error(ApiReply.BAD_PARAM, "已完成真人认证");
        }
        p.realAuth = 3;
        p.realPhoto = pic;
        return ApiReply.ok(new JsonObject());
    }

    // ---- report and feedback ----

    /** The report reasons as {id, reason, content}: the ids the report path accepts as tid. */
    static JsonArray reasonList() {
        JsonArray list = new JsonArray();
        for (Map.Entry<Integer, String> e : MeState.REPORT_REASONS.entrySet()) {
            JsonObject o = new JsonObject();
            o.addProperty("id", e.getKey());
            o.addProperty("reason", e.getValue());
            o.addProperty("content", e.getValue());
            list.add(o);
        }
        return list;
    }

    /**
     * report: to (user id) or call_id (the other party of the reporter's call), tid (reason id), attach (the
     * pictures' URLs) and content (the text); one open report per reporter and target.
     */
    static ApiReply report(ApiCall call, StubState s, StubState.User u) {
        String to = call.first("to", "user_id");
        StubState.Call reported = to.isEmpty() ? s.calls.get(call.intParam("call_id", -1)) : null;
        if (reported != null && (u.id.equals(reported.callerId) || u.id.equals(reported.calleeId))) {
            // A report about a call (end-call screen) is about the other party of that call.
            to = u.id.equals(reported.callerId) ? reported.calleeId : reported.callerId;
        }
        if (s.user(to) == null || to.equals(u.id)) {
            return ApiReply.error(ApiReply.BAD_PARAM, "举报对象不存在");
        }
        int reason = call.intParam("tid", call.intParam("reason_id", -1));
        if (!MeState.REPORT_REASONS.containsKey(reason)) {
            return ApiReply.error(ApiReply.BAD_PARAM, "请选择举报原因");
        }
        MeState me = state(s);
        for (MeState.Report r : me.reports) {
            if (r.from.equals(u.id) && r.to.equals(to)) {
                return ApiReply.error(ApiReply.BAD_PARAM, "已举报过该用户，请等待处理");
            }
        }
        me.reports.add(new MeState.Report(u.id, to, reason, call.str("attach"), call.str("content"), s.now()));
        return ApiReply.ok(new JsonObject());
    }

    static ApiReply feedback(ApiCall call, StubState s, StubState.User u) {
        String content = call.first("content", "desc");
        if (content.isEmpty()) {
            return ApiReply.error(ApiReply.BAD_PARAM, "请输入反馈内容");
        }
        String attach = call.str("attach");
        state(s).feedback.add(u.id + ": " + content + (attach.isEmpty() ? "" : " [" + attach + "]"));
        return ApiReply.ok(new JsonObject());
    }

    // ---- shared ----

    /** An unpaid order; answers the pay parameters the app passes to the (stand-in) pay SDK. */
    private static ApiReply order(StubState s, StubState.User u, String kind, int price, int amount, ApiCall call) {
        MeState me = state(s);
        MeState.Order o = new MeState.Order();
        o.id = String.valueOf(me.nextOrderId++);
        o.userId = u.id;
        o.kind = kind;
        o.price = price;
        o.amount = amount;
        o.payType = call.intParam("pay_type", 1);
        o.coupon = call.str("coupon_code");
        o.createdAt = s.now();
        me.orders.put(o.id, o);
        JsonObject info = new JsonObject();
        info.addProperty("order_id", Integer.parseInt(o.id));
        info.addProperty("status", "unpaid");
        info.addProperty("appid", "");
        info.addProperty("partnerid", "");
        info.addProperty("prepayid", o.id);
        info.addProperty("noncestr", s.randomToken(16));
        info.addProperty("timestamp", String.valueOf(o.createdAt / 1000));
        info.addProperty("packageValue", "Sign=WXPay");
        info.addProperty("sign", "");
        info.addProperty("query", "order_id=" + o.id);
        info.addProperty("info", o.id);
        return ApiReply.ok(info);
    }

    private static float parseFloat(String v) {
        try {
            return Float.parseFloat(v);
        } catch (NumberFormatException e) {
            return 0f;
        }
    }

    /** A flowers record as the app reads it: type 1 income / 0 spending, ctime in ms. */
    private static JsonObject record(StubState s, String title, int coin) {
        return state(s).record(title, coin, 1, 0, s.now());
    }

    /** doLike: likeUserId, status 1 likes the member (the profile's like), 0 takes it back. */
    static ApiReply doLike(ApiCall call, StubState s, StubState.User u) {
        StubState.User target = s.user(call.str("likeUserId"));
        if (target == null || target == u) {
            return ApiReply.error(ApiReply.NOT_FOUND, "用户不存在");
        }
        Map<String, Long> mine = state(s).likes.computeIfAbsent(u.id, k -> new LinkedHashMap<>());
        if ("1".equals(call.str("status"))) {
            mine.put(target.id, s.now());
        } else {
            mine.remove(target.id);
        }
        return ApiReply.ok(new JsonObject());
    }

    /** unBindWx: the member's WeChat account is no longer bound. */
    static ApiReply unbindWx(ApiCall call, StubState s, StubState.User u) {
        if (u.wxOpenid.isEmpty()) {
            return ApiReply.error(ApiReply.BAD_PARAM, "未绑定微信");
        }
        u.wxOpenid = "";
        return ApiReply.ok(new JsonObject());
    }

    /** bindWx: binds the WeChat account of the code WeChat gave; one WeChat account binds one member. */
    static ApiReply bindWx(ApiCall call, StubState s, StubState.User u) {
        String code = call.str("code");
        if (code.isEmpty() || !s.usedWxCodes.add(code)) {
            return ApiReply.error(ApiReply.BAD_WX_CODE, "微信授权码无效，请重新授权");
        }
        String openid = s.wxCodes.remove(code);
        if (openid == null) {
            // A code the WeChat stand-in made without telling this server: the openid follows from it.
            openid = "wx_" + code;
        }
        StubState.User other = s.userByOpenid(openid);
        if (other != null && other != u) {
            return ApiReply.error(ApiReply.BAD_PARAM, "该微信已绑定其他账号");
        }
        u.wxOpenid = openid;
        return ApiReply.ok(new JsonObject());
    }

    /** greet/recording: the member's new voice sign (uploaded file URL in content, dur in ms, size, ext), under review. */
    static ApiReply voiceSign(ApiCall call, StubState s, StubState.User u) {
        if (call.str("content").isEmpty()) {
            return ApiReply.error(ApiReply.BAD_PARAM, "缺少参数 content");
        }
        JsonObject ext = new JsonObject();
        ext.addProperty("dur", call.intParam("dur", 0));
        ext.addProperty("size", call.intParam("size", 0));
        ext.addProperty("ext", call.str("ext"));
        JsonObject sign = new JsonObject();
        sign.addProperty("id", state(s).nextVoiceSignId++);
        sign.addProperty("user_id", u.id);
        sign.addProperty("content", call.str("content"));
        sign.add("ext", ext);
        sign.addProperty("status", 0);
        sign.addProperty("ctime", s.now());
        state(s).profile(u.id).recording = sign;
        return ApiReply.ok(new JsonObject());
    }

    /** likeMeList / myLikeList: the users who like me, or whom I like, newest first, pageNum/pageSize. */
    static ApiReply likeList(ApiCall call, StubState s, StubState.User u, boolean likesMe) {
        MeState me = state(s);
        Map<String, Long> who = new LinkedHashMap<>();
        for (Map.Entry<String, Map<String, Long>> e : me.likes.entrySet()) {
            if (likesMe && e.getValue().containsKey(u.id)) {
                who.put(e.getKey(), e.getValue().get(u.id));
            }
        }
        if (!likesMe) {
            who.putAll(me.likes.getOrDefault(u.id, new LinkedHashMap<>()));
        }
        JsonObject info = new JsonObject();
        info.addProperty("likeMeTotal", likesMe ? who.size() : 0);
        info.addProperty("memberState", me.isVip(u.id, s.now()) ? 1 : 0);
        info.add(likesMe ? "likeMeList" : "myLikeList", historyPage(call, s, who));
        return ApiReply.ok(info);
    }

    /** getLikeMeCount: how many like me and how many have viewed my profile (the history tabs' badges). */
    static ApiReply likeMeCount(ApiCall call, StubState s, StubState.User u) {
        MeState me = state(s);
        int likes = 0;
        for (Map<String, Long> liked : me.likes.values()) {
            likes += liked.containsKey(u.id) ? 1 : 0;
        }
        JsonObject info = new JsonObject();
        info.addProperty("likeMeCount", likes);
        info.addProperty("visitMeCount", me.visits.getOrDefault(u.id, new LinkedHashMap<>()).size());
        return ApiReply.ok(info);
    }

    /** recentlyComeListV2: who viewed my profile, latest visit first. */
    static ApiReply visitorList(ApiCall call, StubState s, StubState.User u) {
        MeState me = state(s);
        JsonObject info = new JsonObject();
        info.addProperty("memberState", me.isVip(u.id, s.now()) ? 1 : 0);
        info.add("recentlyComeListV2", historyPage(call, s, me.visits.getOrDefault(u.id, new LinkedHashMap<>())));
        return ApiReply.ok(info);
    }

    private static JsonObject historyPage(ApiCall call, StubState s, Map<String, Long> who) {
        List<Map.Entry<String, Long>> all = new ArrayList<>(who.entrySet());
        all.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
        JsonArray records = new JsonArray();
        for (Map.Entry<String, Long> e : Paging.page(all, call, "pageNum", "pageSize", 20)) {
            StubState.User o = s.user(e.getKey());
            if (o == null) {
                continue;
            }
            JsonObject r = new JsonObject();
            r.addProperty("userId", o.id);
            r.addProperty("name", o.nickname);
            r.addProperty("avatar", o.avatar);
            r.addProperty("slogan", o.slogan);
            r.addProperty("updateTimeStamp", e.getValue());
            records.add(r);
        }
        JsonObject page = new JsonObject();
        page.addProperty("size", records.size());
        page.addProperty("total", all.size());
        page.add("records", records);
        return page;
    }

    /** The Me area's in-memory state. */
    public static class MeState {
        public static final int MAX_PHOTOS = 9;
        public static final int VIP_DAILY_COIN = 20;
        /** Stealth needs at least this noble id (公爵). */
        public static final int SHADOW_MIN_NOBLE = 6;
        static final Map<Integer, String> TAGS = new LinkedHashMap<>();
        static final Map<Integer, String> REPORT_REASONS = new LinkedHashMap<>();
        /** id, price (yuan), coin, give. */
        static final int[][] RECHARGE_MENU = {{1, 6, 60, 0}, {2, 30, 300, 10}, {3, 98, 980, 50}, {4, 298, 2980, 200}};
        /** id, months, money, original money. */
        static final int[][] MEMBER_PLANS = {{1, 1, 30, 38}, {2, 3, 78, 114}, {3, 12, 268, 456}};
        /** id, name, price (yuan), daily coin back. */
        static final Object[][] NOBLES = {{1, "骑士", 30, 5}, {2, "男爵", 98, 15}, {3, "子爵", 298, 50},
                {4, "伯爵", 998, 150}, {5, "侯爵", 2998, 500}, {6, "公爵", 9998, 1500}};
        /** Chat, voice and video price options: id, charm level needed, flowers. */
        static final int[][][] PRICE_OPTIONS = {
                {{1, 1, 0}, {2, 1, 10}, {3, 3, 20}},
                {{11, 1, 20}, {12, 1, 40}, {13, 3, 60}},
                {{21, 1, 40}, {22, 1, 80}, {23, 3, 120}}};
        /** Months of the nobility terms (type "1m", "3m", "12m"). */
        static final int[] NOBLE_MONTHS = {1, 3, 12};
        /** id, title, coin. */
        /** id, title, flowers, and the page its 去完成 opens (href) where the app has one. */
        static final Object[][] TASKS = {{1, "上传头像", 10}, {2, "完善个人标签", 10}, {3, "上传相册照片", 10},
                {4, "完成真人认证", 30}, {5, "分享邀请好友", 10, "SHARE_USER"}};
        /** The CHAT_ONE task red packet (a first private message of the day): its name and flowers, rules of the server. */
        static final String CHAT_ONE_NAME = "私聊红包";
        static final int CHAT_ONE_COIN = 10;

        /** A task red packet given to a member: the task, its name and flowers, the day given, whether opened. */
        public static class RedPacket {
            public final String userId;
            public final String task;
            public final String name;
            public final int coin;
            public final String day;
            public boolean opened;

            RedPacket(String userId, String task, String name, int coin, String day) {
                this.userId = userId;
                this.task = task;
                this.name = name;
                this.coin = coin;
                this.day = day;
            }
        }

        /** Task red packets by tid. */
        public final Map<Integer, RedPacket> redPackets = new LinkedHashMap<>();
        int nextPacketId = 1;

        static {
            String[] tags = {"运动达人", "吃货", "旅行", "电影", "音乐", "游戏", "宅家", "摄影", "读书", "萌宠"};
            for (int i = 0; i < tags.length; i++) {
                TAGS.put(i + 1, tags[i]);
            }
            String[] reasons = {"色情低俗", "政治敏感", "广告骚扰", "诈骗", "辱骂攻击", "其他"};
            for (int i = 0; i < reasons.length; i++) {
                REPORT_REASONS.put(i + 1, reasons[i]);
            }
        }

        public static class Photo {
            public final int id;
            public final String pic;
            /** 1 in review (nothing reviews here), 2 passed, 3 refused, as the Me tab's album tiles label them. */
            public int status = 1;

            public Photo(int id, String pic) {
                this.id = id;
                this.pic = pic;
            }

            JsonObject json() {
                JsonObject o = new JsonObject();
                o.addProperty("id", id);
                o.addProperty("pic", pic);
                o.addProperty("type", 1);
                o.addProperty("status", status);
                return o;
            }
        }

        public static class Block {
            final int id;
            final String toUserId;
            final long ctime;

            Block(int id, String toUserId, long ctime) {
                this.id = id;
                this.toUserId = toUserId;
                this.ctime = ctime;
            }
        }

        public static class Order {
            public String id;
            public String userId;
            public String kind;
            public int price;
            /** coins for a recharge, months for VIP, the noble id for nobility. */
            public int amount;
            public int payType;
            public String coupon;
            public long createdAt;
            public boolean paid;
        }

        public static class Coupon {
            public int id;
            public String code;
            /** 1 flowers on recharge, 2 nobility. */
            public int type;
            public int condition;
            public int give;
            public boolean used;
            public long start;
            public long end;

            int status(long now) {
                return used ? 2 : (end > 0 && end < now ? 0 : 1);
            }

            JsonObject json() {
                JsonObject o = new JsonObject();
                o.addProperty("id", id);
                o.addProperty("coupon_id", id);
                o.addProperty("code", code);
                o.addProperty("type", type);
                o.addProperty("condition", condition);
                o.addProperty("give", give);
                o.addProperty("name", type == 1 ? "鲜花充值券" : "贵族开通券");
                o.addProperty("product", type);
                // The remark under 展开: the coupon's own terms (type 1 takes give yuan off, 2 adds give flowers).
                o.addProperty("remark", "满" + condition + "元可用，" + (type == 1 ? "立减" + give + "元" : "额外赠送" + give + "朵鲜花"));
                o.addProperty("start", start > 0 ? new java.text.SimpleDateFormat("yyyy.MM.dd").format(new java.util.Date(start)) : "");
                o.addProperty("end", end > 0 ? new java.text.SimpleDateFormat("yyyy.MM.dd").format(new java.util.Date(end)) : "");
                o.addProperty("is_invalid", 0);
                return o;
            }
        }

        public static class Report {
            public final String from;
            public final String to;
            public final int reason;
            public final String pics;
            public final String content;
            public final long at;

            Report(String from, String to, int reason, String pics, String content, long at) {
                this.from = from;
                this.to = to;
                this.reason = reason;
                this.pics = pics;
                this.content = content;
                this.at = at;
            }
        }

        public static class Team {
            public final String id;
            public final String captain;
            public final List<String> members = new ArrayList<>();

            Team(String id, String captain) {
                this.id = id;
                this.captain = captain;
                members.add(captain);
            }
        }

        /** Opens a welfare team with its captain (as planet/myList does). */
        public Team openTeam(String captainId) {
            Team t = new Team("T" + nextTeamId++, captainId);
            teams.put(t.id, t);
            teamOf.put(captainId, t.id);
            return t;
        }

        public static class Profile {
            /** An operations admin (is_super): opens profiles without the account check. */
            public boolean admin;
            /** An admin's ban of the member: for good, or until the day banRelease (yyyy-MM-dd). */
            public boolean banForever;
            public String banRelease = "";
            public int height;
            public int education;
            public int marriage;
            public String jobId = "";
            public String salaryId = "";
            public String hometown = "";
            public final Map<String, String> need = new LinkedHashMap<>();
            public final List<Photo> photos = new ArrayList<>();
            /** The profile video as user_video (status, video_url, audit_url, width, high), or null. */
            public JsonObject video;
            /** The voice sign as recording (content URL, ext dur/size/ext, status 0 under review), or null. */
            public JsonObject recording;
            public final Set<Integer> tags = new LinkedHashSet<>();
            public final Map<String, String> settings = new LinkedHashMap<>();
            /** Income balance in yuan (exchangeable to flowers). */
            public int money;
            /** Income in yuan not yet free to exchange or withdraw. */
            public int lockMoney;
            /** Wallet bills, newest first (ctime ms): incomes (money, remark, from), outputs (exchanges), withdrawals. */
            public final List<JsonObject> incomes = new ArrayList<>();
            public final List<JsonObject> outputs = new ArrayList<>();
            public final List<JsonObject> withdraws = new ArrayList<>();
            /** Real-name identity passed (is_identified): withdrawal needs it. */
            public boolean identified;
            /** The last real-name check: name, ID number, its id, and whether the face service passed it. */
            public String realName;
            public String idNumber;
            public String bizId;
            public boolean facePassed;
            /** Private-message passwords: the real one and the decoy (null until set); ids of the private chats. */
            public String scanPwd;
            public String hiddenPwd;
            public final List<String> privateChats = new ArrayList<>();
            /** Welfare draws left, and the prizes drawn (newest first). */
            public int drawTimes;
            public final List<JsonObject> drawRecords = new ArrayList<>();
            /** Chat-up cards left, and their records (ctime ms, type 1 gained / 2 used, times, remark, name). */
            public int chatCards;
            public final List<JsonObject> chatCardRecords = new ArrayList<>();
            /** Link level in the invite network: 0 member, 1 host, 2 agent, 3 president. */
            public int linkLevel;
            /** Charm level: the higher chat prices need it. */
            public int charmLevel = 1;
            /** Flowers per message, per voice minute, per video minute. */
            public final int[] prices = {0, 20, 40};
            public boolean voiceOn = true;
            public boolean videoOn = true;
            public final List<JsonObject> records = new ArrayList<>();
            public long vipUntil;
            public String vipRewardDay = "";
            public int nobleId;
            public long nobleUntil;
            public boolean nobleShadow;
            /** is_real_auth as the app reads it: 0 none, 1 passed, 3 in review, 2 refused. */
            public int realAuth;
            public String realPhoto = "";
            public final Set<Integer> claimedTasks = new LinkedHashSet<>();
            /** The member shared the invite page (share/reward): the share task is done. */
            public boolean sharedInvite;
            public List<Coupon> coupons;
        }

        public final Map<String, Profile> profiles = new LinkedHashMap<>();
        /** Welfare teams by id, and the open team each user sits in. */
        public final Map<String, Team> teams = new LinkedHashMap<>();
        public final Map<String, String> teamOf = new LinkedHashMap<>();
        static final int TEAM_SEATS = 5;
        int nextTeamId = 1;
        /** Welfare prizes in turn: goods type (1 flowers, 2 chat-up cards), name, number. */
        static final Object[][] PRIZES = {{1, "鲜花", 20}, {2, "搭讪卡", 3}, {1, "鲜花", 50}};
        /** user → greeting templates, newest first (id, name, is_default, status, data{text,img,audio}). */
        public final Map<String, List<JsonObject>> greets = new LinkedHashMap<>();
        static final int MAX_GREETS = 10;
        int nextGreetId = 1;
        /** liker → (liked user → when). */
        public final Map<String, Map<String, Long>> likes = new LinkedHashMap<>();
        /** user → (visitor → latest visit time). */
        public final Map<String, Map<String, Long>> visits = new LinkedHashMap<>();
        int nextRecordId = 1;
        /** user → users followed. */
        public final Map<String, Set<String>> follows = new LinkedHashMap<>();
        public final Map<String, List<Block>> blacklist = new LinkedHashMap<>();
        /** user → (other user → remark name the user gave them). */
        public final Map<String, Map<String, String>> aliases = new LinkedHashMap<>();
        public final Map<String, Order> orders = new LinkedHashMap<>();
        public final List<Report> reports = new ArrayList<>();
        public final List<String> feedback = new ArrayList<>();
        /** The slogans the server offers (a voice sign reads them too), and each user's own, newest first. */
        public final List<String> slogans = new ArrayList<>(java.util.Arrays.asList(
                "真诚交友，希望遇到对的人", "喜欢旅行和美食，想找个一起出发的人", "慢热但很真诚，期待和你聊聊"));
        public final Map<String, List<String>> ownSlogans = new LinkedHashMap<>();
        /** Pay ways offered on the recharge page ("wechat", "ali"); the first is preselected. */
        public final List<String> payWays = new ArrayList<>(java.util.Arrays.asList("wechat", "ali"));
        int nextPhotoId = 1;
        int nextVoiceSignId = 1;
        int nextBlockId = 1;
        int nextOrderId = 10001;
        int nextCouponId = 1;

        public Profile profile(String userId) {
            return profiles.computeIfAbsent(userId, k -> new Profile());
        }

        /** A flowers record (id, ctime ms, type 1 income / 0 spending, consume_type, remark, coin); add it to a profile's records. */
        public JsonObject record(String remark, int coin, int type, int consumeType, long ctime) {
            JsonObject r = new JsonObject();
            r.addProperty("id", nextRecordId++);
            r.addProperty("ctime", ctime);
            r.addProperty("type", type);
            r.addProperty("consume_type", consumeType);
            r.addProperty("remark", remark);
            r.addProperty("title", remark);
            r.addProperty("coin", coin);
            return r;
        }

        /** An income (e.g. a gift received) of money yuan from another user: it joins the balance and the income bill. */
        public void addIncome(String userId, int money, String remark, StubState.User from, long ctime) {
            addIncome(userId, "gift", money, remark, from, ctime);
        }

        /** An income of a source ("gift", or "link": a reward from a member one invited). */
        public void addIncome(String userId, String src, int money, String remark, StubState.User from, long ctime) {
            Profile p = profile(userId);
            p.money += money;
            JsonObject r = new JsonObject();
            r.addProperty("rid", String.valueOf(nextRecordId++));
            r.addProperty("src", src);
            r.addProperty("money", String.valueOf(money));
            r.addProperty("remark", remark);
            r.addProperty("ctime", ctime);
            JsonObject f = new JsonObject();
            f.addProperty("user_id", from.id);
            f.addProperty("name", from.nickname);
            f.addProperty("avatar", from.avatar);
            r.add("from", f);
            p.incomes.add(0, r);
        }

        /** Chat-up cards gained (times &gt; 0) or used (times &lt; 0), e.g. from an invite or a greeting. */
        public void addChatCards(String userId, int times, String remark, String name, long ctime) {
            Profile p = profile(userId);
            p.chatCards += times;
            JsonObject r = new JsonObject();
            r.addProperty("ctime", ctime);
            r.addProperty("type", times > 0 ? 1 : 2);
            r.addProperty("times", String.valueOf(Math.abs(times)));
            r.addProperty("remark", remark);
            r.addProperty("name", name);
            p.chatCardRecords.add(0, r);
        }

        public boolean isVip(String userId, long now) {
            return profile(userId).vipUntil > now;
        }

        /** owner blocks other (newest first) and stops following them. */
        public void block(String owner, String other, long now) {
            blacklist.computeIfAbsent(owner, k -> new ArrayList<>()).add(0, new Block(nextBlockId++, other, now));
            follows.computeIfAbsent(owner, k -> new LinkedHashSet<>()).remove(other);
        }

        public boolean blocked(String owner, String other) {
            for (Block b : blacklist.getOrDefault(owner, new ArrayList<>())) {
                if (b.toUserId.equals(other)) {
                    return true;
                }
            }
            return false;
        }

        public List<String> followersOf(String userId) {
            List<String> out = new ArrayList<>();
            for (Map.Entry<String, Set<String>> e : follows.entrySet()) {
                if (e.getValue().contains(userId)) {
                    out.add(e.getKey());
                }
            }
            return out;
        }

        /** A new user's coupons: a recharge coupon and a nobility coupon. */
        public List<Coupon> coupons(String userId) {
            Profile p = profile(userId);
            if (p.coupons == null) {
                p.coupons = new ArrayList<>();
                p.coupons.add(coupon(1, 30, 30));
                p.coupons.add(coupon(2, 98, 50));
            }
            return p.coupons;
        }

        private Coupon coupon(int type, int condition, int give) {
            Coupon c = new Coupon();
            c.id = nextCouponId++;
            c.code = "CP" + (1000 + c.id);
            c.type = type;
            c.condition = condition;
            c.give = give;
            return c;
        }

        Coupon coupon(String userId, String code) {
            for (Coupon c : coupons(userId)) {
                if (c.code.equals(code)) {
                    return c;
                }
            }
            return null;
        }

        boolean taskDone(int id, StubState.User u, StubState s) {
            Profile p = profile(u.id);
            switch (id) {
                case 1:
                    return !u.avatar.isEmpty();
                case 2:
                    return !p.tags.isEmpty();
                case 3:
                    return !p.photos.isEmpty();
                case 4:
                    return p.realAuth == 1;
                case 5:
                    return p.sharedInvite;
                default:
                    return false;
            }
        }

        /** 0 to do, 1 done and claimable, 2 claimed. */
        int taskStatus(int id, StubState.User u, StubState s) {
            if (profile(u.id).claimedTasks.contains(id)) {
                return 2;
            }
            return taskDone(id, u, s) ? 1 : 0;
        }

        static Object[] task(int id) {
            for (Object[] t : TASKS) {
                if ((Integer) t[0] == id) {
                    return t;
                }
            }
            return null;
        }

        static Object[] noble(int id) {
            for (Object[] n : NOBLES) {
                if ((Integer) n[0] == id) {
                    return n;
                }
            }
            return null;
        }

        static int[] menu(int id) {
            for (int[] m : RECHARGE_MENU) {
                if (m[0] == id) {
                    return m;
                }
            }
            return null;
        }
    }

    // ---- the recent-visitors screen and the matchmaker pages (nothing in the first commit opens them) ----

    /** Their paths: the access log, and the matchmaker's level card, team, member detail, violations and subsidy. */
    static void registerScreens(Router r) {
        r.on(ApiUrls.ACCESS_LOG, SignedIn.of(MeApi::accessLog));
        r.on(ApiUrls.matchMakerIndexPath, SignedIn.of(MeApi::matchmakerIndex));
        r.on(ApiUrls.matchMakerMyGroupInfoPath, SignedIn.of(MeApi::matchmakerTeam));
        r.on(ApiUrls.matchMakerGroupUserInfoPath, SignedIn.of(MeApi::matchmakerMember));
        r.on(ApiUrls.matchMakerReportListPath, SignedIn.of(MeApi::matchmakerViolations));
        r.on(ApiUrls.matchMakerSubsidyInfoPath, SignedIn.of(MeApi::matchmakerSubsidy));
    }

    /** A row of a user list paged by time: user_id, name, avatar and ctime (seconds). */
    static JsonObject timedRow(StubState.User o, long ms) {
        JsonObject r = new JsonObject();
        r.addProperty("user_id", o.id);
        r.addProperty("name", o.nickname);
        r.addProperty("avatar", o.avatar);
        r.addProperty("ctime", ms / 1000);
        return r;
    }

    /** Rows newest first, those before end_time (seconds; 0 for the first page), at most limit (default 20). */
    static ApiReply timedPage(ApiCall call, List<JsonObject> rows) {
        rows.sort((a, b) -> Long.compare(b.get("ctime").getAsLong(), a.get("ctime").getAsLong()));
        long end = call.intParam("end_time", 0);
        JsonArray list = new JsonArray();
        for (JsonObject o : rows) {
            if ((end == 0 || o.get("ctime").getAsLong() < end) && list.size() < Math.max(1, call.intParam("limit", 20))) {
                list.add(o);
            }
        }
        return Paging.list(list);
    }

    /** accessLog: who viewed my profile (their latest visit), newest first, paged by end_time. */
    static ApiReply accessLog(ApiCall call, StubState s, StubState.User u) {
        List<JsonObject> rows = new ArrayList<>();
        for (Map.Entry<String, Long> e : state(s).visits.getOrDefault(u.id, new LinkedHashMap<>()).entrySet()) {
            if (s.user(e.getKey()) != null) {
                rows.add(timedRow(s.user(e.getKey()), e.getValue()));
            }
        }
        return timedPage(call, rows);
    }

    /**
     * A matchmaker (红娘, the host of blind-date rooms) as the server keeps her: her level (1 认证, 2 高级, 3 王牌), the
     * day her certification runs out, her team (the matchmakers who bound her as their leader) and the log of the
     * lives she hosted.
     */
    public static class Matchmaker {
        public int level = 1;
        public long certifiedUntil;
        public final Set<String> team = new LinkedHashSet<>();
        /** Hosted lives: start and end (ms), and how long both guest seats were taken (ms). */
        public final List<long[]> lives = new ArrayList<>();
    }

    /**
     * The levels' rules: level, name, team share %, gift share %, subsidy hours a day and yuan an hour, hours and
     * yuan a month to keep the level, women to invite (within days), one live's income, three-seat hours and invites
     * to rise.
     */
    static final Object[][] MATCHMAKER_LEVELS = {
            {1, "认证红娘", 5, 30, 2, 10, 30, 0, 3, 7, 500, 10, 10},
            {2, "高级红娘", 8, 35, 3, 15, 45, 1000, 5, 7, 1000, 20, 20},
            {3, "王牌红娘", 10, 40, 4, 20, 60, 3000, 0, 0, 0, 0, 0}};
    static final long DAY_MS = 24 * 3600 * 1000L;
    private static final Map<StubState, Map<String, Matchmaker>> MATCHMAKERS = new WeakHashMap<>();

    /** The matchmakers of a server state by user id (tests certify members through it). */
    public static synchronized Map<String, Matchmaker> matchmakers(StubState s) {
        return MATCHMAKERS.computeIfAbsent(s, k -> new LinkedHashMap<>());
    }

    /** Her lives: the logged ones and a room of hers still live (up to now). */
    private static List<long[]> lives(StubState s, String userId, Matchmaker m) {
        List<long[]> all = new ArrayList<>(m == null ? new ArrayList<>() : m.lives);
        for (LiveApi.Room r : LiveApi.of(s).rooms.values()) {
            if (r.live && r.ownerId.equals(userId)) {
                all.add(new long[]{r.startedAt, s.now(), 0});
            }
        }
        return all;
    }

    /** Minutes of her lives (index 0: on air, 2: both guest seats taken) since the given time. */
    private static long liveMinutes(List<long[]> lives, long since, boolean linked) {
        long ms = 0;
        for (long[] l : lives) {
            ms += linked ? (l[0] >= since ? l[2] : 0) : Math.max(0, l[1] - Math.max(l[0], since));
        }
        return ms / 60000;
    }

    /** Yuan of the gifts the user received in [from, to) (10 flowers a yuan). */
    private static long giftYuan(StubState s, String userId, long from, long to) {
        long coin = 0;
        for (LiveApi.GiftRecord g : LiveApi.of(s).records) {
            if (g.toId.equals(userId) && g.time >= from && g.time < to) {
                coin += g.coin;
            }
        }
        return coin / 10;
    }

    private static long dayStart(StubState s) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.setTimeInMillis(s.now());
        c.set(java.util.Calendar.HOUR_OF_DAY, 0);
        c.set(java.util.Calendar.MINUTE, 0);
        c.set(java.util.Calendar.SECOND, 0);
        c.set(java.util.Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** matchMaker/index: my standing over the last 30 days, and the rules of the three levels. */
    static ApiReply matchmakerIndex(ApiCall call, StubState s, StubState.User u) {
        Matchmaker m = matchmakers(s).get(u.id);
        if (m == null) {
            return ApiReply.error(ApiReply.NOT_FOUND, "你还不是红娘");
        }
        long since = s.now() - 30 * DAY_MS;
        Object[] rule = MATCHMAKER_LEVELS[m.level - 1];
        int invited = 0;
        int women = 0;
        for (StubState.User o : s.users.values()) {
            if (u.id.equals(o.invitedBy)) {
                invited++;
                women += o.sex == 2 && o.createdAt >= s.now() - (Integer) rule[9] * DAY_MS ? 1 : 0;
            }
        }
        List<long[]> lives = lives(s, u.id, m);
        long maxLive = 0;
        for (long[] l : lives) {
            maxLive = l[0] >= since ? Math.max(maxLive, giftYuan(s, u.id, l[0], l[1] + 1)) : maxLive;
        }
        JsonObject my = new JsonObject();
        my.addProperty("name", u.nickname);
        my.addProperty("avatar", u.avatar);
        my.addProperty("level", String.valueOf(m.level));
        my.addProperty("level_name", (String) rule[1]);
        my.addProperty("invite_user_num", String.valueOf(invited));
        my.addProperty("female_condition", String.valueOf(women));
        my.addProperty("live_time", String.valueOf(liveMinutes(lives, since, false) / 60));
        my.addProperty("three_connect_time", String.valueOf(liveMinutes(lives, since, true) / 60));
        my.addProperty("max_live_income", String.valueOf(maxLive));
        my.addProperty("income", String.valueOf(giftYuan(s, u.id, since, s.now() + 1)));
        my.addProperty("audit_time", StubState.day(m.certifiedUntil));
        JsonArray levels = new JsonArray();
        for (Object[] l : MATCHMAKER_LEVELS) {
            JsonObject d = new JsonObject();
            d.addProperty("auth_attribute", String.valueOf(l[2]));
            d.addProperty("auth_reward_rule_matchmaker_gift_reward_rate", l[3] + "%");
            d.addProperty("auth_subsidy_hour", String.valueOf(l[4]));
            d.addProperty("auth_subsidy_money", String.valueOf(l[5]));
            d.addProperty("keep_live_time", String.valueOf(l[6]));
            d.addProperty("keep_income", String.valueOf(l[7]));
            d.addProperty("up_female_condition_num", String.valueOf(l[8]));
            d.addProperty("up_female_condition_time", String.valueOf(l[9]));
            d.addProperty("up_single_live_income", String.valueOf(l[10]));
            d.addProperty("up_three_connect_time", String.valueOf(l[11]));
            d.addProperty("up_invite_user_num", String.valueOf(l[12]));
            d.addProperty("tips", l[1] + "在相亲直播间收到的礼物可得" + l[3] + "%分成，团队成员收益的" + l[2] + "%计入团队贡献");
            JsonObject o = new JsonObject();
            o.addProperty("level", String.valueOf(l[0]));
            o.addProperty("name", (String) l[1]);
            o.add("detail", d);
            levels.add(o);
        }
        JsonObject info = new JsonObject();
        info.add("my_info", my);
        info.add("level_info", levels);
        return ApiReply.ok(info);
    }

    /** A member's team contribution in [from, to): her gift income times the leader's team share, in yuan. */
    private static String contribution(StubState s, Matchmaker leader, String memberId, long from, long to) {
        int share = (Integer) MATCHMAKER_LEVELS[leader.level - 1][2];
        return String.format(java.util.Locale.US, "%.2f", giftYuan(s, memberId, from, to) * share / 100.0);
    }

    private static int violations(StubState s, String userId) {
        int n = 0;
        for (MeState.Report r : state(s).reports) {
            n += r.to.equals(userId) ? 1 : 0;
        }
        return n;
    }

    /** matchMaker/myGroupInfo: my team's members with their contribution, today's live hours and violations. */
    static ApiReply matchmakerTeam(ApiCall call, StubState s, StubState.User u) {
        Matchmaker m = matchmakers(s).get(u.id);
        if (m == null) {
            return ApiReply.error(ApiReply.NOT_FOUND, "你还不是红娘");
        }
        long today = dayStart(s);
        double total = 0;
        double yesterday = 0;
        JsonArray list = new JsonArray();
        for (String id : m.team) {
            StubState.User o = s.user(id);
            Matchmaker om = matchmakers(s).get(id);
            if (o == null) {
                continue;
            }
            String all = contribution(s, m, id, 0, s.now() + 1);
            String yest = contribution(s, m, id, today - DAY_MS, today);
            total += Double.parseDouble(all);
            yesterday += Double.parseDouble(yest);
            JsonObject r = new JsonObject();
            r.addProperty("uid", o.id);
            r.addProperty("avatar", o.avatar);
            r.addProperty("level", String.valueOf(om == null ? 1 : om.level));
            r.addProperty("name", o.nickname);
            r.addProperty("age", String.valueOf(o.age(s.currentYear())));
            JsonObject place = new JsonObject();
            place.addProperty("city", o.city);
            r.add("place", place);
            r.addProperty("total_attribute", all);
            r.addProperty("yesterday_attribute", yest);
            r.addProperty("today_live_time", String.format(java.util.Locale.US, "%.1f",
                    liveMinutes(lives(s, id, om), today, false) / 60.0));
            r.addProperty("out_count", String.valueOf(violations(s, id)));
            list.add(r);
        }
        JsonObject info = new JsonObject();
        info.add("list", list);
        info.addProperty("attribute_rate", MATCHMAKER_LEVELS[m.level - 1][2] + "%");
        info.addProperty("count", String.valueOf(m.team.size()));
        info.addProperty("total_income", String.format(java.util.Locale.US, "%.2f", total));
        info.addProperty("yesterday_income", String.format(java.util.Locale.US, "%.2f", yesterday));
        info.addProperty("tips", "团队成员在相亲直播间的礼物收益，按" + MATCHMAKER_LEVELS[m.level - 1][2] + "%计入你的团队贡献");
        return ApiReply.ok(info);
    }

    /** matchMaker/groupUserInfo: one member of my team (uid) and her contribution day by day, newest first. */
    static ApiReply matchmakerMember(ApiCall call, StubState s, StubState.User u) {
        Matchmaker m = matchmakers(s).get(u.id);
        StubState.User o = s.user(call.str("uid"));
        if (m == null || o == null || !m.team.contains(o.id)) {
            return ApiReply.error(ApiReply.NOT_FOUND, "不是你的团队成员");
        }
        java.util.TreeSet<String> days = new java.util.TreeSet<>(java.util.Collections.reverseOrder());
        for (LiveApi.GiftRecord g : LiveApi.of(s).records) {
            if (g.toId.equals(o.id)) {
                days.add(StubState.day(g.time));
            }
        }
        JsonArray list = new JsonArray();
        for (String day : days) {
            long from;
            try {
                from = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US).parse(day).getTime();
            } catch (java.text.ParseException e) {
                throw new IllegalStateException(e);
            }
            JsonObject r = new JsonObject();
            r.addProperty("money", contribution(s, m, o.id, from, from + DAY_MS));
            r.addProperty("ctime", day);
            list.add(r);
        }
        JsonObject info = new JsonObject();
        info.add("list", list);
        info.addProperty("avatar", o.avatar);
        info.addProperty("user_name", o.nickname);
        info.addProperty("total_attribute_money", contribution(s, m, o.id, 0, s.now() + 1));
        return ApiReply.ok(info);
    }

    /** matchMaker/reportList: the reports against me and my team's members, newest first. */
    static ApiReply matchmakerViolations(ApiCall call, StubState s, StubState.User u) {
        Matchmaker m = matchmakers(s).get(u.id);
        List<MeState.Report> found = new ArrayList<>();
        for (MeState.Report r : state(s).reports) {
            if (r.to.equals(u.id) || (m != null && m.team.contains(r.to))) {
                found.add(0, r);
            }
        }
        JsonArray list = new JsonArray();
        for (MeState.Report r : found) {
            JsonObject o = new JsonObject();
            o.addProperty("title", s.user(r.to).nickname + "：" + MeState.REPORT_REASONS.get(r.reason));
            o.addProperty("ctime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm", java.util.Locale.US).format(new java.util.Date(r.at)));
            list.add(o);
        }
        return Paging.list(list);
    }

    /**
     * matchMaker/subsidyInfo: today's subsidy steps (step i needs i hours on air and i half-hours with both guest
     * seats taken, and pays the level's yuan an hour), what they paid in all and today, and the hours in all.
     */
    static ApiReply matchmakerSubsidy(ApiCall call, StubState s, StubState.User u) {
        Matchmaker m = matchmakers(s).get(u.id);
        if (m == null) {
            return ApiReply.error(ApiReply.NOT_FOUND, "你还不是红娘");
        }
        Object[] rule = MATCHMAKER_LEVELS[m.level - 1];
        int steps = (Integer) rule[4];
        int money = (Integer) rule[5];
        List<long[]> lives = lives(s, u.id, m);
        // Each day of the log pays the steps reached that day.
        Map<String, long[]> byDay = new LinkedHashMap<>();
        for (long[] l : lives) {
            long[] d = byDay.computeIfAbsent(StubState.day(l[0]), k -> new long[2]);
            d[0] += (l[1] - l[0]) / 60000;
            d[1] += l[2] / 60000;
        }
        long paid = 0;
        for (long[] d : byDay.values()) {
            for (int i = 1; i <= steps; i++) {
                paid += d[0] >= i * 60 && d[1] >= i * 30 ? money : 0;
            }
        }
        long[] today = byDay.getOrDefault(s.today(), new long[2]);
        long paidToday = 0;
        JsonArray list = new JsonArray();
        for (int i = 1; i <= steps; i++) {
            boolean got = today[0] >= i * 60 && today[1] >= i * 30;
            paidToday += got ? money : 0;
            JsonObject o = new JsonObject();
            o.addProperty("need_live_time", String.valueOf(i * 60));
            o.addProperty("live_time", String.valueOf(Math.min(today[0], i * 60)));
            o.addProperty("need_valid_connect_time", String.valueOf(i * 30));
            o.addProperty("valid_connect_time", String.valueOf(Math.min(today[1], i * 30)));
            o.addProperty("money", String.valueOf(money));
            o.addProperty("get_status", got ? "1" : "0");
            list.add(o);
        }
        JsonObject info = new JsonObject();
        info.add("subsidy_list", list);
        info.addProperty("total_subsidy_money", String.valueOf(paid));
        info.addProperty("subsidy_num", String.valueOf(paid / money));
        info.addProperty("up_reward", String.valueOf(paidToday));
        info.addProperty("total_live_time", String.format(java.util.Locale.US, "%.1f", liveMinutes(lives, 0, false) / 60.0));
        info.addProperty("total_valid_connect_time", String.format(java.util.Locale.US, "%.1f", liveMinutes(lives, 0, true) / 60.0));
        return ApiReply.ok(info);
    }
}
