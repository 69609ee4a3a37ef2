// Stand-in API server (stand-in for the app's HTTP API host): global config, upgrade check, splash ads, activity popups.
package com.calvevik.stubserver;

import com.calvevik.date.http.ApiUrls;
import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

/** App-wide data that does not belong to one user. */
public final class ConfigApi {

    private ConfigApi() {
    }

    static void register(Router r) {
        r.on(ApiUrls.configIndexPath, ConfigApi::globalConfig);
        r.on(ApiUrls.upgradePath, ConfigApi::upgrade);
        r.on(ApiUrls.bootIndexPath, ConfigApi::bootAds);
        r.on(ApiUrls.activityAdPath, SignedIn.of(ConfigApi::activities));
    }

    /** The config tables plus the server time in ms (the app keeps the clock offset). */
    static ApiReply globalConfig(ApiCall call, StubState s) {
        JsonObject info = s.config.deepCopy();
        info.addProperty("timestamp", s.now());
        StubState.User u = s.userByToken(call.token());
        if (u != null) {
            info.addProperty("is_first_recharge", u.hasRecharge ? "0" : "1");
        }
        return ApiReply.ok(info);
    }

    /** upgradePath: id = the app's versionCode. The newest later release; forced if any skipped one is. */
    static ApiReply upgrade(ApiCall call, StubState s) {
        int current = call.intParam("id", -1);
        if (current < 0) {
            return ApiReply.error(ApiReply.BAD_PARAM, "缺少参数 id");
        }
        StubState.Version newest = null;
        boolean forced = false;
        for (StubState.Version v : s.versions) {
            if (v.versionCode > current) {
                forced |= v.type == 3;
                if (newest == null || v.versionCode > newest.versionCode) {
                    newest = v;
                }
            }
        }
        JsonObject info = new JsonObject();
        info.addProperty("need_upgrade", newest == null ? 0 : 1);
        if (newest == null) {
            info.add("new_version", JsonNull.INSTANCE);
        } else {
            JsonObject v = new JsonObject();
            v.addProperty("version_code", newest.versionCode);
            v.addProperty("version", newest.version);
            v.addProperty("desc", newest.desc);
            v.addProperty("type", forced ? 3 : newest.type);
            v.addProperty("app_url", newest.appUrl);
            v.addProperty("size", newest.size);
            info.add("new_version", v);
        }
        return ApiReply.ok(info);
    }

    /** bootIndexPath: the splash ads not yet ended (times in ms; the app filters the window itself). */
    static ApiReply bootAds(ApiCall call, StubState s) {
        JsonArray list = new JsonArray();
        long now = s.now();
        for (StubState.Ad ad : s.ads) {
            if (ad.endTime < now) {
                continue;
            }
            JsonObject o = new JsonObject();
            o.addProperty("id", ad.id);
            o.addProperty("type", ad.type);
            o.addProperty("icon", ad.icon);
            o.addProperty("url", ad.url);
            o.addProperty("sec", ad.sec);
            o.addProperty("start_time", ad.startTime);
            o.addProperty("end_time", ad.endTime);
            list.add(o);
        }
        return Paging.list(list);
    }

    /** activityAdPath: activity popups running now; down_time = ms left when is_down is 1. */
    static ApiReply activities(ApiCall call, StubState s, StubState.User u) {
        long nowSec = s.now() / 1000;
        JsonArray list = new JsonArray();
        for (StubState.Activity a : s.activities) {
            if (nowSec < a.startTime || nowSec > a.endTime) {
                continue;
            }
            JsonObject o = new JsonObject();
            o.addProperty("id", a.id);
            o.addProperty("title", a.title);
            o.addProperty("icon", a.icon);
            o.addProperty("url", a.url);
            o.addProperty("rule", a.rule);
            o.addProperty("is_down", a.isDown);
            o.addProperty("down_time", Math.max(0, a.endTime - nowSec) * 1000);
            o.addProperty("start_time", a.startTime);
            o.addProperty("end_time", a.endTime);
            list.add(o);
        }
        return Paging.list(list);
    }
}
