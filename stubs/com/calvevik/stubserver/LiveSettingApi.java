// Stand-in API server (stand-in for the app's HTTP API host): an anchor's saved live settings (title, topic, place, password) used when the live starts, and the live's totals at its end.
package com.calvevik.stubserver;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import com.calvevik.date.http.ApiUrls;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * The start-live screen loads the anchor's last settings, saves the edited ones, then creates the room:
 * the room takes its title and password from what was saved.
 */
public final class LiveSettingApi {

    /** One anchor's live settings. */
    public static class Setting {
        public String title = "";
        public int topic;
        public String address = "";
        public String cityCode = "0";
        public String password = "";
        /** Fees per minute of a call and of a private room with the anchor. */
        public int callFee;
        public int privateFee;
    }

    /** Topics an anchor may pick for a video live (id → name). */
    static final String[] TOPICS = {"聊天", "唱歌", "交友"};
    /** Each topic's chosen-chip gradient (left → right), dark enough for white words (≥4.95:1 at both ends). */
    static final String[][] TOPIC_COLORS = {{"#D81B60", "#8E24AA"}, {"#3949AB", "#1565C0"}, {"#00796B", "#2E7D32"}};

    private static final Map<StubState, Map<String, Setting>> STATES = new WeakHashMap<>();

    private LiveSettingApi() {
    }

    /** The saved settings of a user, or null when they never saved any. */
    public static Setting of(StubState s, String userId) {
        synchronized (STATES) {
            Map<String, Setting> m = STATES.get(s);
            return m == null ? null : m.get(userId);
        }
    }

    private static Setting orNew(StubState s, String userId) {
        synchronized (STATES) {
            return STATES.computeIfAbsent(s, k -> new HashMap<>()).computeIfAbsent(userId, k -> new Setting());
        }
    }

    static void register(Router r) {
        r.on(ApiUrls.roomGetSettingPath, SignedIn.of(LiveSettingApi::get));
        r.on(ApiUrls.roomSetSettingPath, SignedIn.of(LiveSettingApi::set));
        r.on(ApiUrls.roomLiveResultPath, SignedIn.of(LiveSettingApi::result));
        r.on(ApiUrls.feeSettingPath, SignedIn.of(LiveSettingApi::fees));
    }

    /** roomGetSettingPath: the caller's saved settings and the topic choices. */
    static ApiReply get(ApiCall call, StubState s, StubState.User u) {
        Setting set = of(s, u.id);
        if (set == null) {
            set = new Setting();
        }
        JsonArray topics = new JsonArray();
        for (int i = 0; i < TOPICS.length; i++) {
            JsonObject t = new JsonObject();
            t.addProperty("id", i + 1);
            t.addProperty("name", TOPICS[i]);
            t.add("color", ApiReply.GSON.toJsonTree(TOPIC_COLORS[i]));
            topics.add(t);
        }
        JsonObject info = new JsonObject();
        info.addProperty("live_head", u.avatar == null ? "" : u.avatar);
        info.addProperty("live_head_status", 0);
        info.addProperty("live_head_msg", 0);
        info.addProperty("is_super", "0");
        info.addProperty("live_title", set.title);
        info.addProperty("live_address", set.address);
        info.addProperty("city_code", set.cityCode);
        info.addProperty("live_password", set.password);
        info.addProperty("live_topic", set.topic);
        info.addProperty("live_call_fee", set.callFee);
        info.addProperty("live_private_fee", set.privateFee);
        info.add("topic_config", topics);
        return ApiReply.ok(info);
    }

    /** roomSetSettingPath: live_title (at most 10), live_address, city_code, live_topic, live_password. */
    static ApiReply set(ApiCall call, StubState s, StubState.User u) {
        String title = call.str("live_title").trim();
        if (title.length() > 10) {
            return ApiReply.error(ApiReply.BAD_PARAM, "标题最多10个字");
        }
        Setting set = orNew(s, u.id);
        set.title = title;
        set.address = call.str("live_address");
        set.cityCode = call.has("city_code") ? call.str("city_code") : "0";
        set.topic = call.intParam("live_topic", 0);
        set.password = call.str("live_password");
        return ApiReply.ok(new JsonObject());
    }

    /** feeSetting: live_call_fee or live_private_fee, one of the fees the global config offers. */
    static ApiReply fees(ApiCall call, StubState s, StubState.User u) {
        String key = call.has("live_call_fee") ? "live_call_fee" : "live_private_fee";
        int fee = call.intParam(key, -1);
        boolean offered = false;
        for (com.google.gson.JsonElement e : s.config.getAsJsonObject("live_setting").getAsJsonArray(key)) {
            offered |= e.getAsInt() == fee;
        }
        if (!offered) {
            return ApiReply.error(ApiReply.BAD_PARAM, "收费标准不正确");
        }
        Setting set = orNew(s, u.id);
        if (key.equals("live_call_fee")) {
            set.callFee = fee;
        } else {
            set.privateFee = fee;
        }
        return ApiReply.ok(new JsonObject());
    }

    /**
     * roomLiveResultPath: rid. The anchor's totals of the live: viewers, coins received, seconds live. The anchor's
     * end screen asks for them once they left the room: a live still running ends here.
     */
    static ApiReply result(ApiCall call, StubState s, StubState.User u) {
        LiveApi.Room r = LiveApi.of(s).room(call.str("rid"));
        if (r == null) {
            return ApiReply.error(ApiReply.NOT_FOUND, "直播间不存在");
        }
        if (!r.ownerId.equals(u.id)) {
            return ApiReply.error(LiveApi.NOT_OWNER, "只有主播可以查看");
        }
        if (r.live) {
            LiveApi.end(s, r, u);
        }
        JsonObject info = new JsonObject();
        info.addProperty("user_avatar", u.avatar == null ? "" : u.avatar);
        info.addProperty("watch_num", r.viewers.size());
        info.addProperty("up_reward", String.valueOf(r.income));
        info.addProperty("live_time", r.startedAt == 0 ? 0 : ((r.endedAt == 0 ? s.now() : r.endedAt) - r.startedAt) / 1000);
        return ApiReply.ok(info);
    }
}
