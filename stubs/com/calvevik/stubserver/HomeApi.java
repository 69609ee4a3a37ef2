// Stand-in API server (stand-in for the app's HTTP API host): MainActivity's start dialogs — first recharge, sign-in, today's fate, call detail — and speed match.
package com.calvevik.stubserver;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.WeakHashMap;

import com.calvevik.date.http.ApiUrls;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomNotification;

/** Paths MainActivity calls in its start chain. All need the access_token of a logged-in user. */
public final class HomeApi {

    /** How long a new account may take the first-recharge offer. */
    public static final long FIRST_RECHARGE_WINDOW_MS = 3L * 24 * 3600 * 1000;
    public static final int ALREADY_SIGNED = 400010;

    private HomeApi() {
    }

    static void register(Router r) {
        r.on(ApiUrls.rechargeFirstPath, SignedIn.of(HomeApi::firstRecharge));
        r.on(ApiUrls.signRecordListPath, SignedIn.of(HomeApi::signRecords));
        r.on(ApiUrls.signDoPath, SignedIn.of(HomeApi::signDo));
        r.on(ApiUrls.recScreenTodayFatePath, SignedIn.of(HomeApi::todayFate));
        r.on(ApiUrls.callDetailPath, SignedIn.of(HomeApi::callDetail));
        r.on(ApiUrls.rechargePopupPath, SignedIn.of(HomeApi::rechargePopup));
        r.on(ApiUrls.userMatchUserPath, SignedIn.of(HomeApi::matchStart));
        r.on(ApiUrls.userMatchStopPath, SignedIn.of(HomeApi::matchStop));
        r.on(ApiUrls.userMatchInvitePath, SignedIn.of(HomeApi::matchInvites));
        r.on(ApiUrls.userMatchReceivePath, SignedIn.of(HomeApi::matchReceive));
        r.on(ApiUrls.userMatchQueryListPath, SignedIn.of(HomeApi::matchQueryList));
        r.on(ApiUrls.userMatchSinglePath, SignedIn.of(HomeApi::matchSingle));
        r.on(ApiUrls.userMatchAllInvitePath, SignedIn.of(HomeApi::matchInvites));
        r.on(ApiUrls.userMatchBanShowTipsPath, SignedIn.of(HomeApi::matchSettings));
        r.on(ApiUrls.userMatchAlwaysNoTipsPath, SignedIn.of((c, s, u) -> matchSwitch(s, u, !"1".equals(c.str("status")))));
        r.on(ApiUrls.SWITCH_MATCH_STATUS, SignedIn.of((c, s, u) -> matchSwitch(s, u, "1".equals(c.str("status")))));
        r.on(ApiUrls.userMatchInviteRecordPath, SignedIn.of(HomeApi::matchRecords));
        r.on(ApiUrls.userMatchOnlineUsersPath, SignedIn.of(HomeApi::matchOnlineAvatars));
        r.on(ApiUrls.userRejectMatchPath, SignedIn.of(HomeApi::matchDecline));
        r.on(ApiUrls.CANCEL_MATCH_INVITE, SignedIn.of(HomeApi::matchDecline));
        r.on(ApiUrls.reportTypePath, SignedIn.of(HomeApi::reportTypes));
    }

    // ---- report reasons (end-call report, video report) ----

    /** reportTypePath: the reasons the report path accepts as tid, as a list of {id, reason, content}. */
    static ApiReply reportTypes(ApiCall call, StubState s, StubState.User viewer) {
        return ApiReply.ok(MeApi.reasonList());
    }

    // ---- recharge rebate popup ----

    /** A running recharge rebate campaign (type 2 rebate), shown to each user once a day. */
    public static final class RechargeCampaign {
        public boolean running;
        public int type = 2;
        public String money = "";
        public int coin;
        /** user id → the day the popup was last shown. */
        public final Map<String, String> shownOn = new LinkedHashMap<>();
    }

    private static final Map<StubState, RechargeCampaign> CAMPAIGNS = new WeakHashMap<>();

    public static synchronized RechargeCampaign campaign(StubState s) {
        return CAMPAIGNS.computeIfAbsent(s, k -> new RechargeCampaign());
    }

    /** rechargePopupPath: is_pop 0 (show) while a campaign runs and the user has not seen it today, else 1. */
    static ApiReply rechargePopup(ApiCall call, StubState s, StubState.User u) {
        RechargeCampaign c = campaign(s);
        boolean show;
        synchronized (c) {
            show = c.running && !s.today().equals(c.shownOn.get(u.id));
            if (show) {
                c.shownOn.put(u.id, s.today());
            }
        }
        JsonObject info = new JsonObject();
        info.addProperty("is_pop", show ? 0 : 1);
        info.addProperty("type", c.type);
        info.addProperty("money", c.money);
        info.addProperty("coin", c.coin);
        return ApiReply.ok(info);
    }

    // ---- speed match ----

    /** How long a speed match waits for someone to answer. */
    public static final int MATCH_EXPIRE_SECONDS = 30;

    /** One speed match: its owner invites the online members of the other sex. */
    public static final class Match {
        public String id;
        public String userId;
        public int mediaType;
        public boolean active = true;
        public long createdAt;
        /** Price per minute of the call, and the free minutes the answerer gets. */
        public int coin;
        public int freeMinutes;
        /** Invite id → invited user id. */
        public final Map<Long, String> invites = new LinkedHashMap<>();
        /** Who answered it (null while nobody did). */
        public String answeredBy;
    }

    private static final Map<StubState, Map<String, Match>> MATCHES = new WeakHashMap<>();
    /** Users who take no speed-match invites (the setting's "always" switch off). */
    private static final Map<StubState, java.util.Set<String>> NO_INVITES = new WeakHashMap<>();

    public static synchronized java.util.Set<String> noInvites(StubState s) {
        return NO_INVITES.computeIfAbsent(s, k -> new java.util.LinkedHashSet<>());
    }
    private static long nextInviteId = 1;

    /** The speed matches of a server state (tests read them). */
    public static synchronized Map<String, Match> matches(StubState s) {
        return MATCHES.computeIfAbsent(s, k -> new LinkedHashMap<>());
    }

    /** userMatchUserPath: starts a match (mediaType 1 voice, 2 video) and invites the online members of the other sex. */
    static ApiReply matchStart(ApiCall call, StubState s, StubState.User u) {
        int mediaType = call.intParam("mediaType", 0);
        if (mediaType != 1 && mediaType != 2) {
            return ApiReply.error(ApiReply.BAD_PARAM, "匹配类型不正确");
        }
        Match m;
        synchronized (HomeApi.class) {
            Map<String, Match> all = matches(s);
            for (Match old : all.values()) {
                if (old.userId.equals(u.id)) {
                    old.active = false;
                }
            }
            m = new Match();
            m.id = "m" + (all.size() + 1);
            m.userId = u.id;
            m.mediaType = mediaType;
            m.createdAt = s.now();
            HomeVideoApi.HomeState h = HomeVideoApi.state(s);
            for (StubState.User other : s.users.values()) {
                if (other != u && other.sex != u.sex && h.isOnline(other, s) && !noInvites(s).contains(other.id)) {
                    m.invites.put(nextInviteId++, other.id);
                }
            }
            all.put(m.id, m);
            for (String invitee : m.invites.values()) {
                StubServer.push(s, invitee, 2, MessageApi.speedMatchInvite(s, m, u, s.user(invitee)));
            }
        }
        JsonObject info = new JsonObject();
        info.addProperty("matchId", m.id);
        info.addProperty("expiredTime", MATCH_EXPIRE_SECONDS);
        info.addProperty("count", m.invites.size());
        return ApiReply.ok(info);
    }

    /** userMatchStopPath: the owner ends the match; its invites are withdrawn. */
    static ApiReply matchStop(ApiCall call, StubState s, StubState.User u) {
        Match m = matches(s).get(call.str("matchId"));
        if (m == null || !m.userId.equals(u.id)) {
            return ApiReply.error(ApiReply.NOT_FOUND, "匹配不存在");
        }
        m.active = false;
        return ApiReply.ok(new JsonObject());
    }

    /** userMatchInvitePath: invites to me of active matches of a media type, newest first, below lastId, up to size. */
    static ApiReply matchInvites(ApiCall call, StubState s, StubState.User u) {
        int mediaType = call.intParam("mediaType", 0);
        long lastId = call.has("lastId") ? Long.parseLong(call.str("lastId")) : Long.MAX_VALUE;
        int size = Math.max(1, call.intParam("size", 20));
        List<JsonObject> rows = new ArrayList<>();
        int year = s.currentYear();
        for (Match m : matches(s).values()) {
            if (!m.active || (mediaType != 0 && m.mediaType != mediaType)) {
                continue;
            }
            StubState.User from = s.user(m.userId);
            for (Map.Entry<Long, String> e : m.invites.entrySet()) {
                if (e.getValue().equals(u.id) && e.getKey() < lastId && from != null) {
                    JsonObject o = new JsonObject();
                    o.addProperty("id", e.getKey());
                    o.addProperty("matchId", m.id);
                    o.addProperty("mediaType", m.mediaType);
                    o.addProperty("userId", from.id);
                    o.addProperty("nickName", from.nickname);
                    o.addProperty("avatar", from.avatar);
                    o.addProperty("sex", from.sex);
                    o.addProperty("age", from.age(year));
                    o.addProperty("cityName", from.city);
                    o.addProperty("onLineStatus", HomeVideoApi.state(s).isOnline(from, s) ? 1 : 0);
                    o.addProperty("coin", m.coin);
                    o.addProperty("feeTime", String.valueOf(m.freeMinutes));
                    o.addProperty("feeStatus", m.freeMinutes > 0 ? 1 : 0);
                    rows.add(o);
                }
            }
        }
        rows.sort((a, b) -> Long.compare(b.get("id").getAsLong(), a.get("id").getAsLong()));
        return Paging.list(Paging.array(rows.subList(0, Math.min(size, rows.size()))));
    }

    /**
     * userMatchQueryListPath: the speed-match grid: online members of the other sex who take calls of the
     * mediaType (1 voice, 2 video), from dataIndex, up to size; the next dataIndex comes back with them.
     */
    static ApiReply matchQueryList(ApiCall call, StubState s, StubState.User u) {
        int mediaType = call.intParam("mediaType", 0);
        int from = Math.max(0, call.intParam("dataIndex", 0));
        int size = Math.max(1, call.intParam("size", 20));
        List<StubState.User> pool = new ArrayList<>();
        for (StubState.User m : s.users.values()) {
            MeApi.MeState.Profile p = MeApi.state(s).profile(m.id);
            if (m != u && m.sex != u.sex && HomeVideoApi.state(s).isOnline(m, s) && (mediaType == 1 ? p.voiceOn : p.videoOn)) {
                pool.add(m);
            }
        }
        JsonArray data = new JsonArray();
        int year = s.currentYear();
        for (int i = from; i < pool.size() && i < from + size; i++) {
            StubState.User m = pool.get(i);
            JsonObject o = new JsonObject();
            o.addProperty("userId", m.id);
            o.addProperty("nickName", m.nickname);
            o.addProperty("avatar", m.avatar);
            o.addProperty("sex", m.sex);
            o.addProperty("age", m.age(year));
            o.addProperty("cityName", m.city);
            o.addProperty("onLineStatus", 1);
            o.addProperty("mediaType", mediaType);
            o.addProperty("coin", MeApi.state(s).profile(m.id).prices[mediaType == 1 ? 1 : 2]);
            o.addProperty("feeTime", "0");
            data.add(o);
        }
        JsonObject info = new JsonObject();
        info.add("data", data);
        info.addProperty("dataIndex", Math.min(pool.size(), from + size));
        JsonObject out = new JsonObject();
        out.add("info", info);
        return ApiReply.ok(out);
    }

    /** userMatchSinglePath: a match (mediaType) that invites just toUserId; the invite is pushed to them. */
    static ApiReply matchSingle(ApiCall call, StubState s, StubState.User u) {
        StubState.User to = s.user(call.str("toUserId"));
        int mediaType = call.intParam("mediaType", 0);
        if (to == null || to == u) {
            return ApiReply.error(ApiReply.NOT_FOUND, "用户不存在");
        }
        if (mediaType != 1 && mediaType != 2) {
            return ApiReply.error(ApiReply.BAD_PARAM, "匹配类型不正确");
        }
        Match m = new Match();
        synchronized (HomeApi.class) {
            Map<String, Match> all = matches(s);
            m.id = "m" + (all.size() + 1);
            m.userId = u.id;
            m.mediaType = mediaType;
            m.createdAt = s.now();
            m.invites.put(nextInviteId++, to.id);
            all.put(m.id, m);
        }
        StubServer.push(s, to.id, 2, MessageApi.speedMatchInvite(s, m, u, to));
        JsonObject info = new JsonObject();
        info.addProperty("matchId", m.id);
        info.addProperty("expiredTime", MATCH_EXPIRE_SECONDS);
        return ApiReply.ok(info);
    }

    /**
     * userMatchReceivePath: an invited user answers an active match; her call to the matcher starts (her app places
     * it), and his app hears its invite (1001) as a NIM custom notification, which ends his match page and rings.
     */
    static ApiReply matchReceive(ApiCall call, StubState s, StubState.User u) {
        Match m = matches(s).get(call.str("matchId"));
        if (m == null || !m.invites.containsValue(u.id)) {
            return ApiReply.error(ApiReply.NOT_FOUND, "匹配不存在");
        }
        if (!m.active) {
            return ApiReply.error(ApiReply.BAD_PARAM, "对方已取消匹配");
        }
        m.active = false;
        m.answeredBy = u.id;
        StubState.User other = s.user(m.userId);
        StubState.Call c = s.createCall(u.id, m.userId, m.mediaType, 3);
        CustomNotification invite = new CustomNotification();
        invite.setSessionId(m.userId);
        invite.setSessionType(SessionTypeEnum.P2P);
        invite.setFromAccount(u.id);
        invite.setContent(MessageApi.callInvite(s, c, u, other).toString());
        NIMClient.getService(MsgService.class).postFromServer(invite);
        return ApiReply.ok(MessageApi.callStarted(s, c, other));
    }

    /** banShowTips: whether the user takes speed-match invites (alwaysStatus and todayStatus 1) or not (0: off for good). */
    static ApiReply matchSettings(ApiCall call, StubState s, StubState.User u) {
        JsonObject info = new JsonObject();
        info.addProperty("userId", u.id);
        info.addProperty("alwaysStatus", noInvites(s).contains(u.id) ? 0 : 1);
        info.addProperty("todayStatus", noInvites(s).contains(u.id) ? 0 : 1);
        info.addProperty("todayDate", s.today());
        return ApiReply.ok(info);
    }

    /** alwaysNoTips (status 1: take invites) and switchStatus (status 1: invites were on, now off). */
    static ApiReply matchSwitch(StubState s, StubState.User u, boolean off) {
        if (off) {
            noInvites(s).add(u.id);
        } else {
            noInvites(s).remove(u.id);
        }
        return ApiReply.ok(new JsonObject());
    }

    /** inviteRecord: mediaType. The latest answered matches of that type: who matched whom, newest first. */
    static ApiReply matchRecords(ApiCall call, StubState s, StubState.User u) {
        List<JsonObject> rows = new ArrayList<>();
        for (Match m : matches(s).values()) {
            StubState.User from = s.user(m.userId);
            StubState.User to = s.user(m.answeredBy);
            if (from != null && to != null && m.mediaType == call.intParam("mediaType", m.mediaType)) {
                JsonObject o = new JsonObject();
                o.addProperty("name", from.nickname);
                o.addProperty("toName", to.nickname);
                rows.add(0, o);
            }
        }
        return Paging.list(Paging.array(rows.subList(0, Math.min(20, rows.size()))));
    }

    /** onlineUsers: mediaType. Avatars of the online members of the other sex who take such calls. */
    static ApiReply matchOnlineAvatars(ApiCall call, StubState s, StubState.User u) {
        JsonArray list = new JsonArray();
        int mediaType = call.intParam("mediaType", 0);
        for (StubState.User m : s.users.values()) {
            MeApi.MeState.Profile p = MeApi.state(s).profile(m.id);
            if (list.size() < 10 && m != u && m.sex != u.sex && HomeVideoApi.state(s).isOnline(m, s)
                    && (mediaType == 1 ? p.voiceOn : p.videoOn)) {
                list.add(m.avatar);
            }
        }
        return Paging.list(list);
    }

    /** reject / cancelInvite: matchId. The invited user turns the invite down; it is theirs no more. */
    static ApiReply matchDecline(ApiCall call, StubState s, StubState.User u) {
        Match m = matches(s).get(call.str("matchId"));
        if (m == null || !m.invites.values().remove(u.id)) {
            return ApiReply.error(ApiReply.NOT_FOUND, "匹配不存在");
        }
        return ApiReply.ok(new JsonObject());
    }

    /** rechargeFirstPath: the offer while the account is new and has not paid; type "" when none. */
    static ApiReply firstRecharge(ApiCall call, StubState s, StubState.User u) {
        long end = u.createdAt + FIRST_RECHARGE_WINDOW_MS;
        JsonObject info;
        String type = s.firstRecharge.has("type") ? s.firstRecharge.get("type").getAsString() : "";
        if (u.hasRecharge || type.isEmpty() || s.now() > end) {
            info = new JsonObject();
            info.addProperty("type", "");
        } else {
            info = s.firstRecharge.deepCopy();
        }
        info.addProperty("is_join", u.hasRecharge ? 1 : 0);
        info.addProperty("start_time", (int) (u.createdAt / 1000));
        info.addProperty("end_time", (int) (end / 1000));
        return ApiReply.ok(info);
    }

    /** signRecordListPath: the 7-day cycle, which days of it are signed, today's state and the streak. */
    static ApiReply signRecords(ApiCall call, StubState s, StubState.User u) {
        String today = s.today();
        boolean signedToday = u.signedDays.contains(today);
        int streak = streak(u, s);
        int cycle = s.signRewards.size();
        int doneInCycle = streak == 0 ? 0 : signedToday ? (streak - 1) % cycle + 1 : streak % cycle;
        JsonArray list = new JsonArray();
        for (int i = 0; i < cycle; i++) {
            StubState.SignReward r = s.signRewards.get(i);
            JsonObject o = new JsonObject();
            // Signed day i of the cycle: the last signed day (today or yesterday) minus (done - 1 - i).
            int offset = i - doneInCycle + (signedToday ? 1 : 0);
            o.addProperty("signDate", i < doneInCycle ? StubState.day(s.now() + offset * 86400000L) : "");
            o.addProperty("toSignDate", i + 1);
            o.addProperty("userId", u.id);
            o.addProperty("rewardType", r.rewardType);
            o.addProperty("coin", r.coin);
            o.addProperty("giftName", r.giftName);
            o.addProperty("giftIcon", r.giftIcon);
            list.add(o);
        }
        JsonObject info = new JsonObject();
        info.addProperty("todaySign", signedToday ? 1 : 0);
        info.addProperty("signDays", streak);
        info.add("userSignVOList", list);
        return ApiReply.ok(info);
    }

    /** signDoPath: signs today; the reward of the cycle day is given (coins go to the balance). */
    static ApiReply signDo(ApiCall call, StubState s, StubState.User u) {
        String today = s.today();
        if (u.signedDays.contains(today)) {
            return ApiReply.error(ALREADY_SIGNED, "今天已经签到过了");
        }
        int before = streak(u, s);
        u.signedDays.add(today);
        StubState.SignReward r = s.signRewards.get(before % s.signRewards.size());
        if ("2".equals(r.rewardType)) {
            u.coin += r.coin;
        }
        JsonObject info = new JsonObject();
        info.addProperty("rewardType", r.rewardType);
        info.addProperty("coin", r.coin);
        info.addProperty("giftName", r.giftName);
        info.addProperty("giftIcon", r.giftIcon);
        info.addProperty("signDays", before + 1);
        return ApiReply.ok(info);
    }

    /** recScreenTodayFatePath: up to 6 members of the other sex, chosen anew each day (all preselected). */
    static ApiReply todayFate(ApiCall call, StubState s, StubState.User u) {
        List<StubState.User> pool = new ArrayList<>();
        for (StubState.User m : s.users.values()) {
            if (m != u && m.profileComplete && !m.loginDisabled && (u.sex == 0 || m.sex != u.sex)) {
                pool.add(m);
            }
        }
        Collections.shuffle(pool, new Random((s.today() + u.id).hashCode()));
        JsonArray list = new JsonArray();
        int year = s.currentYear();
        for (int i = 0; i < pool.size() && i < 6; i++) {
            StubState.User m = pool.get(i);
            JsonObject o = new JsonObject();
            o.addProperty("id", m.id);
            o.addProperty("user_id", m.id);
            o.addProperty("name", m.nickname);
            o.addProperty("avatar", m.avatar);
            o.addProperty("sex", m.sex);
            o.addProperty("age", m.age(year));
            o.addProperty("city", m.city);
            o.addProperty("select", true);
            list.add(o);
        }
        return Paging.list(list);
    }

    /** callDetailPath: cid → the call as its callee sees it (the caller's name, channel, type). */
    static ApiReply callDetail(ApiCall call, StubState s, StubState.User u) {
        StubState.Call c = s.calls.get(call.intParam("cid", -1));
        if (c == null || !(u.id.equals(c.callerId) || u.id.equals(c.calleeId))) {
            return ApiReply.error(ApiReply.NOT_FOUND, "通话不存在");
        }
        StubState.User other = s.user(u.id.equals(c.callerId) ? c.calleeId : c.callerId);
        JsonObject info = new JsonObject();
        info.addProperty("cid", c.cid);
        info.addProperty("id", c.cid);
        info.addProperty("chat_type", String.valueOf(c.chatType));
        info.addProperty("call_type", c.chatType);
        info.addProperty("scene", c.scene);
        info.addProperty("status", c.status);
        info.addProperty("channel_name", c.channelName);
        info.addProperty("chat_room_id", c.cid);
        info.addProperty("call_money", c.price);
        info.addProperty("is_free", c.price == 0 ? 1 : 0);
        info.addProperty("free_second", 0);
        info.addProperty("credit_low", u.coin < c.price ? 1 : 0);
        info.addProperty("chat_follow", 0);
        info.addProperty("rtc_token", s.randomToken(32));
        if (other != null) {
            info.addProperty("uid", other.id);
            info.addProperty("user_name", other.nickname);
            info.addProperty("avatar", other.avatar);
            info.addProperty("user_unique_id", UserApi.parseInt(other.uniqueId, 0));
        }
        info.add("chat_config", new JsonObject());
        return ApiReply.ok(info);
    }

    /** Consecutive signed days ending today, or yesterday when today is not signed yet. */
    static int streak(StubState.User u, StubState s) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(s.now());
        if (!u.signedDays.contains(StubState.day(c.getTimeInMillis()))) {
            c.add(Calendar.DAY_OF_MONTH, -1);
        }
        int n = 0;
        while (u.signedDays.contains(StubState.day(c.getTimeInMillis()))) {
            n++;
            c.add(Calendar.DAY_OF_MONTH, -1);
        }
        return n;
    }
}
