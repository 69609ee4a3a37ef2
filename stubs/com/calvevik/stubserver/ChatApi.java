// Stand-in API server (stand-in for the app's HTTP API host): sending in a one-to-one chat — the content-check
// switches, the receiver's price per message, the chat's config, quick replies, online notices, fans, and the state
// of a call; the kinds of short phrases and their phrases (a video's title picked from a sheet).
package com.calvevik.stubserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import com.calvevik.date.http.ApiUrls;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Before a chat message goes out the app asks which content checks run (all off unless a test turns them on) and
 * whether the sender may send: a receiver with a price per message is paid from the sender's coins.
 */
public final class ChatApi {

    /** Which content checks the server has switched on (0 off, 1 on). */
    public static final class Checks {
        public int textStatus;
        public int pictureStatus;
        public int voiceStatus;
        public int videoStatus;
        /** The quick replies offered in a chat. */
        public final List<String> replies = new ArrayList<>();
        /** "user id|peer id" → whether the user is told when the peer comes online. */
        public final Map<String, Boolean> onlineNotices = new HashMap<>();
        /** Kind of short phrase → its phrases, kinds in order. */
        public final Map<String, List<String>> shortPhrases = new java.util.LinkedHashMap<>();

        Checks() {
            replies.add("你好呀，很高兴认识你");
            replies.add("在忙什么呢？");
            replies.add("可以交个朋友吗？");
            shortPhrases.put("日常", new ArrayList<>(java.util.Arrays.asList("今天的日落真美，海边走一走", "周末和朋友去爬山，风景很好")));
            shortPhrases.put("心情", new ArrayList<>(java.util.Arrays.asList("今天心情特别好，想认识新朋友")));
        }
    }

    private static final Map<StubState, Checks> STATES = new WeakHashMap<>();

    private ChatApi() {
    }

    public static Checks of(StubState s) {
        synchronized (STATES) {
            return STATES.computeIfAbsent(s, k -> new Checks());
        }
    }

    static void register(Router r) {
        r.on(ApiUrls.mediaAuthOnOffInfoPath, SignedIn.of(ChatApi::checks));
        r.on(ApiUrls.oneConverseIsSendPath, SignedIn.of(ChatApi::isSend));
        r.on(ApiUrls.oneConverseToUserConfigPath, SignedIn.of(MessageApi::chatConfig));
        r.on(ApiUrls.ONE_CONVERSE_TO_CONFIG_API, SignedIn.of(MessageApi::chatConfig));
        r.on("/OneConverse/Index/getReply", SignedIn.of(ChatApi::replies));
        r.on(ApiUrls.callIntimacyPath, SignedIn.of(ChatApi::intimacy));
        r.on(ApiUrls.callMonitorPath, SignedIn.of(ChatApi::callStatus));
        r.on("/user/onlineNotice/getOnlineNoticeConfig", SignedIn.of(ChatApi::onlineNotice));
        r.on("/user/onlineNotice/doOnlineNoticeConfig", SignedIn.of(ChatApi::setOnlineNotice));
        r.on(ApiUrls.IS_IN_PRIVATE_GROUP, SignedIn.of(ChatApi::inPrivate));
        r.on("/user/friends/beFollowList", SignedIn.of(
                (c, s, u) -> MessageApi.userList(c, s, MeApi.state(s).followersOf(u.id))));
        r.on("/chat/sentence/shortKind", SignedIn.of(ChatApi::shortKinds));
        r.on("/chat/sentence/shortList", SignedIn.of(ChatApi::shortPhrases));
    }

    /** sentence/shortKind: the kinds of short phrases (id from 1 in order, name). */
    static ApiReply shortKinds(ApiCall call, StubState s, StubState.User u) {
        JsonArray list = new JsonArray();
        for (String kind : of(s).shortPhrases.keySet()) {
            JsonObject o = new JsonObject();
            o.addProperty("id", list.size() + 1);
            o.addProperty("name", kind);
            o.addProperty("sort", list.size() + 1);
            o.addProperty("status", 1);
            list.add(o);
        }
        return Paging.list(list);
    }

    /** sentence/shortList: the phrases of kind type (its id or name; every kind when none), paged by page/limit. */
    static ApiReply shortPhrases(ApiCall call, StubState s, StubState.User u) {
        List<JsonObject> all = new ArrayList<>();
        String type = call.str("type");
        int kindId = 0;
        int phraseId = 0;
        for (Map.Entry<String, List<String>> kind : of(s).shortPhrases.entrySet()) {
            kindId++;
            boolean wanted = type.isEmpty() || type.equals(kind.getKey()) || type.equals(String.valueOf(kindId));
            for (String phrase : kind.getValue()) {
                phraseId++;
                if (!wanted) {
                    continue;
                }
                JsonObject o = new JsonObject();
                o.addProperty("id", phraseId);
                o.addProperty("sentence", phrase);
                o.addProperty("type", kind.getKey());
                o.addProperty("status", 1);
                all.add(o);
            }
        }
        return Paging.list(Paging.array(Paging.page(all, call, 20)), all.size());
    }

    /** mediaAuth/onOffInfo: the content checks switched on. */
    static ApiReply checks(ApiCall call, StubState s, StubState.User u) {
        Checks c = of(s);
        JsonObject info = new JsonObject();
        info.addProperty("textStatus", c.textStatus);
        info.addProperty("pictureStatus", c.pictureStatus);
        info.addProperty("voiceStatus", c.voiceStatus);
        info.addProperty("videoStatus", c.videoStatus);
        return ApiReply.ok(info);
    }

    /**
     * isSend: user_id. The receiver's price per message (their chat price) moves from the sender to them; a sender
     * without the coins may not send (is_send 0, with whether they ever recharged). A sender's first message of the
     * day earns the task red packet (MeApi.chatOneRedPacket).
     */
    static ApiReply isSend(ApiCall call, StubState s, StubState.User u) {
        StubState.User to = s.user(call.str("user_id"));
        if (to == null) {
            return ApiReply.error(ApiReply.NOT_FOUND, "用户不存在");
        }
        if (MeApi.state(s).blocked(to.id, u.id)) {
            return ApiReply.error(ApiReply.BAD_PARAM, "对方已将你拉黑");
        }
        int price = MeApi.state(s).profile(to.id).prices[0];
        boolean send = u.coin >= price;
        if (send) {
            u.coin -= price;
            to.coin += price;
            MeApi.chatOneRedPacket(s, u);
        }
        JsonObject info = new JsonObject();
        info.addProperty("is_send", send ? 1 : 0);
        info.addProperty("has_recharge", u.hasRecharge ? 1 : 0);
        info.addProperty("coin", u.coin);
        return ApiReply.ok(info);
    }

    /** getReply: the quick replies. */
    static ApiReply replies(ApiCall call, StubState s, StubState.User u) {
        JsonArray list = new JsonArray();
        for (String reply : of(s).replies) {
            list.add(reply);
        }
        JsonObject info = new JsonObject();
        info.add("reply_list", list);
        return ApiReply.ok(info);
    }

    /** call/intimacy: uid. The intimacy with the peer, as the chat's top bar shows it. */
    static ApiReply intimacy(ApiCall call, StubState s, StubState.User u) {
        if (s.user(call.str("uid")) == null) {
            return ApiReply.error(ApiReply.NOT_FOUND, "用户不存在");
        }
        int value = MessageApi.intimacy(s, u.id, call.str("uid"));
        JsonObject info = new JsonObject();
        info.addProperty("intimacy", String.valueOf(value));
        info.addProperty("num", String.valueOf(value));
        return ApiReply.ok(info);
    }

    /** call/monitor: cid. call_status 0 once the call was cancelled, turned down or hung up, else 1. */
    static ApiReply callStatus(ApiCall call, StubState s, StubState.User u) {
        StubState.Call c = s.calls.get(call.intParam("cid", -1));
        if (c == null || (!u.id.equals(c.callerId) && !u.id.equals(c.calleeId))) {
            return ApiReply.error(ApiReply.NOT_FOUND, "通话不存在");
        }
        boolean over = c.status == MessageApi.CALL_CANCELLED || c.status == MessageApi.CALL_REJECTED;
        JsonObject info = new JsonObject();
        info.addProperty("call_status", over ? 0 : 1);
        return ApiReply.ok(info);
    }

    /** isInPrivate: from_user_id. in_group 1 when the chat with that user is one of the caller's private (hidden) chats. */
    static ApiReply inPrivate(ApiCall call, StubState s, StubState.User u) {
        JsonObject info = new JsonObject();
        info.addProperty("in_group", MeApi.state(s).profile(u.id).privateChats.contains(call.str("from_user_id")) ? 1 : 0);
        return ApiReply.ok(info);
    }

    /** getOnlineNoticeConfig: toUserId. Whether the caller is told when that user comes online. */
    static ApiReply onlineNotice(ApiCall call, StubState s, StubState.User u) {
        JsonObject info = new JsonObject();
        info.addProperty("onlineNoticeState", of(s).onlineNotices.getOrDefault(u.id + "|" + call.str("toUserId"), false) ? 1 : 0);
        return ApiReply.ok(info);
    }

    /** doOnlineNoticeConfig: toUserId, onlineNoticeState 1 on, 0 off. */
    static ApiReply setOnlineNotice(ApiCall call, StubState s, StubState.User u) {
        if (s.user(call.str("toUserId")) == null) {
            return ApiReply.error(ApiReply.NOT_FOUND, "用户不存在");
        }
        of(s).onlineNotices.put(u.id + "|" + call.str("toUserId"), "1".equals(call.str("onlineNoticeState")));
        return ApiReply.ok(new JsonObject());
    }
}
