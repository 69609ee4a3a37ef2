// Stand-in API server (stand-in for the app's HTTP API host): dynamic (posts) — feed, detail, publish, delete, like, reward, visibility, comments, topics, votes.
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
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * The post paths. Their state (per server state, in {@link DynamicState}) keeps posts, likes, comments,
 * topics and votes. Feeds page by time: end_time is the ctime of the last post already shown ("0" = start).
 */
public final class DynamicApi {

    public static final String POST_LIST_PATH = "/post/post/getList";
    public static final String POST_DETAIL_PATH = "/post/post/detail";
    public static final String POST_CREATE_PATH = "/post/post/create";
    public static final String POST_DEL_PATH = "/post/post/del";
    public static final String POST_LIKE_PATH = "/post/post/setLike";
    public static final String POST_REWARD_PATH = "/post/post/reward";
    public static final String POST_AUTH_PATH = "/post/post/editAuth";
    public static final String COMMENT_LIST_PATH = "/post/comment/list";
    public static final String COMMENT_CREATE_PATH = "/post/comment/create";
    public static final String COMMENT_DEL_PATH = "/post/comment/del";
    public static final String COMMENT_LIKE_PATH = "/post/comment/setLike";
    public static final String SUPER_DEL_POST_PATH = "/user/sup/delPost";
    /** Answered when a reward costs more coins than the user has (the app opens the recharge dialog). */
    public static final int NO_COINS = 600100;
    public static final int REWARD_COINS = 10;
    public static final int ACCESS_PUBLIC = 0;
    public static final int ACCESS_FRIENDS = 1;
    public static final int ACCESS_SPECIFIC = 2;
    public static final int ACCESS_SELF = 3;

    private static final Map<StubState, DynamicState> STATES = new WeakHashMap<>();

    private DynamicApi() {
    }

    /** The post state that goes with a server state (tests read and set it). */
    public static synchronized DynamicState state(StubState s) {
        return STATES.computeIfAbsent(s, k -> new DynamicState());
    }

    static void register(Router r) {
        r.on(POST_LIST_PATH, SignedIn.of(DynamicApi::list));
        r.on(POST_DETAIL_PATH, SignedIn.of(DynamicApi::detail));
        r.on(ApiUrls.sharePostPath, SignedIn.of(DynamicApi::share));
        r.on(POST_CREATE_PATH, SignedIn.of(DynamicApi::create));
        r.on(POST_DEL_PATH, SignedIn.of(DynamicApi::delete));
        r.on(POST_LIKE_PATH, SignedIn.of(DynamicApi::like));
        r.on(POST_REWARD_PATH, SignedIn.of(DynamicApi::reward));
        r.on(POST_AUTH_PATH, SignedIn.of(DynamicApi::editAuth));
        r.on(COMMENT_LIST_PATH, SignedIn.of(DynamicApi::commentList));
        r.on(COMMENT_CREATE_PATH, SignedIn.of(DynamicApi::commentCreate));
        r.on(COMMENT_DEL_PATH, SignedIn.of(DynamicApi::commentDelete));
        r.on(COMMENT_LIKE_PATH, SignedIn.of(DynamicApi::commentLike));
        r.on(SUPER_DEL_POST_PATH, SignedIn.of(DynamicApi::superDelete));
        r.on(ApiUrls.topicListPath, DynamicApi::topics);
        r.on(ApiUrls.topicDetailPath, DynamicApi::topicDetail);
        r.on(ApiUrls.voteSubmitPath, SignedIn.of(DynamicApi::vote));
    }

    // ---- posts ----

    static ApiReply list(ApiCall call, StubState s, StubState.User viewer) {
        DynamicState d = state(s);
        long end = parseLong(call.str("end_time"));
        int limit = Math.max(1, call.intParam("limit", 20));
        String userId = call.str("user_id");
        int topicId = call.intParam("topic_id", 0);
        int type = call.intParam("type", 1);
        Set<String> followed = MeApi.state(s).follows.getOrDefault(viewer.id, new LinkedHashSet<>());
        List<Post> newest = new ArrayList<>(d.posts.values());
        newest.sort((a, b) -> Long.compare(b.ctime, a.ctime));
        JsonArray out = new JsonArray();
        long last = 0;
        for (Post p : newest) {
            if (end > 0 && p.ctime >= end) {
                continue;
            }
            if (!userId.isEmpty()) {
                if (!p.userId.equals(userId)) {
                    continue;
                }
            } else if (type == 2 && !followed.contains(p.userId)) {
                continue;
            }
            if (topicId > 0 && p.topicId != topicId) {
                continue;
            }
            if (!canSee(s, viewer, p)) {
                continue;
            }
            out.add(toJson(s, viewer, p));
            last = p.ctime;
            if (out.size() >= limit) {
                break;
            }
        }
        JsonObject info = new JsonObject();
        info.add("list", out);
        info.addProperty("total", out.size());
        info.addProperty("limit", limit);
        info.addProperty("end_time", last);
        return ApiReply.ok(info);
    }

    static ApiReply detail(ApiCall call, StubState s, StubState.User viewer) {
        Post p = state(s).posts.get(call.intParam("post_id", 0));
        if (p == null || !canSee(s, viewer, p)) {
            return ApiReply.error(ApiReply.NOT_FOUND, "动态不存在或已删除");
        }
        return ApiReply.ok(toJson(s, viewer, p));
    }

    /** post/share: post_id, and the friends (user_ids) and groups (team_ids) it goes to; one share each, or one with none. */
    static ApiReply share(ApiCall call, StubState s, StubState.User viewer) {
        Post p = state(s).posts.get(call.intParam("post_id", 0));
        if (p == null || !canSee(s, viewer, p)) {
            return ApiReply.error(ApiReply.NOT_FOUND, "动态不存在或已删除");
        }
        p.shareCount += Math.max(1, recipients(call));
        JsonObject info = new JsonObject();
        info.addProperty("share_count", p.shareCount);
        return ApiReply.ok(info);
    }

    /** How many friends (user_ids) and groups (team_ids, both comma-separated) a share names. */
    static int recipients(ApiCall call) {
        int n = 0;
        for (String id : (call.str("user_ids") + "," + call.str("team_ids")).split(",")) {
            n += id.trim().isEmpty() ? 0 : 1;
        }
        return n;
    }

    static ApiReply create(ApiCall call, StubState s, StubState.User u) {
        DynamicState d = state(s);
        Post p = new Post();
        p.text = appText(call.str("text"));
        p.images = images(parseArray(call.str("images")));
        p.video = parseObject(call.str("video"));
        p.audio = parseObject(call.str("audio"));
        p.voteType = call.intParam("vote_type", 0);
        JsonArray options = parseArray(call.str("vote_options"));
        boolean hasVote = p.voteType > 0 && options.size() >= 2;
        if (p.text.isEmpty() && p.images.size() == 0 && p.video == null && p.audio == null && !hasVote) {
            return ApiReply.error(ApiReply.BAD_PARAM, "动态内容不能为空");
        }
        if (p.images.size() > 9) {
            return ApiReply.error(ApiReply.BAD_PARAM, "最多只能发布9张图片");
        }
        p.topicId = call.intParam("topic_id", 0);
        if (p.topicId > 0 && !d.topics.containsKey(p.topicId)) {
            return ApiReply.error(ApiReply.BAD_PARAM, "话题不存在");
        }
        p.accessType = call.intParam("access_type", ACCESS_PUBLIC);
        if (p.accessType < ACCESS_PUBLIC || p.accessType > ACCESS_SELF) {
            return ApiReply.error(ApiReply.BAD_PARAM, "可见范围不正确");
        }
        p.specificIds.addAll(toStrings(parseArray(call.str("uids"))));
        if (p.accessType == ACCESS_SPECIFIC && p.specificIds.isEmpty()) {
            return ApiReply.error(ApiReply.BAD_PARAM, "请选择可见的人");
        }
        if (hasVote) {
            p.voteTitle = call.str("vote_title");
            char letter = 'A';
            for (JsonElement o : options) {
                VoteOption v = new VoteOption();
                v.id = d.nextOptionId++;
                v.option = o.isJsonPrimitive() ? o.getAsString() : o.toString();
                v.letter = String.valueOf(letter++);
                p.options.add(v);
            }
        } else {
            p.voteType = 0;
        }
        p.id = d.nextPostId++;
        p.userId = u.id;
        p.location = call.str("address_desc");
        p.ctime = d.tick(s);
        d.posts.put(p.id, p);
        Topic t = d.topics.get(p.topicId);
        if (t != null) {
            t.postCount++;
        }
        return ApiReply.ok(toJson(s, u, p));
    }

    static ApiReply delete(ApiCall call, StubState s, StubState.User u) {
        DynamicState d = state(s);
        Post p = d.posts.get(call.intParam("post_id", 0));
        if (p == null) {
            return ApiReply.error(ApiReply.NOT_FOUND, "动态不存在或已删除");
        }
        if (!p.userId.equals(u.id)) {
            return ApiReply.error(ApiReply.BAD_PARAM, "只能删除自己的动态");
        }
        d.remove(p);
        return ApiReply.ok(new JsonObject());
    }

    static ApiReply superDelete(ApiCall call, StubState s, StubState.User u) {
        DynamicState d = state(s);
        if (!d.superUsers.contains(u.id)) {
            return ApiReply.error(ApiReply.BAD_PARAM, "没有权限");
        }
        Post p = d.posts.get(call.intParam("post_id", 0));
        if (p == null) {
            return ApiReply.error(ApiReply.NOT_FOUND, "动态不存在或已删除");
        }
        d.remove(p);
        return ApiReply.ok(new JsonObject());
    }

    static ApiReply like(ApiCall call, StubState s, StubState.User u) {
        Post p = state(s).posts.get(call.intParam("post_id", 0));
        if (p == null || !canSee(s, u, p)) {
            return ApiReply.error(ApiReply.NOT_FOUND, "动态不存在或已删除");
        }
        if ("0".equals(call.str("status"))) {
            p.likes.remove(u.id);
            p.likeTimes.remove(u.id);
        } else {
            p.likes.add(u.id);
            p.likeTimes.put(u.id, state(s).tick(s));
        }
        JsonObject info = new JsonObject();
        info.addProperty("is_like", p.likes.contains(u.id) ? 1 : 0);
        info.addProperty("like_count", p.likes.size());
        return ApiReply.ok(info);
    }

    static ApiReply reward(ApiCall call, StubState s, StubState.User u) {
        Post p = state(s).posts.get(call.intParam("post_id", 0));
        if (p == null || !canSee(s, u, p)) {
            return ApiReply.error(ApiReply.NOT_FOUND, "动态不存在或已删除");
        }
        if (p.userId.equals(u.id)) {
            return ApiReply.error(ApiReply.BAD_PARAM, "不能打赏自己的动态");
        }
        if (u.coin < REWARD_COINS) {
            return ApiReply.error(NO_COINS, "金币不足，请先充值");
        }
        u.coin -= REWARD_COINS;
        StubState.User author = s.user(p.userId);
        if (author != null) {
            author.coin += REWARD_COINS;
        }
        p.rewarders.add(u.id);
        p.rewardCount++;
        JsonObject info = new JsonObject();
        info.addProperty("reward_count", p.rewardCount);
        info.addProperty("coin", u.coin);
        return ApiReply.ok(info);
    }

    static ApiReply editAuth(ApiCall call, StubState s, StubState.User u) {
        Post p = state(s).posts.get(call.intParam("post_id", 0));
        if (p == null) {
            return ApiReply.error(ApiReply.NOT_FOUND, "动态不存在或已删除");
        }
        if (!p.userId.equals(u.id)) {
            return ApiReply.error(ApiReply.BAD_PARAM, "只能修改自己的动态");
        }
        int type = call.intParam("access_type", -1);
        if (type < ACCESS_PUBLIC || type > ACCESS_SELF) {
            return ApiReply.error(ApiReply.BAD_PARAM, "可见范围不正确");
        }
        List<String> ids = toStrings(parseArray(call.str("uids")));
        if (type == ACCESS_SPECIFIC && ids.isEmpty()) {
            return ApiReply.error(ApiReply.BAD_PARAM, "请选择可见的人");
        }
        p.accessType = type;
        p.specificIds.clear();
        if (type == ACCESS_SPECIFIC) {
            p.specificIds.addAll(ids);
        }
        JsonObject info = new JsonObject();
        info.addProperty("accessType", p.accessType);
        return ApiReply.ok(info);
    }

    // ---- comments ----

    static ApiReply commentList(ApiCall call, StubState s, StubState.User viewer) {
        Post p = state(s).posts.get(call.intParam("post_id", 0));
        if (p == null || !canSee(s, viewer, p)) {
            return ApiReply.error(ApiReply.NOT_FOUND, "动态不存在或已删除");
        }
        long end = parseLong(call.str("end_time"));
        int limit = Math.max(1, call.intParam("limit", 20));
        List<Comment> newest = new ArrayList<>(p.comments.values());
        newest.sort((a, b) -> Long.compare(b.ctime, a.ctime));
        JsonArray out = new JsonArray();
        long last = 0;
        for (Comment c : newest) {
            if (end > 0 && c.ctime >= end) {
                continue;
            }
            out.add(toJson(s, viewer, c));
            last = c.ctime;
            if (out.size() >= limit) {
                break;
            }
        }
        JsonObject info = new JsonObject();
        info.add("list", out);
        info.addProperty("total", p.comments.size());
        info.addProperty("end_time", last);
        return ApiReply.ok(info);
    }

    static ApiReply commentCreate(ApiCall call, StubState s, StubState.User u) {
        DynamicState d = state(s);
        Post p = d.posts.get(call.intParam("post_id", 0));
        if (p == null || !canSee(s, u, p)) {
            return ApiReply.error(ApiReply.NOT_FOUND, "动态不存在或已删除");
        }
        String text = appText(call.str("text"));
        if (text.isEmpty()) {
            return ApiReply.error(ApiReply.BAD_PARAM, "评论内容不能为空");
        }
        if (MeApi.state(s).blocked(p.userId, u.id)) {
            return ApiReply.error(ApiReply.BAD_PARAM, "对方已将你拉黑");
        }
        Comment c = new Comment();
        c.id = d.nextCommentId++;
        c.postId = p.id;
        c.userId = u.id;
        c.toUserId = call.str("to_user_id");
        c.text = text;
        c.ctime = d.tick(s);
        p.comments.put(c.id, c);
        return ApiReply.ok(toJson(s, u, c));
    }

    static ApiReply commentDelete(ApiCall call, StubState s, StubState.User u) {
        Post p = state(s).posts.get(call.intParam("post_id", 0));
        Comment c = p == null ? null : p.comments.get(call.intParam("comment_id", 0));
        if (c == null) {
            return ApiReply.error(ApiReply.NOT_FOUND, "评论不存在或已删除");
        }
        // The commenter or the post's author may delete a comment.
        if (!c.userId.equals(u.id) && !p.userId.equals(u.id)) {
            return ApiReply.error(ApiReply.BAD_PARAM, "没有权限删除该评论");
        }
        p.comments.remove(c.id);
        JsonObject info = new JsonObject();
        info.addProperty("comment_count", p.comments.size());
        return ApiReply.ok(info);
    }

    static ApiReply commentLike(ApiCall call, StubState s, StubState.User u) {
        Post p = state(s).posts.get(call.intParam("post_id", 0));
        Comment c = p == null ? null : p.comments.get(call.intParam("comment_id", 0));
        if (c == null) {
            return ApiReply.error(ApiReply.NOT_FOUND, "评论不存在或已删除");
        }
        if ("0".equals(call.str("status"))) {
            c.likes.remove(u.id);
        } else {
            c.likes.add(u.id);
        }
        JsonObject info = new JsonObject();
        info.addProperty("is_like", c.likes.contains(u.id) ? 1 : 0);
        info.addProperty("like_count", c.likes.size());
        return ApiReply.ok(info);
    }

    // ---- topics and votes ----

    static ApiReply topics(ApiCall call, StubState s) {
        DynamicState d = state(s);
        JsonArray list = new JsonArray();
        int total = 0;
        for (Topic t : d.topics.values()) {
            list.add(toJson(t));
            total += t.postCount;
        }
        JsonObject info = new JsonObject();
        info.add("list", list);
        info.addProperty("total_post_count", total);
        return ApiReply.ok(info);
    }

    static ApiReply topicDetail(ApiCall call, StubState s) {
        Topic t = state(s).topics.get(call.intParam("id", call.intParam("topic_id", 0)));
        if (t == null) {
            return ApiReply.error(ApiReply.NOT_FOUND, "话题不存在");
        }
        return ApiReply.ok(toJson(t));
    }

    static ApiReply vote(ApiCall call, StubState s, StubState.User u) {
        Post p = state(s).posts.get(call.intParam("post_id", 0));
        if (p == null || p.voteType == 0 || !canSee(s, u, p)) {
            return ApiReply.error(ApiReply.NOT_FOUND, "投票不存在");
        }
        if (p.voters.containsKey(u.id)) {
            return ApiReply.error(ApiReply.BAD_PARAM, "你已经投过票了");
        }
        int optionId = call.intParam("id", 0);
        VoteOption chosen = null;
        for (VoteOption o : p.options) {
            if (o.id == optionId) {
                chosen = o;
            }
        }
        if (chosen == null) {
            return ApiReply.error(ApiReply.BAD_PARAM, "投票选项不存在");
        }
        chosen.num++;
        p.voters.put(u.id, optionId);
        JsonObject info = new JsonObject();
        info.addProperty("post_id", p.id);
        info.addProperty("vote_option_id", optionId);
        info.addProperty("total", p.voters.size());
        info.add("options", optionsJson(p, u));
        return ApiReply.ok(info);
    }

    // ---- visibility and JSON ----

    /** Author always; others by access type: public, friends (mutual follow), chosen ids, only the author. */
    /** The user info's post strip: the member's newest posts the viewer may see (at most 4), picture or video cover. */
    static JsonArray strip(StubState s, StubState.User viewer, String userId) {
        List<Post> newest = new ArrayList<>(state(s).posts.values());
        newest.sort((a, b) -> Long.compare(b.ctime, a.ctime));
        JsonArray out = new JsonArray();
        for (Post p : newest) {
            if (out.size() < 4 && p.userId.equals(userId) && canSee(s, viewer, p)) {
                JsonObject o = new JsonObject();
                o.addProperty("image", p.images.size() > 0 ? p.images.get(0).getAsJsonObject().get("url").getAsString() : "");
                o.addProperty("video", p.video != null && p.video.has("cover") ? p.video.get("cover").getAsString() : "");
                out.add(o);
            }
        }
        return out;
    }

    static boolean canSee(StubState s, StubState.User viewer, Post p) {
        if (p.userId.equals(viewer.id)) {
            return true;
        }
        if (MeApi.state(s).blocked(p.userId, viewer.id)) {
            return false;
        }
        switch (p.accessType) {
            case ACCESS_PUBLIC:
                return true;
            case ACCESS_FRIENDS:
                Map<String, Set<String>> f = MeApi.state(s).follows;
                return f.getOrDefault(p.userId, new LinkedHashSet<>()).contains(viewer.id)
                        && f.getOrDefault(viewer.id, new LinkedHashSet<>()).contains(p.userId);
            case ACCESS_SPECIFIC:
                return p.specificIds.contains(viewer.id);
            default:
                return false;
        }
    }

    static JsonObject toJson(StubState s, StubState.User viewer, Post p) {
        DynamicState d = state(s);
        JsonObject o = new JsonObject();
        o.addProperty("id", p.id);
        o.addProperty("user_id", p.userId);
        o.add("from", from(s, p.userId));
        // The detail page reads the author's name from the post itself, the lists from "from".
        StubState.User author = s.user(p.userId);
        o.addProperty("name", author == null ? "" : author.nickname);
        o.addProperty("text", p.text);
        Topic t = d.topics.get(p.topicId);
        o.addProperty("topic_id", p.topicId);
        o.addProperty("topic", t == null ? "" : t.topic);
        o.addProperty("location", p.location);
        o.addProperty("ctime", p.ctime);
        o.add("images", p.images);
        if (p.video != null) {
            o.add("video", p.video);
        }
        if (p.audio != null) {
            o.add("audio", p.audio);
        }
        o.addProperty("comment_count", p.comments.size());
        o.addProperty("like_count", p.likes.size());
        o.addProperty("reward_count", p.rewardCount);
        o.addProperty("share_count", p.shareCount);
        o.addProperty("is_like", p.likes.contains(viewer.id) ? "1" : "0");
        o.addProperty("is_reward", p.rewarders.contains(viewer.id) ? 1 : 0);
        boolean follows = MeApi.state(s).follows.getOrDefault(viewer.id, new LinkedHashSet<>()).contains(p.userId);
        o.addProperty("is_follow", follows ? "1" : "0");
        o.addProperty("is_self", p.userId.equals(viewer.id) ? "1" : "0");
        o.addProperty("accessType", p.accessType);
        o.addProperty("specificUserIds", String.join(",", p.specificIds));
        o.addProperty("voteId", p.voteType > 0 ? p.id : 0);
        o.addProperty("voteType", p.voteType);
        o.addProperty("voteTotal", p.voters.size());
        o.addProperty("hadVoted", p.voters.containsKey(viewer.id) ? 1 : 0);
        if (p.voteType > 0) {
            o.add("voteOptions", optionsJson(p, viewer));
        }
        return o;
    }

    private static JsonObject optionsJson(Post p, StubState.User viewer) {
        JsonArray list = new JsonArray();
        Integer mine = p.voters.get(viewer.id);
        for (VoteOption v : p.options) {
            JsonObject o = new JsonObject();
            o.addProperty("id", v.id);
            o.addProperty("option", v.option);
            o.addProperty("num", v.num);
            o.addProperty("letter", v.letter);
            o.addProperty("choose", mine != null && mine == v.id ? 1 : 0);
            list.add(o);
        }
        JsonObject wrap = new JsonObject();
        wrap.add("list", list);
        return wrap;
    }

    static JsonObject toJson(StubState s, StubState.User viewer, Comment c) {
        JsonObject o = new JsonObject();
        o.addProperty("id", c.id);
        o.addProperty("user_id", c.userId);
        o.addProperty("post_id", String.valueOf(c.postId));
        o.addProperty("text", c.text);
        o.addProperty("to_user_id", c.toUserId);
        o.addProperty("ctime", c.ctime);
        o.addProperty("mtime", c.ctime);
        o.addProperty("like_count", c.likes.size());
        o.addProperty("is_like", c.likes.contains(viewer.id) ? "1" : "0");
        o.addProperty("is_self", c.userId.equals(viewer.id) ? "1" : "0");
        o.add("from", from(s, c.userId));
        if (!c.toUserId.isEmpty()) {
            o.add("to", from(s, c.toUserId));
        }
        return o;
    }

    private static JsonObject toJson(Topic t) {
        JsonObject o = new JsonObject();
        o.addProperty("id", t.id);
        o.addProperty("topic", t.topic);
        o.addProperty("is_top", t.top ? 1 : 0);
        o.addProperty("icon", t.icon);
        o.addProperty("copywriting", t.copywriting);
        o.addProperty("post_count", t.postCount);
        return o;
    }

    /** A user's card: user_id, and name, avatar, sex, age and place when the user exists. */
    static JsonObject from(StubState s, String userId) {
        JsonObject o = new JsonObject();
        StubState.User u = s.user(userId);
        o.addProperty("user_id", userId);
        if (u != null) {
            o.addProperty("name", u.nickname);
            o.addProperty("avatar", u.avatar);
            o.addProperty("sex", u.sex);
            o.addProperty("age", u.birthYear > 0 ? u.age(s.currentYear()) : 0);
            JsonObject place = new JsonObject();
            place.addProperty("province", u.province);
            place.addProperty("city", u.city);
            o.add("place", place);
        }
        return o;
    }

    /** The app URL-encodes post and comment text (UTF-8) before the form encodes it again: undo the first. */
    private static String appText(String v) {
        try {
            return java.net.URLDecoder.decode(v, "UTF-8").trim();
        } catch (java.io.UnsupportedEncodingException | IllegalArgumentException e) {
            return v;
        }
    }

    static long parseLong(String v) {
        try {
            return Long.parseLong(v);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static JsonArray parseArray(String v) {
        if (v == null || v.isEmpty()) {
            return new JsonArray();
        }
        try {
            JsonElement el = JsonParser.parseString(v);
            return el.isJsonArray() ? el.getAsJsonArray() : new JsonArray();
        } catch (RuntimeException e) {
            return new JsonArray();
        }
    }

    private static JsonObject parseObject(String v) {
        if (v == null || v.isEmpty()) {
            return null;
        }
        try {
            JsonElement el = JsonParser.parseString(v);
            return el.isJsonObject() ? el.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Pictures as {url,width,height}; a bare url string becomes {url}, entries without a url are dropped. */
    private static JsonArray images(JsonArray in) {
        JsonArray out = new JsonArray();
        for (JsonElement e : in) {
            JsonObject o;
            if (e.isJsonPrimitive()) {
                o = new JsonObject();
                o.addProperty("url", e.getAsString());
            } else if (e.isJsonObject()) {
                o = e.getAsJsonObject();
            } else {
                continue;
            }
            if (o.has("url") && !o.get("url").isJsonNull() && !o.get("url").getAsString().isEmpty()) {
                out.add(o);
            }
        }
        return out;
    }

    private static List<String> toStrings(JsonArray a) {
        List<String> out = new ArrayList<>();
        for (JsonElement e : a) {
            if (e.isJsonPrimitive() && !e.getAsString().isEmpty()) {
                out.add(e.getAsString());
            }
        }
        return out;
    }

    // ---- state ----

    public static class Post {
        public int id;
        public String userId;
        public String text = "";
        public JsonArray images = new JsonArray();
        public JsonObject video;
        public JsonObject audio;
        public int topicId;
        public String location = "";
        public long ctime;
        public int accessType;
        public final List<String> specificIds = new ArrayList<>();
        public final Set<String> likes = new LinkedHashSet<>();
        /** user id → when they liked (a like added without a time counts as the post's time) */
        public final Map<String, Long> likeTimes = new LinkedHashMap<>();
        public final Set<String> rewarders = new LinkedHashSet<>();
        public int rewardCount;
        public int shareCount;
        public final Map<Integer, Comment> comments = new LinkedHashMap<>();
        public int voteType;
        public String voteTitle = "";
        public final List<VoteOption> options = new ArrayList<>();
        /** user id → chosen option id */
        public final Map<String, Integer> voters = new LinkedHashMap<>();
    }

    public static class Comment {
        public int id;
        public int postId;
        public String userId;
        public String toUserId = "";
        public String text;
        public long ctime;
        public final Set<String> likes = new LinkedHashSet<>();
    }

    public static class VoteOption {
        public int id;
        public String option;
        public String letter;
        public int num;
    }

    public static class Topic {
        public int id;
        public String topic;
        public String icon = "";
        public String copywriting = "";
        public boolean top;
        public int postCount;
    }

    public static class DynamicState {
        public final Map<Integer, Post> posts = new LinkedHashMap<>();
        public final Map<Integer, Topic> topics = new LinkedHashMap<>();
        /** Users who may delete others' posts (/user/sup/delPost). */
        public final Set<String> superUsers = new LinkedHashSet<>();
        int nextPostId = 1;
        int nextCommentId = 1;
        int nextOptionId = 1;
        private long lastTime;

        public DynamicState() {
            addTopic("今日穿搭", true);
            addTopic("晒晒美食", true);
            addTopic("周末去哪儿", false);
        }

        public Topic addTopic(String name, boolean top) {
            Topic t = new Topic();
            t.id = topics.size() + 1;
            t.topic = name;
            t.top = top;
            topics.put(t.id, t);
            return t;
        }

        /** A strictly increasing time, so time paging never skips or repeats a post. */
        long tick(StubState s) {
            lastTime = Math.max(lastTime + 1, s.now());
            return lastTime;
        }

        void remove(Post p) {
            posts.remove(p.id);
            Topic t = topics.get(p.topicId);
            if (t != null && t.postCount > 0) {
                t.postCount--;
            }
        }
    }
}
