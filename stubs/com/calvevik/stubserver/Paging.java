// Stand-in API server (stand-in for the app's HTTP API host): paging of lists by page/limit and the {"list", "total"} answers.
package com.calvevik.stubserver;

import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** Shared by the handlers: one page of a list, and the list answers. */
final class Paging {

    private Paging() {
    }

    /** The page of all named by page (from 1) and limit (default defLimit); bad values count as 1. */
    static <T> List<T> page(List<T> all, ApiCall call, int defLimit) {
        return page(all, call, "page", "limit", defLimit);
    }

    /** The same with other parameter names (pageNum/pageSize). */
    static <T> List<T> page(List<T> all, ApiCall call, String pageName, String sizeName, int defSize) {
        int size = Math.max(1, call.intParam(sizeName, defSize));
        int from = Math.min(all.size(), (Math.max(1, call.intParam(pageName, 1)) - 1) * size);
        return all.subList(from, Math.min(all.size(), from + size));
    }

    /** The items as a JSON array. */
    static JsonArray array(List<? extends JsonElement> items) {
        JsonArray a = new JsonArray();
        for (JsonElement e : items) {
            a.add(e);
        }
        return a;
    }

    /** Success with info {"list": list}. */
    static ApiReply list(JsonArray list) {
        JsonObject info = new JsonObject();
        info.add("list", list);
        return ApiReply.ok(info);
    }

    /** Success with info {"list": list, "total": total}. */
    static ApiReply list(JsonArray list, int total) {
        JsonObject info = new JsonObject();
        info.add("list", list);
        info.addProperty("total", total);
        return ApiReply.ok(info);
    }
}
