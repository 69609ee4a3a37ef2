// Stand-in API server (stand-in for the app's HTTP API host): home tab and short videos — recommend/online lists, like/greet, home filter, look-back, banners, TV wall, short-video feed, likes, comments, upload.
package com.calvevik.stubserver;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import com.calvevik.base.BaseApplication;
import com.calvevik.date.http.ApiUrls;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Home and short-video paths. Their state (per server state, in {@link HomeState}) keeps likes, filters,
 * online marks, banners, videos and comments. Lists page with pageNum/pageSize (recommend) or page/limit (videos).
 */
public final class HomeVideoApi {

    public static final String TV_WALL_PATH = "/user/tvUserAnonymous/getTvWallList";
    public static final String VIDEO_RECOMMEND_PATH = "/video/video/recommendV1";
    public static final String VIDEO_DETAIL_PATH = "/video/video/detail";
    public static final String VIDEO_SHARE_PATH = "/video/video/shareCount";
    public static final String VIDEO_DEL_PATH = "/video/video/del";
    public static final String VIDEO_LIKE_PATH = "/video/video/like";
    public static final String VIDEO_STICKY_PATH = "/video/video/sticky";
    public static final String VIDEO_IGNORE_PATH = "/video/video/ignore";
    public static final String VIDEO_CREATE_PATH = "/video/video/create";
    public static final String VIDEO_REPORT_PATH = "/video/video/report";
    public static final String VIDEO_LABEL_PATH = "/video/video/label";
    public static final String COMMENT_LIST_PATH = "/video/comment/list";
    public static final String COMMENT_SUB_LIST_PATH = "/video/comment/subList";
    public static final String COMMENT_CREATE_PATH = "/video/comment/create";
    public static final String COMMENT_DEL_PATH = "/video/comment/del";
    public static final String COMMENT_LIKE_PATH = "/video/comment/like";
    /** Stores a file sent with an upload signature (form: signature, name, data = base64) and returns its URL. */
    public static final String UPLOAD_FILE_PATH = "/video/upload/file";
    public static final String CONTENT_CHECK_PATH = "/common/contentCheck/check";
    public static final int CONTENT_REJECTED = 400020;

    private static final Map<StubState, HomeState> STATES = new WeakHashMap<>();

    private HomeVideoApi() {
    }

    /** The home state that goes with a server state (tests read and set it). */
    public static synchronized HomeState state(StubState s) {
        return STATES.computeIfAbsent(s, k -> new HomeState());
    }

    static void register(Router r) {
        r.on(ApiUrls.recScreenRecommendListPath, SignedIn.of((c, s, u) -> userList(c, s, u, false)));
        r.on(ApiUrls.recScreenOnlineListPath, SignedIn.of((c, s, u) -> userList(c, s, u, true)));
        r.on(ApiUrls.accostUserEnjoyPath, SignedIn.of(HomeVideoApi::enjoy));
        r.on(ApiUrls.bannerListPath, HomeVideoApi::banners);
        r.on(ApiUrls.actsIndexPath, HomeVideoApi::runningActivities);
        r.on(CONTENT_CHECK_PATH, SignedIn.of(HomeVideoApi::contentCheck));
        r.on(ApiUrls.GET_HOMEPAGE_FILTER, SignedIn.of(HomeVideoApi::getFilter));
        r.on(ApiUrls.SAVE_HOMEPAGE_FILTER, SignedIn.of(HomeVideoApi::saveFilter));
        r.on(ApiUrls.UPDATE_HOMEPAGE_FILTER, SignedIn.of(HomeVideoApi::saveFilter));
        r.on(ApiUrls.userBackLookListPath, SignedIn.of(HomeVideoApi::lookBack));
        r.on(ApiUrls.LOOK_BACK_DETAIL, SignedIn.of(HomeVideoApi::lookBackDetail));
        r.on(ApiUrls.LIKE_OR_UNLIKE, SignedIn.of(HomeVideoApi::enjoy));
        r.on(ApiUrls.accostUserEnjoyBatchPath, SignedIn.of(HomeVideoApi::enjoyBatch));
        r.on(TV_WALL_PATH, HomeVideoApi::tvWall);
        r.on(VIDEO_RECOMMEND_PATH, SignedIn.of(HomeVideoApi::videoFeed));
        r.on(ApiUrls.videoListV1Path, SignedIn.of(HomeVideoApi::userVideos));
        r.on(ApiUrls.videoSearchPath, SignedIn.of(HomeVideoApi::videoSearch));
        r.on(VIDEO_DETAIL_PATH, SignedIn.of(HomeVideoApi::videoDetail));
        r.on(VIDEO_SHARE_PATH, HomeVideoApi::videoShare);
        r.on(ApiUrls.shareVideoPath, SignedIn.of(HomeVideoApi::videoShareToFriends));
        r.on(VIDEO_DEL_PATH, SignedIn.of(HomeVideoApi::videoDelete));
        r.on(VIDEO_LIKE_PATH, SignedIn.of(HomeVideoApi::videoLike));
        r.on(VIDEO_STICKY_PATH, SignedIn.of(HomeVideoApi::videoSticky));
        r.on(VIDEO_IGNORE_PATH, SignedIn.of(HomeVideoApi::videoIgnore));
        r.on(VIDEO_REPORT_PATH, SignedIn.of(HomeVideoApi::videoReport));
        r.on(VIDEO_CREATE_PATH, SignedIn.of(HomeVideoApi::videoCreate));
        r.on(VIDEO_LABEL_PATH, SignedIn.of(HomeVideoApi::labels));
        r.on(ApiUrls.videoSignPath, SignedIn.of(HomeVideoApi::uploadSign));
        r.on(UPLOAD_FILE_PATH, HomeVideoApi::uploadFile);
        r.on(COMMENT_LIST_PATH, SignedIn.of((c, s, u) -> comments(c, s, u, "")));
        r.on(COMMENT_SUB_LIST_PATH, SignedIn.of((c, s, u) -> comments(c, s, u, c.str("comment_id"))));
        r.on(COMMENT_CREATE_PATH, SignedIn.of(HomeVideoApi::commentCreate));
        r.on(COMMENT_DEL_PATH, SignedIn.of(HomeVideoApi::commentDelete));
        r.on(COMMENT_LIKE_PATH, SignedIn.of(HomeVideoApi::commentLike));
        r.on(BGM_HOTS_PATH, SignedIn.of((c, s, u) -> musicList(c, s, u, "hots")));
        r.on(BGM_LIST_PATH, SignedIn.of((c, s, u) -> musicList(c, s, u, "list")));
        r.on(BGM_FAVORS_PATH, SignedIn.of((c, s, u) -> musicList(c, s, u, "favors")));
        r.on(BGM_SEARCH_PATH, SignedIn.of((c, s, u) -> musicList(c, s, u, "search")));
        r.on(BGM_SET_FAVOR_PATH, SignedIn.of(HomeVideoApi::musicFavor));
        r.on(BGM_CATEGORIES_PATH, HomeVideoApi::musicCategories);
    }

    // ---- music library ----

    public static final String BGM_HOTS_PATH = "/video/bgm/hots";
    public static final String BGM_LIST_PATH = "/video/bgm/list";
    public static final String BGM_FAVORS_PATH = "/video/bgm/favors";
    public static final String BGM_SEARCH_PATH = "/video/bgm/search";
    public static final String BGM_SET_FAVOR_PATH = "/video/bgm/setFavor";
    public static final String BGM_CATEGORIES_PATH = "/video/bgm/categories";

    /** hots (hot ones), list (one cate_id), favors (the viewer's), search (keys in name or author); paged by page/limit. */
    static ApiReply musicList(ApiCall call, StubState s, StubState.User u, String kind) {
        HomeState h = state(s);
        Set<String> favors = h.favorMusic(u.id);
        String keys = call.str("keys").trim();
        if ("search".equals(kind) && keys.isEmpty()) {
            return ApiReply.error(ApiReply.BAD_PARAM, "请输入搜索内容");
        }
        List<Music> hits = new ArrayList<>();
        for (Music m : h.musics.values()) {
            boolean in;
            switch (kind) {
                case "hots":
                    in = m.hot;
                    break;
                case "list":
                    in = m.categoryId.equals(call.str("cate_id"));
                    break;
                case "favors":
                    in = favors.contains(m.id);
                    break;
                default:
                    in = m.name.contains(keys) || m.author.contains(keys);
            }
            if (in) {
                hits.add(m);
            }
        }
        JsonArray list = new JsonArray();
        for (Music m : Paging.page(hits, call, 20)) {
            JsonObject o = new JsonObject();
            o.addProperty("id", m.id);
            o.addProperty("name", m.name);
            o.addProperty("author", m.author);
            o.addProperty("icon", m.icon);
            o.addProperty("category_id", m.categoryId);
            o.addProperty("duration", m.duration);
            o.addProperty("url", m.url);
            o.addProperty("has_favor", favors.contains(m.id) ? "true" : "false");
            list.add(o);
        }
        return Paging.list(list, hits.size());
    }

    /** setFavor: status 1 keeps bgm_id among the viewer's favourites, 0 drops it. */
    static ApiReply musicFavor(ApiCall call, StubState s, StubState.User u) {
        HomeState h = state(s);
        String id = call.str("bgm_id");
        if (!h.musics.containsKey(id)) {
            return ApiReply.error(ApiReply.NOT_FOUND, "音乐不存在");
        }
        toggle(h.favorMusic(u.id), id, !"0".equals(call.str("status")));
        return ApiReply.ok(new JsonObject());
    }

    static ApiReply musicCategories(ApiCall call, StubState s) {
        JsonArray list = new JsonArray();
        for (Map.Entry<String, String> e : state(s).musicCategories.entrySet()) {
            JsonObject o = new JsonObject();
            o.addProperty("id", e.getKey());
            o.addProperty("name", e.getValue());
            o.addProperty("icon", "");
            o.addProperty("type", 0);
            list.add(o);
        }
        return Paging.list(list, list.size());
    }

    // ---- users ----

    /** Recommend list (members of the other sex passing the user's filter) or the online part of it. */
    static ApiReply userList(ApiCall call, StubState s, StubState.User u, boolean onlineOnly) {
        HomeState h = state(s);
        Map<String, String> filter = h.filters.getOrDefault(u.id, new HashMap<>());
        int year = s.currentYear();
        int ageMin = UserApi.parseInt(filter.get("age_min"), 0);
        int ageMax = UserApi.parseInt(filter.get("age_max"), 0);
        List<StubState.User> pool = new ArrayList<>();
        for (StubState.User m : s.users.values()) {
            if (m == u || !m.profileComplete || m.loginDisabled || (u.sex != 0 && m.sex == u.sex)) {
                continue;
            }
            int age = m.age(year);
            if ((ageMin > 0 && age < ageMin) || (ageMax > 0 && age > ageMax)) {
                continue;
            }
            if (onlineOnly && !h.isOnline(m, s)) {
                continue;
            }
            pool.add(m);
        }
        int pageNum = Math.max(1, call.intParam("pageNum", 1));
        int pageSize = Math.max(1, call.intParam("pageSize", 20));
        JsonArray records = new JsonArray();
        for (StubState.User m : Paging.page(pool, call, "pageNum", "pageSize", 20)) {
            records.add(record(m, u, h, year, s));
            if (!onlineOnly) {
                h.shown.computeIfAbsent(u.id, k -> new HashMap<>()).put(m.id, s.now());
            }
        }
        JsonObject info = new JsonObject();
        info.add("records", records);
        info.addProperty("total", pool.size());
        info.addProperty("current", pageNum);
        info.addProperty("size", pageSize);
        return ApiReply.ok(info);
    }

    private static JsonObject record(StubState.User m, StubState.User viewer, HomeState h, int year, StubState s) {
        JsonObject o = new JsonObject();
        o.addProperty("userId", m.id);
        o.addProperty("name", m.nickname);
        o.addProperty("avatar", m.avatar);
        o.addProperty("sex", m.sex);
        o.addProperty("age", m.age(year));
        o.addProperty("place", m.city);
        o.addProperty("slogan", m.slogan);
        o.addProperty("online", h.isOnline(m, s));
        o.addProperty("isLike", h.liked(viewer.id).contains(m.id) ? 1 : 0);
        o.add("photo", new JsonArray());
        o.add("tagName", new JsonArray());
        return o;
    }

    /** accostUserEnjoyPath / LIKE_OR_UNLIKE: status 1 likes toUserId, 0 (or 2) takes it back. */
    static ApiReply enjoy(ApiCall call, StubState s, StubState.User u) {
        String to = call.first("toUserId", "to_user_id", "to_uid");
        StubState.User target = s.user(to);
        if (target == null || target == u) {
            return ApiReply.error(ApiReply.NOT_FOUND, "用户不存在");
        }
        boolean like = !call.has("status") || "1".equals(call.str("status"));
        HomeState h = state(s);
        Set<String> mine = h.liked(u.id);
        toggle(mine, target.id, like);
        JsonObject info = new JsonObject();
        info.addProperty("status", like ? 1 : 0);
        info.addProperty("toUserId", target.id);
        info.addProperty("mutual", like && h.liked(target.id).contains(u.id) ? 1 : 0);
        info.addProperty("likeCount", mine.size());
        return ApiReply.ok(info);
    }

    /** accostUserEnjoyBatchPath: likes every member of toUserId (or user_list), comma-separated. */
    static ApiReply enjoyBatch(ApiCall call, StubState s, StubState.User u) {
        List<String> ids = new ArrayList<>();
        for (String id : call.first("toUserId", "user_list").split(",")) {
            StubState.User target = s.user(id.trim());
            if (target != null && target != u) {
                ids.add(target.id);
            }
        }
        if (ids.isEmpty()) {
            return ApiReply.error(ApiReply.NOT_FOUND, "用户不存在");
        }
        state(s).liked(u.id).addAll(ids);
        return ApiReply.ok(new JsonObject());
    }

    /**
     * userBackLookListPath: the members the recommend list showed the viewer today, yesterday and the day
     * before (timeTag 1, 2, 3), newest first, paged; status 1 if the viewer likes them; like counts per day.
     */
    static ApiReply lookBack(ApiCall call, StubState s, StubState.User u) {
        HomeState h = state(s);
        long day = 86400000L;
        long today = Math.floorDiv(s.now(), day);
        List<Map.Entry<String, Long>> past = new ArrayList<>();
        for (Map.Entry<String, Long> e : h.shown.getOrDefault(u.id, new HashMap<>()).entrySet()) {
            if (today - Math.floorDiv(e.getValue(), day) <= 2 && s.user(e.getKey()) != null) {
                past.add(e);
            }
        }
        past.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
        int[] enjoy = new int[4];
        int[] unEnjoy = new int[4];
        for (Map.Entry<String, Long> e : past) {
            int tag = (int) (today - Math.floorDiv(e.getValue(), day)) + 1;
            if (h.liked(u.id).contains(e.getKey())) {
                enjoy[tag]++;
            } else {
                unEnjoy[tag]++;
            }
        }
        JsonArray records = new JsonArray();
        int year = s.currentYear();
        for (Map.Entry<String, Long> e : Paging.page(past, call, "pageNum", "pageSize", 20)) {
            StubState.User m = s.user(e.getKey());
            JsonObject o = new JsonObject();
            o.addProperty("id", m.id);
            o.addProperty("name", m.nickname);
            o.addProperty("sex", m.sex);
            o.addProperty("avatar", m.avatar);
            o.addProperty("age", m.age(year));
            o.addProperty("placeCity", m.city);
            o.addProperty("status", h.liked(u.id).contains(m.id) ? 1 : 0);
            o.addProperty("timeTag", (int) (today - Math.floorDiv(e.getValue(), day)) + 1);
            records.add(o);
        }
        JsonObject page = new JsonObject();
        page.add("records", records);
        page.addProperty("total", past.size());
        JsonObject info = new JsonObject();
        String[] names = {"today", "yesterday", "beforeYesterday"};
        for (int d = 0; d < 3; d++) {
            info.addProperty(names[d] + "EnjoyNum", enjoy[d + 1]);
            info.addProperty(names[d] + "UnEnjoyNum", unEnjoy[d + 1]);
        }
        info.add("respPage", page);
        return ApiReply.ok(info);
    }

    /** LOOK_BACK_DETAIL: one member's card (toUserId): profile, photos, tag names, voice intro (default greeting's audio), like status. */
    static ApiReply lookBackDetail(ApiCall call, StubState s, StubState.User u) {
        StubState.User m = s.user(call.str("toUserId"));
        if (m == null) {
            return ApiReply.error(ApiReply.NOT_FOUND, "用户不存在");
        }
        MeApi.MeState me = MeApi.state(s);
        MeApi.MeState.Profile p = me.profile(m.id);
        JsonObject info = new JsonObject();
        info.addProperty("userId", m.id);
        info.addProperty("name", m.nickname);
        info.addProperty("sex", m.sex);
        info.addProperty("age", m.age(s.currentYear()));
        info.addProperty("height", p.height);
        info.addProperty("education", p.education);
        info.addProperty("marriage", p.marriage);
        info.addProperty("place", m.province.isEmpty() ? m.city : m.province + "/" + m.city);
        info.addProperty("slogan", m.slogan);
        info.addProperty("avatar", m.avatar);
        info.addProperty("status", state(s).liked(u.id).contains(m.id) ? 1 : 0);
        JsonArray photos = new JsonArray();
        for (MeApi.MeState.Photo ph : p.photos) {
            photos.add(ph.pic);
        }
        info.add("photo", photos);
        JsonArray tags = new JsonArray();
        for (Integer id : p.tags) {
            if (MeApi.MeState.TAGS.containsKey(id)) {
                tags.add(MeApi.MeState.TAGS.get(id));
            }
        }
        info.add("tagName", tags);
        for (JsonObject g : me.greets.getOrDefault(m.id, new ArrayList<>())) {
            JsonObject data = g.getAsJsonObject("data");
            if (g.get("is_default").getAsInt() == 1 && data.has("audio")) {
                info.add("chatGreet", data.get("audio"));
            }
        }
        return ApiReply.ok(info);
    }

    static ApiReply getFilter(ApiCall call, StubState s, StubState.User u) {
        Map<String, String> f = state(s).filters.getOrDefault(u.id, new HashMap<>());
        JsonObject info = new JsonObject();
        info.addProperty("age_min", UserApi.parseInt(f.get("age_min"), 0));
        info.addProperty("age_max", UserApi.parseInt(f.get("age_max"), 0));
        String code = f.get("place_city_code");
        if (code != null && !code.isEmpty()) {
            JsonObject place = new JsonObject();
            place.addProperty("code", UserApi.parseInt(code, 0));
            place.addProperty("province", provinceName(code));
            info.add("place", place);
        }
        return ApiReply.ok(info);
    }

    /** The name of a province code (its areaId), from the region table the app ships (assets/city.json); "" if none. */
    static String provinceName(String code) {
        try (InputStream in = BaseApplication.getInstance().getAssets().open("city.json")) {
            for (JsonElement p : JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonArray()) {
                if (code.equals(p.getAsJsonObject().get("areaId").getAsString())) {
                    return p.getAsJsonObject().get("areaName").getAsString();
                }
            }
        } catch (IOException e) {
            return "";
        }
        return "";
    }

    /** Save/update the home filter: every parameter but the token is kept; age_min/age_max filter the lists. */
    static ApiReply saveFilter(ApiCall call, StubState s, StubState.User u) {
        int min = UserApi.parseInt(call.str("age_min"), 0);
        int max = UserApi.parseInt(call.str("age_max"), 0);
        if (min > 0 && max > 0 && min > max) {
            return ApiReply.error(ApiReply.BAD_PARAM, "年龄范围不正确");
        }
        Map<String, String> f = state(s).filters.computeIfAbsent(u.id, k -> new LinkedHashMap<>());
        for (Map.Entry<String, String> e : call.params().entrySet()) {
            if (!"access_token".equals(e.getKey()) && !"token".equals(e.getKey())) {
                f.put(e.getKey(), e.getValue());
            }
        }
        return ApiReply.ok(new JsonObject());
    }

    static ApiReply banners(ApiCall call, StubState s) {
        JsonArray list = new JsonArray();
        for (JsonObject b : state(s).banners) {
            list.add(b.deepCopy());
        }
        return Paging.list(list);
    }

    /** actsIndexPath: the activities running now, for the floating banner (link, icon, view); "page" names the
     *  screen asking (1 home or multi room, 2 personal room, 3 private room, 4 voice room), not a page number. */
    static ApiReply runningActivities(ApiCall call, StubState s) {
        long nowSec = s.now() / 1000;
        List<StubState.Activity> running = new ArrayList<>();
        for (StubState.Activity a : s.activities) {
            if (nowSec >= a.startTime && nowSec <= a.endTime) {
                running.add(a);
            }
        }
        JsonArray list = new JsonArray();
        for (StubState.Activity a : running) {
            JsonObject o = new JsonObject();
            o.addProperty("link", a.url);
            o.addProperty("icon", a.icon);
            o.addProperty("view", a.id);
            list.add(o);
        }
        return Paging.list(list, running.size());
    }

    /** contentCheck: text (scene in since) passes unless it holds one of the banned words. */
    static ApiReply contentCheck(ApiCall call, StubState s, StubState.User viewer) {
        String text = call.str("text");
        for (String w : state(s).bannedWords) {
            if (text.contains(w)) {
                return ApiReply.error(CONTENT_REJECTED, "内容包含违规词：" + w);
            }
        }
        return ApiReply.ok(new JsonObject());
    }

    /** TV wall: the latest gifts as "A gave B gift x num" entries (normalTvWallList), newest first. */
    static ApiReply tvWall(ApiCall call, StubState s) {
        JsonArray list = new JsonArray();
        LiveApi.LiveState live = LiveApi.of(s);
        for (int i = live.records.size() - 1; i >= 0 && list.size() < 20; i--) {
            LiveApi.GiftRecord g = live.records.get(i);
            StubState.User a = s.user(g.fromId);
            StubState.User b = s.user(g.toId);
            LiveApi.Gift gift = g.giftId == 0 ? LiveGiftApi.FLOWER : live.gifts.get(g.giftId);
            if (a != null && b != null && gift != null) {
                JsonObject o = new JsonObject();
                o.addProperty("sendUserId", a.id);
                o.addProperty("sendShortName", a.nickname);
                o.addProperty("sendUserAvatar", a.avatar);
                o.addProperty("toUserId", b.id);
                o.addProperty("toShortName", b.nickname);
                o.addProperty("toUserAvatar", b.avatar);
                o.addProperty("giftName", gift.name);
                o.addProperty("giftIcon", gift.icon);
                o.addProperty("giftNum", g.num);
                o.addProperty("walltype", 1);
                list.add(o);
            }
        }
        JsonObject info = new JsonObject();
        info.add("normalTvWallList", list);
        info.add("lockTvWallList", new JsonArray());
        info.addProperty("playOld", 0);
        return ApiReply.ok(info);
    }

    // ---- short videos ----

    /** recommendV1: visible videos of a label not in filter_ids and not ignored by the viewer, up to limit. */
    static ApiReply videoFeed(ApiCall call, StubState s, StubState.User u) {
        HomeState h = state(s);
        Set<String> skip = new LinkedHashSet<>();
        for (String id : call.str("filter_ids").split(",")) {
            skip.add(id.trim());
        }
        String label = call.str("label_id");
        int limit = Math.max(1, call.intParam("limit", 10));
        JsonArray list = new JsonArray();
        for (Video v : h.videos.values()) {
            if (list.size() >= limit) {
                break;
            }
            if (skip.contains(v.id) || h.ignored(u.id).contains(v.id)
                    || (!label.isEmpty() && !"0".equals(label) && !label.equals(v.labelId))
                    || (!v.userId.equals(u.id) && "0".equals(v.allowVisit))) {
                continue;
            }
            list.add(video(v, u, s));
        }
        return Paging.list(list, h.videos.size());
    }

    /** A user's videos as listV1 and the search's author tiles list them: pinned first, newest next. */
    static final Comparator<Video> USER_ORDER = (a, b) -> a.stickyTime != b.stickyTime
            ? Long.compare(b.stickyTime, a.stickyTime) : Long.compare(b.ctime, a.ctime);

    /** listV1: one user's videos, pinned first, newest next, paged by page/limit. */
    static ApiReply userVideos(ApiCall call, StubState s, StubState.User u) {
        String owner = call.first("user_id").isEmpty() ? u.id : call.str("user_id");
        List<Video> mine = new ArrayList<>();
        for (Video v : state(s).videos.values()) {
            if (v.userId.equals(owner)) {
                mine.add(v);
            }
        }
        mine.sort(USER_ORDER);
        JsonArray list = new JsonArray();
        for (Video v : Paging.page(mine, call, 20)) {
            list.add(video(v, u, s));
        }
        return Paging.list(list, mine.size());
    }

    /**
     * videoSearchPath: search=2 lists videos whose title holds the value; search=1 (nickname) lists the
     * authors whose name holds it, each with their videos in listV1's order (a tile's place is the player's).
     */
    static ApiReply videoSearch(ApiCall call, StubState s, StubState.User u) {
        String key = call.first("value", "keyword", "key", "name", "title");
        if (key.isEmpty()) {
            return ApiReply.error(ApiReply.BAD_PARAM, "请输入搜索内容");
        }
        boolean byName = !"2".equals(call.str("search"));
        JsonArray list = new JsonArray();
        Map<String, JsonObject> authors = new LinkedHashMap<>();
        List<Video> videos = new ArrayList<>(state(s).videos.values());
        videos.sort(USER_ORDER);
        for (Video v : videos) {
            StubState.User a = s.user(v.userId);
            if (!byName && v.title.contains(key)) {
                list.add(video(v, u, s));
            } else if (byName && a != null && a.nickname.contains(key)) {
                JsonObject o = authors.get(a.id);
                if (o == null) {
                    o = new JsonObject();
                    o.addProperty("id", a.id);
                    o.addProperty("name", a.nickname);
                    o.addProperty("avatar", a.avatar);
                    o.addProperty("room", liveRoom(s, a.id));
                    o.addProperty("total", 0);
                    o.add("list", new JsonArray());
                    authors.put(a.id, o);
                    list.add(o);
                }
                o.getAsJsonArray("list").add(video(v, u, s));
                o.addProperty("total", o.getAsJsonArray("list").size());
            }
        }
        return Paging.list(list, list.size());
    }

    static ApiReply videoDetail(ApiCall call, StubState s, StubState.User u) {
        Video v = state(s).videos.get(call.str("video_id"));
        return v == null ? ApiReply.error(ApiReply.NOT_FOUND, "视频不存在") : ApiReply.ok(video(v, u, s));
    }

    static ApiReply videoShare(ApiCall call, StubState s) {
        Video v = state(s).videos.get(call.str("video_id"));
        if (v == null) {
            return ApiReply.error(ApiReply.NOT_FOUND, "视频不存在");
        }
        v.shareCount++;
        JsonObject info = new JsonObject();
        info.addProperty("share_count", v.shareCount);
        return ApiReply.ok(info);
    }

    /** share/video: video_id to the friends (user_ids) and groups (team_ids); count is how many it went to. */
    static ApiReply videoShareToFriends(ApiCall call, StubState s, StubState.User u) {
        Video v = state(s).videos.get(call.str("video_id"));
        int count = DynamicApi.recipients(call);
        if (v == null || count == 0) {
            return ApiReply.error(v == null ? ApiReply.NOT_FOUND : ApiReply.BAD_PARAM, v == null ? "视频不存在" : "请选择分享的好友");
        }
        v.shareCount += count;
        JsonObject info = new JsonObject();
        info.addProperty("count", count);
        info.addProperty("share_count", v.shareCount);
        return ApiReply.ok(info);
    }

    /** del: only the author deletes; the comments go with it. */
    static ApiReply videoDelete(ApiCall call, StubState s, StubState.User u) {
        HomeState h = state(s);
        Video v = h.videos.get(call.str("video_id"));
        if (v == null) {
            return ApiReply.error(ApiReply.NOT_FOUND, "视频不存在");
        }
        if (!v.userId.equals(u.id)) {
            return ApiReply.error(ApiReply.BAD_PARAM, "只能删除自己的视频");
        }
        h.videos.remove(v.id);
        h.comments.values().removeIf(c -> c.videoId.equals(v.id));
        return ApiReply.ok(new JsonObject());
    }

    /** like: status 1 likes, else unlikes; answers the new count. */
    static ApiReply videoLike(ApiCall call, StubState s, StubState.User u) {
        Video v = state(s).videos.get(call.str("video_id"));
        if (v == null) {
            return ApiReply.error(ApiReply.NOT_FOUND, "视频不存在");
        }
        toggle(v.likers, u.id, "1".equals(call.str("status")));
        JsonObject info = new JsonObject();
        info.addProperty("like_count", v.likers.size());
        info.addProperty("is_like", v.likers.contains(u.id) ? "1" : "0");
        return ApiReply.ok(info);
    }

    /** sticky: the author pins (status 1) or unpins a video. */
    static ApiReply videoSticky(ApiCall call, StubState s, StubState.User u) {
        Video v = state(s).videos.get(call.str("video_id"));
        if (v == null) {
            return ApiReply.error(ApiReply.NOT_FOUND, "视频不存在");
        }
        if (!v.userId.equals(u.id)) {
            return ApiReply.error(ApiReply.BAD_PARAM, "只能置顶自己的视频");
        }
        v.stickyTime = "1".equals(call.str("status")) ? s.now() : 0;
        return ApiReply.ok(new JsonObject());
    }

    /** ignore: "not interested" — the video leaves this viewer's feed (status 1) or comes back. */
    static ApiReply videoIgnore(ApiCall call, StubState s, StubState.User u) {
        String id = call.str("video_id");
        if (!state(s).videos.containsKey(id)) {
            return ApiReply.error(ApiReply.NOT_FOUND, "视频不存在");
        }
        toggle(state(s).ignored(u.id), id, !"0".equals(call.str("status")));
        return ApiReply.ok(new JsonObject());
    }

    static ApiReply videoReport(ApiCall call, StubState s, StubState.User u) {
        Video v = state(s).videos.get(call.str("video_id"));
        if (v == null) {
            return ApiReply.error(ApiReply.NOT_FOUND, "视频不存在");
        }
        v.reports.add(u.id + ":" + call.first("type", "reason", "content"));
        state(s).ignored(u.id).add(v.id);
        return ApiReply.ok(new JsonObject());
    }

    /** create: publishes an uploaded video (url required). */
    static ApiReply videoCreate(ApiCall call, StubState s, StubState.User u) {
        if (call.str("url").isEmpty()) {
            return ApiReply.error(ApiReply.BAD_PARAM, "请先上传视频");
        }
        Video v = state(s).addVideo(u.id, call.str("title"), call.str("url"), call.str("cover"), s.now());
        v.duration = call.str("duration");
        v.allowVisit = call.first("allow_visit").isEmpty() ? "1" : call.str("allow_visit");
        v.width = UserApi.parseInt(call.str("width"), 0);
        v.height = UserApi.parseInt(call.str("height"), 0);
        v.address = call.str("address");
        return ApiReply.ok(video(v, u, s));
    }

    static ApiReply labels(ApiCall call, StubState s, StubState.User viewer) {
        JsonArray list = new JsonArray();
        int sort = 0;
        for (Map.Entry<String, String> e : state(s).labels.entrySet()) {
            JsonObject o = new JsonObject();
            o.addProperty("id", e.getKey());
            o.addProperty("label", e.getValue());
            o.addProperty("sort", sort++);
            list.add(o);
        }
        return Paging.list(list, list.size());
    }

    /** videoSignPath: an upload signature for the logged-in user, valid for an hour. */
    static ApiReply uploadSign(ApiCall call, StubState s, StubState.User u) {
        JsonObject info = new JsonObject();
        String sign = StubState.base64(u.id + ":" + (s.now() / 1000 + 3600) + ":" + s.randomToken(8));
        state(s).uploadSigns.put(sign, s.now() + 3600_000L);
        info.addProperty("sign", sign);
        return ApiReply.ok(info);
    }

    /** upload/file: a signature issued by video/sign and not expired; the file goes under target/stub-uploads. */
    static ApiReply uploadFile(ApiCall call, StubState s) {
        HomeState h = state(s);
        Long expires = h.uploadSigns.get(call.str("signature"));
        if (expires == null) {
            return ApiReply.error(1001, "签名无效");
        }
        if (expires < s.now()) {
            return ApiReply.error(1002, "签名已过期");
        }
        byte[] data;
        try {
            data = java.util.Base64.getDecoder().decode(call.str("data"));
        } catch (IllegalArgumentException e) {
            return ApiReply.error(1003, "文件数据无效");
        }
        if (data.length == 0) {
            return ApiReply.error(1003, "文件为空");
        }
        String name = new java.io.File(call.str("name")).getName().replaceAll("[^A-Za-z0-9._-]", "_");
        if (name.isEmpty()) {
            name = "file";
        }
        java.io.File dir = new java.io.File(System.getProperty("user.dir"), "target/stub-uploads");
        java.io.File dest = new java.io.File(dir, (h.nextUploadId++) + "_" + name);
        try {
            dir.mkdirs();
            java.nio.file.Files.write(dest.toPath(), data);
        } catch (java.io.IOException e) {
            return ApiReply.error(500, "保存失败: " + e.getMessage());
        }
        JsonObject info = new JsonObject();
        info.addProperty("url", dest.toURI().toString());
        info.addProperty("size", data.length);
        return ApiReply.ok(info);
    }

    // ---- comments ----

    /** comment/list (parent "") and subList (parent comment_id): the comments, newest first, older than end_time when given, up to limit. */
    private static ApiReply comments(ApiCall call, StubState s, StubState.User u, String parent) {
        String videoId = call.str("video_id");
        long end = call.str("end_time").isEmpty() ? 0 : Long.parseLong(call.str("end_time"));
        int limit = Math.max(1, call.intParam("limit", 20));
        List<Comment> all = new ArrayList<>();
        for (Comment c : state(s).comments.values()) {
            if (c.videoId.equals(videoId) && c.parentId.equals(parent)) {
                all.add(c);
            }
        }
        all.sort((a, b) -> Long.compare(b.ctime, a.ctime));
        JsonArray list = new JsonArray();
        long last = 0;
        for (Comment c : all) {
            if ((end <= 0 || c.ctime < end) && list.size() < limit) {
                list.add(comment(c, u, s));
                last = c.ctime;
            }
        }
        JsonObject info = new JsonObject();
        info.add("list", list);
        info.addProperty("total", all.size());
        info.addProperty("end_time", last);
        return ApiReply.ok(info);
    }

    static ApiReply commentCreate(ApiCall call, StubState s, StubState.User u) {
        HomeState h = state(s);
        Video v = h.videos.get(call.str("video_id"));
        if (v == null) {
            return ApiReply.error(ApiReply.NOT_FOUND, "视频不存在");
        }
        if (call.str("text").isEmpty()) {
            return ApiReply.error(ApiReply.BAD_PARAM, "评论内容不能为空");
        }
        String parent = call.str("comment_id");
        if (!parent.isEmpty() && !h.comments.containsKey(parent)) {
            return ApiReply.error(ApiReply.NOT_FOUND, "评论不存在");
        }
        Comment c = new Comment();
        c.id = String.valueOf(h.nextCommentId++);
        c.videoId = v.id;
        c.userId = u.id;
        c.toUserId = call.str("to_user_id");
        c.parentId = parent;
        c.text = call.str("text");
        // Strictly increasing times keep end_time paging exact.
        c.ctime = Math.max(s.now(), h.lastCommentTime + 1);
        h.lastCommentTime = c.ctime;
        h.comments.put(c.id, c);
        return ApiReply.ok(comment(c, u, s));
    }

    /** comment/del: the comment's author or the video's author deletes it with its replies. */
    static ApiReply commentDelete(ApiCall call, StubState s, StubState.User u) {
        HomeState h = state(s);
        Comment c = h.comments.get(call.str("comment_id"));
        Video v = c == null ? null : h.videos.get(c.videoId);
        if (c == null) {
            return ApiReply.error(ApiReply.NOT_FOUND, "评论不存在");
        }
        if (!c.userId.equals(u.id) && (v == null || !v.userId.equals(u.id))) {
            return ApiReply.error(ApiReply.BAD_PARAM, "不能删除别人的评论");
        }
        h.comments.remove(c.id);
        h.comments.values().removeIf(r -> r.parentId.equals(c.id));
        return ApiReply.ok(new JsonObject());
    }

    static ApiReply commentLike(ApiCall call, StubState s, StubState.User u) {
        Comment c = state(s).comments.get(call.str("comment_id"));
        if (c == null) {
            return ApiReply.error(ApiReply.NOT_FOUND, "评论不存在");
        }
        toggle(c.likers, u.id, "1".equals(call.str("status")));
        JsonObject info = new JsonObject();
        info.addProperty("like_count", c.likers.size());
        return ApiReply.ok(info);
    }

    /** item joins the set when in is true, else leaves it (likes, favourites, ignored videos). */
    private static void toggle(Set<String> set, String item, boolean in) {
        if (in) {
            set.add(item);
        } else {
            set.remove(item);
        }
    }

    // ---- json ----

    private static JsonObject from(StubState.User a, StubState s) {
        JsonObject o = new JsonObject();
        if (a != null) {
            o.addProperty("user_id", a.id);
            o.addProperty("name", a.nickname);
            o.addProperty("avatar", a.avatar);
            o.addProperty("sex", a.sex);
            o.addProperty("age", a.age(s.currentYear()));
            JsonObject place = new JsonObject();
            place.addProperty("province", a.province);
            place.addProperty("city", a.city);
            place.addProperty("code", UserApi.parseInt(a.cityCode, 0));
            o.add("place", place);
        }
        return o;
    }

    private static JsonObject video(Video v, StubState.User viewer, StubState s) {
        JsonObject o = new JsonObject();
        o.addProperty("id", v.id);
        o.addProperty("user_id", v.userId);
        o.addProperty("title", v.title);
        o.addProperty("url", v.url);
        o.addProperty("cover", v.cover);
        o.addProperty("duration", v.duration);
        o.addProperty("width", v.width);
        o.addProperty("height", v.height);
        o.addProperty("address", v.address);
        o.addProperty("ctime", v.ctime);
        o.addProperty("sticky_time", v.stickyTime);
        o.addProperty("like_count", v.likers.size());
        o.addProperty("is_like", v.likers.contains(viewer.id) ? "1" : "0");
        o.addProperty("share_count", v.shareCount);
        int count = 0;
        for (Comment c : state(s).comments.values()) {
            if (c.videoId.equals(v.id)) {
                count++;
            }
        }
        o.addProperty("comment_count", count);
        o.addProperty("allow_visit", v.allowVisit);
        o.addProperty("room", liveRoom(s, v.userId));
        o.add("from", from(s.user(v.userId), s));
        return o;
    }

    /** The user's live room id (as LiveApi's lists give it), 0 when the user is not live. */
    private static int liveRoom(StubState s, String userId) {
        LiveApi.Room r = LiveApi.of(s).roomOf(userId);
        return r == null ? 0 : r.id;
    }

    private static JsonObject comment(Comment c, StubState.User viewer, StubState s) {
        JsonObject o = new JsonObject();
        o.addProperty("id", c.id);
        o.addProperty("video_id", c.videoId);
        o.addProperty("text", c.text);
        o.addProperty("ctime", c.ctime);
        o.addProperty("is_like", c.likers.contains(viewer.id) ? 1 : 0);
        o.addProperty("like_count", c.likers.size());
        int replies = 0;
        for (Comment r : state(s).comments.values()) {
            if (r.parentId.equals(c.id)) {
                replies++;
            }
        }
        o.addProperty("reply_count", replies);
        o.add("from", from(s.user(c.userId), s));
        if (!c.toUserId.isEmpty()) {
            o.add("to", from(s.user(c.toUserId), s));
        }
        return o;
    }

    // ---- state ----

    public static class Video {
        public String id;
        public String userId;
        public String title = "";
        public String url = "";
        public String cover = "";
        public String duration = "";
        public String labelId = "";
        public String allowVisit = "1";
        public String address = "";
        public int width;
        public int height;
        public long ctime;
        public long stickyTime;
        public int shareCount;
        public final Set<String> likers = new LinkedHashSet<>();
        public final List<String> reports = new ArrayList<>();
    }

    public static class Comment {
        public String id;
        public String videoId;
        public String userId;
        public String toUserId = "";
        public String parentId = "";
        public String text;
        /** In milliseconds: the comment sheet reads it as a date. */
        public long ctime;
        public final Set<String> likers = new LinkedHashSet<>();
    }

    public static class Music {
        public String id;
        public String name = "";
        public String author = "";
        public String icon = "";
        public String categoryId = "";
        public String duration = "";
        public String url = "";
        public boolean hot;
    }

    /** The home state of one server. */
    public static class HomeState {
        /** user id → ids of users that user liked. */
        public final Map<String, Set<String>> likes = new LinkedHashMap<>();
        /** user id → home filter params (age_min, age_max, ...). */
        public final Map<String, Map<String, String>> filters = new HashMap<>();
        /** viewer id → (member id → when the recommend list last showed that member) (look-back). */
        public final Map<String, Map<String, Long>> shown = new HashMap<>();
        /** Members marked online besides those with a session. */
        public final Set<String> online = new LinkedHashSet<>();
        public final List<JsonObject> banners = new ArrayList<>();
        public final Map<String, Video> videos = new LinkedHashMap<>();
        public final Map<String, Comment> comments = new LinkedHashMap<>();
        /** user id → videos that user does not want in the feed. */
        public final Map<String, Set<String>> ignoredVideos = new HashMap<>();
        public final Map<String, String> labels = new LinkedHashMap<>();
        public final Map<String, Music> musics = new LinkedHashMap<>();
        /** Words the content check rejects. */
        public final Set<String> bannedWords = new LinkedHashSet<>();
        public final Map<String, String> musicCategories = new LinkedHashMap<>();
        /** user id → ids of the music that user keeps as favourite. */
        public final Map<String, Set<String>> favorMusics = new HashMap<>();
        int nextVideoId = 1;
        /** Upload signatures issued by video/sign → expiry time (ms). */
        public final Map<String, Long> uploadSigns = new HashMap<>();
        int nextUploadId = 1;
        int nextCommentId = 1;
        long lastCommentTime;

        HomeState() {
            labels.put("1", "推荐");
            labels.put("2", "才艺");
            labels.put("3", "生活");
            musicCategories.put("1", "流行");
            musicCategories.put("2", "轻音乐");
        }

        public Set<String> liked(String userId) {
            return likes.computeIfAbsent(userId, k -> new LinkedHashSet<>());
        }

        public Set<String> favorMusic(String userId) {
            return favorMusics.computeIfAbsent(userId, k -> new LinkedHashSet<>());
        }

        public Music addMusic(String name, String author, String categoryId, String url, boolean hot) {
            Music m = new Music();
            m.id = String.valueOf(musics.size() + 1);
            m.name = name;
            m.author = author;
            m.categoryId = categoryId;
            m.url = url;
            m.hot = hot;
            m.duration = "30";
            musics.put(m.id, m);
            return m;
        }

        Set<String> ignored(String userId) {
            return ignoredVideos.computeIfAbsent(userId, k -> new LinkedHashSet<>());
        }

        boolean isOnline(StubState.User m, StubState s) {
            return online.contains(m.id) || s.sessions.containsValue(m.id);
        }

        public Video addVideo(String userId, String title, String url, String cover, long now) {
            Video v = new Video();
            v.id = String.valueOf(nextVideoId++);
            v.userId = userId;
            v.title = title;
            v.url = url;
            v.cover = cover;
            v.ctime = now / 1000;
            videos.put(v.id, v);
            return v;
        }
    }
}
