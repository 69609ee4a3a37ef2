// Stand-in API server (stand-in for the app's HTTP API host): messages — the user's custom emoji (sticker) list and its edits,
// the user search of the message tab, the interaction messages (comments on and likes of the user's posts, from DynamicApi's state),
// the intimacy between two users with the "close contacts" list built from it, the chat config of a peer
// (intimacy levels, call prices), the creation of one-to-one calls, and groups (teams): details, edits,
// do-not-disturb, quitting, invites, creation, join requests and their approval, members and their removal; call cancels;
// the chats a user pinned; common phrases; the follow list of the friend picker; call answers; and gifts in one-to-one chats.
package com.calvevik.stubserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import com.calvevik.date.http.ApiUrls;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.calvevik.date.message.model.ChatGiftAttachment;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.team.TeamService;

/**
 * The message-area paths. Each user's stickers are a list of image URLs in display order; an edit replaces the
 * whole list with the JSON array the app sends ("sticker").
 */
public final class MessageApi {

    private static final Map<StubState, Map<String, List<String>>> STICKERS = new WeakHashMap<>();
    private static final Map<StubState, Map<String, Integer>> INTIMACY = new WeakHashMap<>();
    private static final Map<StubState, ChatRules> RULES = new WeakHashMap<>();
    private static final Map<StubState, Map<String, java.util.Set<String>>> PINNED = new WeakHashMap<>();

    /** The peers whose chats a user pinned (user id → peer ids). */
    public static synchronized Map<String, java.util.Set<String>> pinned(StubState s) {
        return PINNED.computeIfAbsent(s, k -> new HashMap<>());
    }
    private static final Map<StubState, Map<String, Team>> TEAMS = new WeakHashMap<>();

    /** A group: its owner and members (user id → do-not-disturb on), in joining order. */
    public static final class Team {
        public String id;
        public String name = "";
        public String intro = "";
        public String icon = "";
        public String ownerId;
        public boolean needAudit;
        /** Shown in its owner's live room (is_live). */
        public boolean live;
        public final Map<String, Boolean> members = new java.util.LinkedHashMap<>();
        /** Users invited into the group and not yet joined. */
        public final java.util.Set<String> invited = new java.util.LinkedHashSet<>();
    }

    public static synchronized Map<String, Team> teams(StubState s) {
        return TEAMS.computeIfAbsent(s, k -> new java.util.LinkedHashMap<>());
    }

    /** Creates a group owned by owner, who is its first member; the others join after. */
    public static synchronized Team addTeam(StubState s, String name, StubState.User owner, StubState.User... others) {
        Team t = new Team();
        t.id = String.valueOf(100000 + teams(s).size() + 1);
        t.name = name;
        t.ownerId = owner.id;
        t.members.put(owner.id, false);
        for (StubState.User u : others) {
            t.members.put(u.id, false);
        }
        teams(s).put(t.id, t);
        toNim(t);
        return t;
    }

    /** Registers a group's current name, owner and members with the IM (NIM) team stand-in, as the server does. */
    static synchronized void toNim(Team t) {
        NIMClient.getService(TeamService.class).registerTeam(t.id, t.name, t.ownerId, t.members.keySet());
    }

    /** Chat rules of a server: intimacy levels (name → threshold, ascending) and call prices per minute. */
    public static final class ChatRules {
        public final Map<String, Integer> levels = new java.util.LinkedHashMap<>();
        public int voiceMoney = 20;
        public int videoMoney = 50;

        ChatRules() {
            levels.put("相识", 0);
            levels.put("好友", 10);
            levels.put("密友", 50);
        }
    }

    public static synchronized ChatRules rules(StubState s) {
        return RULES.computeIfAbsent(s, k -> new ChatRules());
    }

    private MessageApi() {
    }

    /** The sticker lists (user id → URLs) that go with a server state; tests read and set them. */
    public static synchronized Map<String, List<String>> stickers(StubState s) {
        return STICKERS.computeIfAbsent(s, k -> new HashMap<>());
    }

    /** Intimacy between two users (the same both ways); 0 when they never interacted. */
    public static synchronized int intimacy(StubState s, String a, String b) {
        return INTIMACY.computeIfAbsent(s, k -> new HashMap<>()).getOrDefault(pair(a, b), 0);
    }

    /** Adds to the intimacy of two users (chats and gifts do this); returns the new value. */
    public static synchronized int addIntimacy(StubState s, String a, String b, int delta) {
        Map<String, Integer> m = INTIMACY.computeIfAbsent(s, k -> new HashMap<>());
        int v = Math.max(0, m.getOrDefault(pair(a, b), 0) + delta);
        m.put(pair(a, b), v);
        return v;
    }

    private static String pair(String a, String b) {
        return a.compareTo(b) < 0 ? a + "|" + b : b + "|" + a;
    }

    public static void register(Router r) {
        r.on(ApiUrls.stickerListPath, SignedIn.of(MessageApi::stickerList));
        r.on(ApiUrls.stickerEditPath, SignedIn.of(MessageApi::stickerEdit));
        r.on("/chat/sticker/upload", SignedIn.of(MessageApi::stickerUpload));
        r.on(ApiUrls.userSearchPath, SignedIn.of(MessageApi::userSearch));
        r.on(ApiUrls.interactionMsgPath, SignedIn.of(MessageApi::interactions));
        r.on("/chat/person/closeList", SignedIn.of(MessageApi::closeList));
        r.on(ApiUrls.CHAT_CONFIG, SignedIn.of(MessageApi::chatConfig));
        r.on(ApiUrls.INTIMACY_HEIGHT_ID_LIST_API, SignedIn.of(MessageApi::intimateIds));
        r.on(ApiUrls.teamInfoPath, SignedIn.of(MessageApi::teamInfo));
        r.on(ApiUrls.teamEditPath, SignedIn.of(MessageApi::teamEdit));
        r.on(ApiUrls.teamSetSilentPath, SignedIn.of(MessageApi::teamSetSilent));
        r.on(ApiUrls.teamSetLivePath, SignedIn.of(MessageApi::teamSetLive));
        r.on(ApiUrls.teamQuitPath, SignedIn.of(MessageApi::teamQuit));
        r.on(ApiUrls.userFriendSetTopPath, SignedIn.of(MessageApi::setTop));
        r.on(ApiUrls.callCreatePath, SignedIn.of(MessageApi::callCreate));
        r.on("/chat/sentence/list", SignedIn.of(MessageApi::sentenceList));
        r.on("/chat/sentence/create", SignedIn.of(MessageApi::sentenceCreate));
        r.on("/chat/sentence/destroy", SignedIn.of(MessageApi::sentenceDestroy));
        r.on("/user/friends/followList", SignedIn.of(MessageApi::followList));
        r.on(ApiUrls.teamBatchDeliverPath, SignedIn.of(MessageApi::teamBatchDeliver));
        r.on("/chat/team/create", SignedIn.of(MessageApi::teamCreate));
        r.on(ApiUrls.teamJoinPath, SignedIn.of(MessageApi::teamJoin));
        r.on(ApiUrls.teamAuditsPath, SignedIn.of(MessageApi::teamAudits));
        r.on(ApiUrls.teamToAuditPath, SignedIn.of(MessageApi::teamToAudit));
        r.on(ApiUrls.teamMembersPath, SignedIn.of(MessageApi::teamMembers));
        r.on(ApiUrls.teamTeamsPath, SignedIn.of(MessageApi::teamTeams));
        r.on(ApiUrls.teamRemovePath, SignedIn.of(MessageApi::teamRemove));
        r.on(ApiUrls.callCancelPath, SignedIn.of(MessageApi::callCancel));
        r.on(ApiUrls.callJoinPath, SignedIn.of(MessageApi::callJoin));
        r.on(ApiUrls.personSendGiftPath, MessageApi::userGift);
    }

    /** Answered to a join without a message when the group needs the owner's approval (the app asks for one). */
    public static final int NEEDS_APPLY = 400008;
    /** Answered to a join by a member (the app opens the chat). */
    public static final int ALREADY_MEMBER = 400009;
    /** Status of a call cancelled or hung up by either side. */
    public static final int CALL_CANCELLED = 2;
    /** Status of a call the callee answered (joined). */
    public static final int CALL_CONNECTED = 1;
    /** Status of a ringing call the callee turned down. */
    public static final int CALL_REJECTED = 3;

    /** A request to join a group that needs approval, waiting for its owner. */
    public static final class Apply {
        public int id;
        public String teamId;
        public String userId;
        public String msg;
        public long ctime;
    }

    private static final Map<StubState, List<Apply>> APPLIES = new WeakHashMap<>();

    /** The join requests waiting for approval, oldest first. */
    public static synchronized List<Apply> applies(StubState s) {
        return APPLIES.computeIfAbsent(s, k -> new ArrayList<>());
    }

    /** The viewer creates a group (name, intro, icon, is_live) and owns it; the IM learns it. */
    static ApiReply teamCreate(ApiCall call, StubState s, StubState.User viewer) {
        String name = call.str("name").trim();
        if (name.isEmpty()) {
            return ApiReply.error(ApiReply.BAD_PARAM, "群名称不能为空");
        }
        Team t = addTeam(s, name, viewer);
        synchronized (MessageApi.class) {
            t.intro = call.str("intro");
            t.icon = call.str("icon");
            t.live = "1".equals(call.str("is_live"));
        }
        JsonObject info = new JsonObject();
        info.addProperty("id", t.id);
        info.addProperty("name", t.name);
        info.addProperty("intro", t.intro);
        info.addProperty("icon", t.icon);
        info.addProperty("member_count", t.members.size());
        return ApiReply.ok(info);
    }

    /**
     * The viewer joins team_id. A group that needs approval takes a request instead, and only when the
     * join carries a message ("msg", may be empty); without one the app is told to ask for it.
     */
    static ApiReply teamJoin(ApiCall call, StubState s, StubState.User viewer) {
        synchronized (MessageApi.class) {
            Team t = teams(s).get(call.str("team_id"));
            if (t == null) {
                return ApiReply.error(ApiReply.NOT_FOUND, "群组不存在");
            }
            if (t.members.containsKey(viewer.id)) {
                return ApiReply.error(ALREADY_MEMBER, "你已在该群中");
            }
            if (!t.needAudit) {
                t.members.put(viewer.id, false);
                t.invited.remove(viewer.id);
                toNim(t);
                return ApiReply.ok(new JsonObject());
            }
            if (call.param("msg") == null) {
                return ApiReply.error(NEEDS_APPLY, "加入该群需要群主验证");
            }
            Apply a = new Apply();
            a.id = applies(s).isEmpty() ? 1 : applies(s).get(applies(s).size() - 1).id + 1;
            a.teamId = t.id;
            a.userId = viewer.id;
            a.msg = call.str("msg");
            a.ctime = s.now() / 1000;
            applies(s).removeIf(x -> x.teamId.equals(a.teamId) && x.userId.equals(a.userId));
            applies(s).add(a);
        }
        return ApiReply.ok(new JsonObject());
    }

    /** Join requests to the groups the viewer owns, newest first, older than end_time (0: from the newest). */
    static ApiReply teamAudits(ApiCall call, StubState s, StubState.User viewer) {
        long endTime = UserApi.parseInt(call.str("end_time"), 0);
        int limit = Math.max(1, UserApi.parseInt(call.str("limit"), 20));
        JsonArray list = new JsonArray();
        synchronized (MessageApi.class) {
            for (int i = applies(s).size() - 1; i >= 0 && list.size() < limit; i--) {
                Apply a = applies(s).get(i);
                Team t = teams(s).get(a.teamId);
                if (t == null || !t.ownerId.equals(viewer.id) || (endTime > 0 && a.ctime >= endTime)) {
                    continue;
                }
                StubState.User from = s.user(a.userId);
                JsonObject o = new JsonObject();
                o.addProperty("id", a.id);
                o.addProperty("team_id", a.teamId);
                o.addProperty("team_name", t.name);
                o.addProperty("msg", a.msg);
                o.addProperty("ctime", a.ctime);
                JsonObject f = new JsonObject();
                f.addProperty("user_id", a.userId);
                f.addProperty("name", from == null ? "" : from.nickname);
                f.addProperty("avatar", from == null ? "" : from.avatar);
                o.add("from", f);
                list.add(o);
            }
        }
        return Paging.list(list);
    }

    /** The owner agrees (status 1) to or refuses (0) the join request msg_id of team_id. */
    static ApiReply teamToAudit(ApiCall call, StubState s, StubState.User viewer) {
        int id = UserApi.parseInt(call.str("msg_id"), -1);
        synchronized (MessageApi.class) {
            Team t = teams(s).get(call.str("team_id"));
            Apply a = null;
            for (Apply x : applies(s)) {
                if (x.id == id && t != null && x.teamId.equals(t.id)) {
                    a = x;
                }
            }
            if (a == null) {
                return ApiReply.error(ApiReply.NOT_FOUND, "申请不存在");
            }
            if (!t.ownerId.equals(viewer.id)) {
                return ApiReply.error(ApiReply.BAD_PARAM, "只有群主可以审核");
            }
            applies(s).remove(a);
            if ("1".equals(call.str("status")) && s.user(a.userId) != null) {
                t.members.put(a.userId, false);
                toNim(t);
            }
        }
        return ApiReply.ok(new JsonObject());
    }

    /** A group's members for its members, the owner first, then in joining order; paged by page/limit. */
    static ApiReply teamMembers(ApiCall call, StubState s, StubState.User viewer) {
        JsonArray list = new JsonArray();
        synchronized (MessageApi.class) {
            Team t = teams(s).get(call.str("team_id"));
            if (t == null || !t.members.containsKey(viewer.id)) {
                return ApiReply.error(ApiReply.NOT_FOUND, "你不在该群中");
            }
            List<String> ids = new ArrayList<>(t.members.keySet());
            ids.remove(t.ownerId);
            ids.add(0, t.ownerId);
            for (String id : Paging.page(ids, call, 20)) {
                StubState.User u = s.user(id);
                JsonObject o = new JsonObject();
                o.addProperty("user_id", id);
                o.addProperty("name", u == null ? "" : u.nickname);
                o.addProperty("avatar", u == null ? "" : u.avatar);
                o.addProperty("sex", u == null ? 0 : u.sex);
                o.addProperty("age", u == null ? 0 : u.age(s.currentYear()));
                o.addProperty("is_owner", id.equals(t.ownerId) ? 1 : 0);
                list.add(o);
            }
        }
        return Paging.list(list);
    }

    /** The owner removes members (comma-separated user_ids); the owner stays. */
    static ApiReply teamRemove(ApiCall call, StubState s, StubState.User viewer) {
        synchronized (MessageApi.class) {
            Team t = teams(s).get(call.str("team_id"));
            if (t == null) {
                return ApiReply.error(ApiReply.NOT_FOUND, "群组不存在");
            }
            if (!t.ownerId.equals(viewer.id)) {
                return ApiReply.error(ApiReply.BAD_PARAM, "只有群主可以移除成员");
            }
            for (String id : call.str("user_ids").split(",")) {
                if (!id.trim().equals(t.ownerId)) {
                    t.members.remove(id.trim());
                }
            }
            toNim(t);
        }
        return ApiReply.ok(new JsonObject());
    }

    /** Either side cancels or hangs up the call cid. */
    static ApiReply callCancel(ApiCall call, StubState s, StubState.User viewer) {
        StubState.Call c = s.calls.get(UserApi.parseInt(call.str("cid"), -1));
        if (c == null || !(viewer.id.equals(c.callerId) || viewer.id.equals(c.calleeId))) {
            return ApiReply.error(ApiReply.NOT_FOUND, "通话不存在");
        }
        c.status = c.status == 0 && viewer.id.equals(c.calleeId) ? CALL_REJECTED : CALL_CANCELLED;
        JsonObject cancel = new JsonObject();
        cancel.addProperty("id", 1003);
        cancel.addProperty("cid", c.cid);
        cancel.addProperty("uid", viewer.id);
        StubServer.push(s, viewer.id.equals(c.callerId) ? c.calleeId : c.callerId, 2, cancel);
        return ApiReply.ok(new JsonObject());
    }

    private static final Map<StubState, Map<String, List<Sentence>>> SENTENCES = new WeakHashMap<>();

    /** A common phrase a user saved for chats. */
    public static final class Sentence {
        public int id;
        public String text;
        public long ctime;
    }

    /** Each user's common phrases, oldest first. */
    public static synchronized Map<String, List<Sentence>> sentences(StubState s) {
        return SENTENCES.computeIfAbsent(s, k -> new HashMap<>());
    }

    /** Saves a phrase for the user with a new id; the id counts every phrase of this state. */
    public static synchronized Sentence addSentence(StubState s, String userId, String text) {
        Sentence w = new Sentence();
        int n = 0;
        for (List<Sentence> l : sentences(s).values()) {
            for (Sentence x : l) {
                n = Math.max(n, x.id);
            }
        }
        w.id = n + 1;
        w.text = text;
        w.ctime = s.now() / 1000;
        sentences(s).computeIfAbsent(userId, k -> new ArrayList<>()).add(w);
        return w;
    }

    /** The viewer's phrases, newest first, paged by page/limit. */
    static ApiReply sentenceList(ApiCall call, StubState s, StubState.User viewer) {
        JsonArray list = new JsonArray();
        int total;
        synchronized (MessageApi.class) {
            List<Sentence> mine = new ArrayList<>(sentences(s).getOrDefault(viewer.id, new ArrayList<>()));
            java.util.Collections.reverse(mine);
            total = mine.size();
            for (Sentence w : Paging.page(mine, call, 15)) {
                JsonObject o = new JsonObject();
                o.addProperty("id", w.id);
                o.addProperty("sentence", w.text);
                o.addProperty("ctime", w.ctime);
                o.addProperty("uid", viewer.id);
                list.add(o);
            }
        }
        return Paging.list(list, total);
    }

    /** Saves a phrase of 1 to 50 characters. */
    static ApiReply sentenceCreate(ApiCall call, StubState s, StubState.User viewer) {
        String text = call.str("sentence").trim();
        if (text.isEmpty() || text.length() > 50) {
            return ApiReply.error(ApiReply.BAD_PARAM, "常用语需为1到50个字");
        }
        addSentence(s, viewer.id, text);
        return ApiReply.ok(new JsonObject());
    }

    /** Deletes one of the viewer's own phrases. */
    static ApiReply sentenceDestroy(ApiCall call, StubState s, StubState.User viewer) {
        int id = UserApi.parseInt(call.str("sentence_id"), -1);
        synchronized (MessageApi.class) {
            List<Sentence> mine = sentences(s).getOrDefault(viewer.id, new ArrayList<>());
            if (!mine.removeIf(w -> w.id == id)) {
                return ApiReply.error(ApiReply.NOT_FOUND, "常用语不存在");
            }
        }
        return ApiReply.ok(new JsonObject());
    }

    /** The users the viewer follows, in following order, paged by page/limit. */
    static ApiReply followList(ApiCall call, StubState s, StubState.User viewer) {
        return userList(call, s, new ArrayList<>(MeApi.state(s).follows.getOrDefault(viewer.id, new java.util.LinkedHashSet<>())));
    }

    /** A page of the users (id, name, avatar, sex, age, city) and their total, as the friend lists read them. */
    static ApiReply userList(ApiCall call, StubState s, List<String> ids) {
        JsonArray list = new JsonArray();
        for (String id : Paging.page(ids, call, 20)) {
            StubState.User u = s.user(id);
            JsonObject o = new JsonObject();
            o.addProperty("id", u.id);
            o.addProperty("name", u.nickname);
            o.addProperty("avatar", u.avatar);
            o.addProperty("sex", u.sex);
            o.addProperty("age", String.valueOf(u.age(s.currentYear())));
            o.addProperty("city", u.city);
            list.add(o);
        }
        return Paging.list(list, ids.size());
    }

    /** The groups the viewer is a member of (id, name), in creation order, paged by page/limit, and their count. */
    static ApiReply teamTeams(ApiCall call, StubState s, StubState.User viewer) {
        synchronized (MessageApi.class) {
            List<Team> mine = new ArrayList<>();
            for (Team t : teams(s).values()) {
                if (t.members.containsKey(viewer.id)) {
                    mine.add(t);
                }
            }
            JsonArray list = new JsonArray();
            for (Team t : Paging.page(mine, call, 20)) {
                JsonObject o = new JsonObject();
                o.addProperty("id", t.id);
                o.addProperty("name", t.name);
                list.add(o);
            }
            JsonObject info = new JsonObject();
            info.add("list", list);
            info.addProperty("count", mine.size());
            return ApiReply.ok(info);
        }
    }

    /** A member invites users (comma-separated user_ids) into the group; members already in it are skipped. */
    static ApiReply teamBatchDeliver(ApiCall call, StubState s, StubState.User viewer) {
        synchronized (MessageApi.class) {
            Team t = teams(s).get(call.str("team_id"));
            if (t == null || !t.members.containsKey(viewer.id)) {
                return ApiReply.error(ApiReply.NOT_FOUND, "你不在该群中");
            }
            for (String id : call.str("user_ids").split(",")) {
                if (s.user(id.trim()) != null && !t.members.containsKey(id.trim())) {
                    t.invited.add(id.trim());
                }
            }
        }
        return ApiReply.ok(new JsonObject());
    }

    static ApiReply stickerList(ApiCall call, StubState s, StubState.User user) {
        JsonArray list = new JsonArray();
        for (String url : stickers(s).getOrDefault(user.id, new ArrayList<>())) {
            list.add(url);
        }
        return Paging.list(list);
    }

    static ApiReply stickerEdit(ApiCall call, StubState s, StubState.User user) {
        List<String> urls = new ArrayList<>();
        try {
            JsonElement e = JsonParser.parseString(call.str("sticker"));
            if (!e.isJsonArray()) {
                return ApiReply.error(ApiReply.BAD_PARAM, "sticker must be a JSON array");
            }
            for (JsonElement u : e.getAsJsonArray()) {
                urls.add(u.getAsString());
            }
        } catch (RuntimeException ex) {
            return ApiReply.error(ApiReply.BAD_PARAM, "sticker must be a JSON array");
        }
        stickers(s).put(user.id, urls);
        return ApiReply.ok(new JsonObject());
    }

    /** sticker/upload: url, an uploaded picture, becomes the user's first sticker. */
    static ApiReply stickerUpload(ApiCall call, StubState s, StubState.User user) {
        if (call.str("url").isEmpty()) {
            return ApiReply.error(ApiReply.BAD_PARAM, "url is empty");
        }
        synchronized (MessageApi.class) {
            stickers(s).computeIfAbsent(user.id, k -> new ArrayList<>()).add(0, call.str("url"));
        }
        return ApiReply.ok(new JsonObject());
    }

    /** Users whose nickname holds the key, or whose id / unique id is the key; the searcher is left out. Paged. */
    static ApiReply userSearch(ApiCall call, StubState s, StubState.User viewer) {
        String key = call.str("key").trim();
        if (key.isEmpty()) {
            return ApiReply.error(ApiReply.BAD_PARAM, "key is empty");
        }
        List<StubState.User> found = new ArrayList<>();
        synchronized (s) {
            for (StubState.User u : s.users.values()) {
                if (u != viewer && (u.nickname.contains(key) || key.equals(u.id) || key.equals(u.uniqueId))) {
                    found.add(u);
                }
            }
        }
        JsonArray list = new JsonArray();
        for (StubState.User u : Paging.page(found, call, 20)) {
            list.add(DynamicApi.from(s, u.id));
        }
        return Paging.list(list);
    }

    /** sub_type of an interaction item: the app shows 2 as a like (icon, no text); other values show the text. */
    static final int SUB_TYPE_COMMENT = 3;
    static final int SUB_TYPE_LIKE = 2;

    /**
     * Comments others left on the user's posts or addressed to the user, and likes of the user's posts, newest
     * first. Paged by time: end_time 0 is the newest page, otherwise only items older than end_time.
     */
    static ApiReply interactions(ApiCall call, StubState s, StubState.User viewer) {
        long endTime = DynamicApi.parseLong(call.str("end_time"));
        int limit = Math.max(1, UserApi.parseInt(call.str("limit"), 20));
        List<JsonObject> items = new ArrayList<>();
        DynamicApi.DynamicState d = DynamicApi.state(s);
        synchronized (d) {
            for (DynamicApi.Post p : d.posts.values()) {
                for (DynamicApi.Comment c : p.comments.values()) {
                    boolean toMe = p.userId.equals(viewer.id) || viewer.id.equals(c.toUserId);
                    if (!toMe || c.userId.equals(viewer.id) || (endTime > 0 && c.ctime >= endTime)) {
                        continue;
                    }
                    items.add(interaction(s, p, SUB_TYPE_COMMENT, c.userId, c.ctime, c.text));
                }
                if (!p.userId.equals(viewer.id)) {
                    continue;
                }
                for (String liker : p.likes) {
                    long t = p.likeTimes.getOrDefault(liker, p.ctime);
                    if (!liker.equals(viewer.id) && (endTime <= 0 || t < endTime)) {
                        items.add(interaction(s, p, SUB_TYPE_LIKE, liker, t, ""));
                    }
                }
            }
        }
        items.sort((a, b) -> Long.compare(b.get("ctime").getAsLong(), a.get("ctime").getAsLong()));
        return Paging.list(Paging.array(items.subList(0, Math.min(limit, items.size()))));
    }

    private static JsonObject interaction(StubState s, DynamicApi.Post p, int subType, String userId, long ctime, String msg) {
        StubState.User from = s.user(userId);
        JsonObject o = new JsonObject();
        o.addProperty("sub_type", subType);
        o.addProperty("user_id", userId);
        o.addProperty("post_id", p.id);
        o.addProperty("video_id", 0);
        o.addProperty("ctime", ctime);
        o.addProperty("msg", msg);
        o.addProperty("text", p.text);
        o.addProperty("image", p.images.size() > 0 ? p.images.get(0).getAsJsonObject().get("url").getAsString() : "");
        JsonObject f = new JsonObject();
        f.addProperty("user_id", userId);
        f.addProperty("name", from == null ? "" : from.nickname);
        f.addProperty("avatar", from == null ? "" : from.avatar);
        o.add("from", f);
        return o;
    }

    /** Users the viewer has intimacy with, closest first, paged by page/pageSize. */
    static ApiReply closeList(ApiCall call, StubState s, StubState.User viewer) {
        List<StubState.User> close = new ArrayList<>();
        synchronized (s) {
            for (StubState.User u : s.users.values()) {
                if (u != viewer && intimacy(s, viewer.id, u.id) > 0) {
                    close.add(u);
                }
            }
        }
        close.sort((a, b) -> Integer.compare(intimacy(s, viewer.id, b.id), intimacy(s, viewer.id, a.id)));
        JsonArray list = new JsonArray();
        for (StubState.User u : Paging.page(close, call, "page", "pageSize", 20)) {
            JsonObject o = new JsonObject();
            o.addProperty("id", u.id);
            o.addProperty("name", u.nickname);
            o.addProperty("avatar", u.avatar);
            o.addProperty("intimacy", intimacy(s, viewer.id, u.id));
            o.addProperty("is_on_line", s.sessions.containsValue(u.id) ? 1 : 0);
            list.add(o);
        }
        return Paging.list(list);
    }

    /** The viewer's chat config with user_id: intimacy and its levels, call prices, the peer's card. */
    static ApiReply chatConfig(ApiCall call, StubState s, StubState.User viewer) {
        StubState.User peer = s.user(call.str("user_id"));
        if (peer == null) {
            return ApiReply.error(ApiReply.NOT_FOUND, "用户不存在");
        }
        ChatRules rules = rules(s);
        JsonObject info = new JsonObject();
        info.addProperty("intimacy", intimacy(s, viewer.id, peer.id));
        JsonArray levels = new JsonArray();
        for (Map.Entry<String, Integer> e : rules.levels.entrySet()) {
            JsonObject l = new JsonObject();
            l.addProperty("name", e.getKey());
            l.addProperty("value", e.getValue());
            levels.add(l);
        }
        info.add("intimacy_config", levels);
        JsonObject prices = new JsonObject();
        prices.addProperty("voice_money", rules.voiceMoney);
        prices.addProperty("video_money", rules.videoMoney);
        info.add("chat_config", prices);
        JsonObject detail = new JsonObject();
        detail.addProperty("name", peer.nickname);
        detail.addProperty("avatar", peer.avatar);
        detail.addProperty("sex", peer.sex);
        info.add("user_detail", detail);
        info.addProperty("money", String.valueOf(viewer.coin));
        info.addProperty("is_follow", MeApi.state(s).follows.getOrDefault(viewer.id, new java.util.HashSet<>()).contains(peer.id));
        return ApiReply.ok(info);
    }

    /** Starts a call from the viewer to uid; type 1 voice, 2 video. Answers what the call screen needs. */
    static ApiReply callCreate(ApiCall call, StubState s, StubState.User caller) {
        StubState.User callee = s.user(call.str("uid"));
        int type = UserApi.parseInt(call.str("type"), 0);
        if (callee == null || callee == caller) {
            return ApiReply.error(ApiReply.NOT_FOUND, "用户不存在");
        }
        if (type != 1 && type != 2) {
            return ApiReply.error(ApiReply.BAD_PARAM, "type must be 1 or 2");
        }
        if (MeApi.state(s).blocked(callee.id, caller.id)) {
            return ApiReply.error(ApiReply.BAD_PARAM, "对方已将你拉黑");
        }
        if (caller.coin < (type == 1 ? rules(s).voiceMoney : rules(s).videoMoney)) {
            return ApiReply.error(DynamicApi.NO_COINS, "余额不足，请先充值");
        }
        StubState.Call c = s.createCall(caller.id, callee.id, type, 1);
        StubServer.push(s, callee.id, 2, callInvite(s, c, caller, callee));
        return ApiReply.ok(callStarted(s, c, callee));
    }

    /** A new call as a call screen reads it: channel, token and the other party (empty when gone). */
    static JsonObject callStarted(StubState s, StubState.Call c, StubState.User other) {
        JsonObject info = new JsonObject();
        info.addProperty("cid", c.cid);
        info.addProperty("chat_type", String.valueOf(c.chatType));
        info.addProperty("chat_room_id", c.cid);
        info.addProperty("channel_name", c.channelName);
        info.addProperty("rtc_token", s.randomToken(32));
        info.addProperty("is_free", 0);
        info.addProperty("free_second", 0);
        info.addProperty("credit_low", 0);
        info.addProperty("user_unique_id", other == null ? 0 : UserApi.parseInt(other.uniqueId, 0));
        JsonObject o = new JsonObject();
        if (other != null) {
            o.addProperty("user_id", other.id);
            o.addProperty("avatar", other.avatar);
            o.addProperty("name", other.nickname);
        }
        info.add("otherUser", o);
        return info;
    }

    /** The callee answers the ringing call cid: it becomes connected and the caller hears the answer (1002). */
    static ApiReply callJoin(ApiCall call, StubState s, StubState.User viewer) {
        StubState.Call c = s.calls.get(UserApi.parseInt(call.str("cid"), -1));
        if (c == null || !viewer.id.equals(c.calleeId) || (c.status != 0 && c.status != CALL_CONNECTED)) {
            return ApiReply.error(ApiReply.NOT_FOUND, "通话不存在");
        }
        c.status = CALL_CONNECTED;
        JsonObject answer = new JsonObject();
        answer.addProperty("id", 1002);
        answer.addProperty("cid", c.cid);
        answer.addProperty("uid", viewer.id);
        StubServer.push(s, c.callerId, 2, answer);
        JsonObject info = new JsonObject();
        info.addProperty("cid", c.cid);
        info.addProperty("chat_type", String.valueOf(c.chatType));
        info.addProperty("channel_name", c.channelName);
        info.addProperty("rtc_token", s.randomToken(32));
        return ApiReply.ok(info);
    }

    /**
     * A gift to a user outside a room (one-to-one chat): id (gift), uid (receiver), num. Takes coin × num from the
     * sender (600100 when too low), gives it to the receiver, adds the coins to their intimacy and pushes 401 to him.
     */
    static ApiReply userGift(ApiCall call, StubState s) {
        StubState.User u = s.userByToken(call.token());
        if (u == null) {
            return UserApi.notLoggedIn();
        }
        LiveApi.Gift g = LiveApi.of(s).gifts.get(UserApi.parseInt(call.str("id"), -1));
        StubState.User to = s.user(call.str("uid"));
        if (g == null) {
            return ApiReply.error(ApiReply.BAD_PARAM, "礼物不存在");
        }
        if (to == null || to == u) {
            return ApiReply.error(ApiReply.NOT_FOUND, "用户不存在");
        }
        int num = Math.max(1, UserApi.parseInt(call.str("num"), 1));
        int cost = g.coin * num;
        if (u.coin < cost) {
            return ApiReply.error(LiveApi.BALANCE_LOW, "鲜花不足，请先充值");
        }
        u.coin -= cost;
        to.coin += cost;
        addIntimacy(s, u.id, to.id, cost);
        JsonObject item = new JsonObject();
        item.addProperty("id", g.id);
        item.addProperty("name", g.name);
        item.addProperty("icon", g.icon);
        item.addProperty("coin", g.coin);
        item.addProperty("number", num);
        JsonArray list = new JsonArray();
        list.add(item);
        JsonObject push = new JsonObject();
        push.addProperty("id", 401);
        push.addProperty("man_user_id", u.id);
        push.add("gift_list", list);
        StubServer.push(s, to.id, 2, push);
        imGiftMessage(u.id, to.id, g, num);
        JsonObject info = new JsonObject();
        info.addProperty("giftId", String.valueOf(g.id));
        info.addProperty("toUserId", to.id);
        info.addProperty("num", num);
        info.addProperty("coin", u.coin);
        info.addProperty("has_upgrade", false);
        return ApiReply.ok(info);
    }

    /** The IM's gift message from the sender to the receiver, as it reaches this device when either is signed in here. */
    private static void imGiftMessage(String fromId, String toId, LiveApi.Gift g, int num) {
        String me = NIMClient.getCurrentAccount();
        if (!fromId.equals(me) && !toId.equals(me)) {
            return;
        }
        ChatGiftAttachment a = new ChatGiftAttachment();
        a.setGiftId(String.valueOf(g.id));
        a.setGiftName(g.name);
        a.setGiftIcon(g.icon);
        a.setGiftNum(num);
        a.setGiftUrl(g.icon);
        IMMessage m = MessageBuilder.createCustomMessage(fromId.equals(me) ? toId : fromId, SessionTypeEnum.P2P, a);
        m.setFromAccount(fromId);
        m.setDirect(fromId.equals(me) ? MsgDirectionEnum.Out : MsgDirectionEnum.In);
        m.setStatus(MsgStatusEnum.success);
        NIMClient.getService(MsgService.class).saveMessageToLocalEx(m, true, System.currentTimeMillis());
    }

    /** The call invite (1001) the callee hears over the IM socket: what its call screen joins with, and the caller's card. */
    static JsonObject callInvite(StubState s, StubState.Call c, StubState.User caller, StubState.User callee) {
        JsonObject o = new JsonObject();
        o.addProperty("id", 1001);
        o.addProperty("cid", c.cid);
        o.addProperty("chat_type", String.valueOf(c.chatType));
        o.addProperty("scene", c.scene);
        o.addProperty("chat_room_id", c.cid);
        o.addProperty("channel_name", c.channelName);
        o.addProperty("rtc_token", s.randomToken(32));
        o.addProperty("uid", caller.id);
        o.addProperty("user_name", caller.nickname);
        o.addProperty("avatar", caller.avatar);
        o.addProperty("user_unique_id", UserApi.parseInt(caller.uniqueId, 0));
        o.addProperty("unique_id", callee.uniqueId);
        o.addProperty("is_free", 0);
        o.addProperty("free_second", 0);
        o.addProperty("credit_low", 0);
        JsonObject config = new JsonObject();
        config.addProperty("chat_follow", c.chatType == 1 ? rules(s).voiceMoney : rules(s).videoMoney);
        o.add("chat_config", config);
        return o;
    }

    /** The speed-match invite (405) an invited user hears over the IM socket: the match and the matcher's card. */
    static JsonObject speedMatchInvite(StubState s, HomeApi.Match m, StubState.User from, StubState.User to) {
        JsonObject o = new JsonObject();
        o.addProperty("id", 405);
        o.addProperty("matchId", m.id);
        o.addProperty("mediaType", m.mediaType);
        o.addProperty("user_id", from.id);
        o.addProperty("nick_name", from.nickname);
        o.addProperty("avatar", from.avatar);
        o.addProperty("sex", from.sex);
        o.addProperty("age", from.age(s.currentYear()));
        o.addProperty("coin", m.coin);
        o.addProperty("feeTime", m.freeMinutes);
        o.addProperty("maleUserCoin", to.coin);
        o.addProperty("cTime", m.createdAt);
        o.addProperty("expiredTime", HomeApi.MATCH_EXPIRE_SECONDS);
        return o;
    }

    /** Ids of the users the viewer has intimacy with, in id order, 500 a page after lastId. */
    static ApiReply intimateIds(ApiCall call, StubState s, StubState.User viewer) {
        String lastId = call.str("lastId");
        List<String> ids = new ArrayList<>();
        synchronized (s) {
            for (StubState.User u : s.users.values()) {
                if (u != viewer && intimacy(s, viewer.id, u.id) > 0) {
                    ids.add(u.id);
                }
            }
        }
        ids.sort(null);
        JsonArray page = new JsonArray();
        String last = "";
        for (String id : ids) {
            if (page.size() < 500 && (lastId.isEmpty() || id.compareTo(lastId) > 0)) {
                page.add(id);
                last = id;
            }
        }
        JsonObject info = new JsonObject();
        info.add("userIds", page);
        info.addProperty("lastId", last);
        return ApiReply.ok(info);
    }

    /** A group's card for team_id; "member" (the viewer's own settings) only for members. */
    static ApiReply teamInfo(ApiCall call, StubState s, StubState.User viewer) {
        Team t = teams(s).get(call.str("team_id"));
        if (t == null) {
            return ApiReply.error(ApiReply.NOT_FOUND, "群组不存在");
        }
        synchronized (MessageApi.class) {
            JsonObject info = new JsonObject();
            info.addProperty("id", t.id);
            info.addProperty("name", t.name);
            info.addProperty("intro", t.intro);
            info.addProperty("icon", t.icon);
            info.addProperty("member_count", t.members.size());
            info.addProperty("need_audit", t.needAudit ? 1 : 0);
            JsonObject owner = new JsonObject();
            owner.addProperty("user_id", t.ownerId);
            owner.addProperty("link_level", MeApi.state(s).profile(t.ownerId).linkLevel);
            owner.addProperty("is_live", t.live ? 1 : 0);
            info.add("owner", owner);
            if (t.members.containsKey(viewer.id)) {
                JsonObject member = new JsonObject();
                member.addProperty("is_silent", t.members.get(viewer.id) ? 1 : 0);
                info.add("member", member);
            }
            JsonArray pre = new JsonArray();
            for (String id : t.members.keySet()) {
                StubState.User u = s.user(id);
                JsonObject m = new JsonObject();
                m.addProperty("user_id", id);
                m.addProperty("name", u == null ? "" : u.nickname);
                m.addProperty("avatar", u == null ? "" : u.avatar);
                pre.add(m);
            }
            info.add("pre_members", pre);
            return ApiReply.ok(info);
        }
    }

    /** The owner edits the fields sent: name, intro, icon, need_audit. */
    static ApiReply teamEdit(ApiCall call, StubState s, StubState.User viewer) {
        Team t = teams(s).get(call.str("team_id"));
        if (t == null) {
            return ApiReply.error(ApiReply.NOT_FOUND, "群组不存在");
        }
        if (!t.ownerId.equals(viewer.id)) {
            return ApiReply.error(ApiReply.BAD_PARAM, "只有群主可以修改");
        }
        synchronized (MessageApi.class) {
            if (call.param("name") != null) {
                if (call.str("name").isEmpty()) {
                    return ApiReply.error(ApiReply.BAD_PARAM, "群名称不能为空");
                }
                t.name = call.str("name");
            }
            if (call.param("intro") != null) {
                t.intro = call.str("intro");
            }
            if (call.param("icon") != null) {
                t.icon = call.str("icon");
            }
            if (call.param("need_audit") != null) {
                t.needAudit = "1".equals(call.str("need_audit"));
            }
            toNim(t);
        }
        return ApiReply.ok(new JsonObject());
    }

    /** A member turns do-not-disturb on (status 1) or off (0) for themselves. */
    static ApiReply teamSetSilent(ApiCall call, StubState s, StubState.User viewer) {
        Team t = teams(s).get(call.str("team_id"));
        synchronized (MessageApi.class) {
            if (t == null || !t.members.containsKey(viewer.id)) {
                return ApiReply.error(ApiReply.NOT_FOUND, "你不在该群中");
            }
            t.members.put(viewer.id, "1".equals(call.str("status")));
        }
        return ApiReply.ok(new JsonObject());
    }

    /** team/setLive: team_id, status 1 shows the group in its owner's live room, 0 not; the owner's call only. */
    static ApiReply teamSetLive(ApiCall call, StubState s, StubState.User viewer) {
        Team t = teams(s).get(call.str("team_id"));
        synchronized (MessageApi.class) {
            if (t == null || !t.ownerId.equals(viewer.id)) {
                return ApiReply.error(ApiReply.BAD_PARAM, "只有群主可以设置");
            }
            t.live = "1".equals(call.str("status"));
        }
        return ApiReply.ok(new JsonObject());
    }

    /** A member leaves the group; the owner cannot. */
    static ApiReply teamQuit(ApiCall call, StubState s, StubState.User viewer) {
        Team t = teams(s).get(call.str("team_id"));
        synchronized (MessageApi.class) {
            if (t == null || !t.members.containsKey(viewer.id)) {
                return ApiReply.error(ApiReply.NOT_FOUND, "你不在该群中");
            }
            if (t.ownerId.equals(viewer.id)) {
                return ApiReply.error(ApiReply.BAD_PARAM, "群主不能退出群聊");
            }
            t.members.remove(viewer.id);
            toNim(t);
        }
        return ApiReply.ok(new JsonObject());
    }

    /** Pins (is_top 1) or unpins (0) the chat with user_id for the viewer. */
    static ApiReply setTop(ApiCall call, StubState s, StubState.User viewer) {
        String peer = call.str("user_id");
        if (s.user(peer) == null) {
            return ApiReply.error(ApiReply.NOT_FOUND, "用户不存在");
        }
        String top = call.str("is_top");
        if (!"0".equals(top) && !"1".equals(top)) {
            return ApiReply.error(ApiReply.BAD_PARAM, "is_top must be 0 or 1");
        }
        synchronized (MessageApi.class) {
            java.util.Set<String> mine = pinned(s).computeIfAbsent(viewer.id, k -> new java.util.LinkedHashSet<>());
            if ("1".equals(top)) {
                mine.add(peer);
            } else {
                mine.remove(peer);
            }
        }
        return ApiReply.ok(new JsonObject());
    }
}
