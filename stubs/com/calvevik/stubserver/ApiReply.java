// Stand-in API server (stand-in for the app's HTTP API host): the {"code","msg","info"} answer and its error codes.
package com.calvevik.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

/** One answer: code 0 is success, any other code is an error with a message. */
public class ApiReply {

    public static final int OK = 0;
    public static final int UNKNOWN_PATH = 404;
    public static final int BAD_PARAM = 400001;
    public static final int BAD_SMS_CODE = 400002;
    public static final int SMS_TOO_OFTEN = 400003;
    public static final int BAD_SIGN = 400004;
    /** completeProfile for a user who already finished registering (RegisterInfoActivity logs in to IM then). */
    public static final int ALREADY_REGISTERED = 400005;
    public static final int BAD_WX_CODE = 400006;
    public static final int NOT_FOUND = 400007;
    public static final int NOT_LOGGED_IN = 401001;
    /** Login disabled (LoginActivity / LoginSelectActivity show the message in a dialog). */
    public static final int LOGIN_DISABLED = 403003;
    /** Wrong invite code (LoginActivity toasts bind_inviter_err). */
    public static final int BAD_INVITE_CODE = 800006;

    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    public final int code;
    public final String msg;
    public final JsonElement info;

    private ApiReply(int code, String msg, JsonElement info) {
        this.code = code;
        this.msg = msg;
        this.info = info;
    }

    public static ApiReply ok(JsonElement info) {
        return new ApiReply(OK, "", info == null ? new JsonObject() : info);
    }

    /** Success whose info is any object Gson can write (maps, lists, strings). */
    public static ApiReply okOf(Object info) {
        return ok(GSON.toJsonTree(info));
    }

    public static ApiReply error(int code, String msg) {
        return new ApiReply(code, msg, JsonNull.INSTANCE);
    }

    public boolean isOk() {
        return code == OK;
    }

    public String toJson() {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg == null ? "" : msg);
        o.add("info", info);
        return GSON.toJson(o);
    }
}
