/*
 * Maps a response body to the data of a request inside an Rx chain. The constructor reduces the
 * given type to the type of "info". apply reads the body text, always closing the body, and hands
 * it to parse. parse checks the envelope in a fixed order: the text must be a JSON object, "code"
 * must be present and an integer, and any non-zero code is raised at once as the server's error.
 * Only after that is "info" converted, and a missing "info" is replaced by an empty value where
 * one exists. parse is static and can be used on any answer text.
 */
package com.calvevik.date.http.func;

import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.http.model.ApiResult;
import com.calvevik.date.http.util.TypeUtils;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.lang.reflect.Array;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Collection;

import io.reactivex.functions.Function;
import okhttp3.ResponseBody;

/**
 * Reads an answer {"code","msg","info"}: a non-zero code becomes an ApiException with that code
 * and msg; otherwise "info" is parsed into the type of the envelope given (ApiResult&lt;T&gt;, or T).
 * A missing "info" gives an empty value of T. T Void (success, no data) reads "info" as an Object;
 * the observer hands the callback null.
 */
public class ResultMapper<T> implements Function<ResponseBody, T> {
    private static final Gson GSON = new Gson();
    private final Type dataType;

    public ResultMapper(Type type) {
        Type t = type;
        // For example, ApiResult<User> gives User, and a raw ApiResult gives Object; any other
        // type is used as it is.
        if (t instanceof ParameterizedType && ApiResult.class.isAssignableFrom(TypeUtils.getRawType(t))) {
            t = ((ParameterizedType) t).getActualTypeArguments()[0];
        } else if (t == ApiResult.class) {
            t = Object.class;
        }
        // Null or Void becomes Object, so Gson accepts whatever "info" holds.
        this.dataType = t == null || t == Void.class ? Object.class : t;
    }

    @Override
    @SuppressWarnings("unchecked")
    public T apply(ResponseBody body) throws Exception {
        // A ResponseBody type returns the body unread and unclosed, so the caller must close it.
        if (dataType == ResponseBody.class) {
            return (T) body;
        }
        String text;
        try {
            text = body.string();
        } finally {
            body.close();
        }
        return (T) parse(text, dataType);
    }

    /** Parses one answer text into the data of type {@code dataType}. */
    public static Object parse(String text, Type dataType) throws ApiException {
        JsonObject root;
        try {
            // Malformed text makes this throw a JsonParseException subtype, which the catch below
            // turns into PARSE_ERROR.
            JsonElement el = JsonParser.parseString(text);
            if (!el.isJsonObject()) {
                throw new ApiException(ApiException.PARSE_ERROR, "数据解析错误");
            }
            root = el.getAsJsonObject();
        } catch (JsonParseException | IllegalStateException e) {
            throw new ApiException(e, ApiException.PARSE_ERROR);
        }
        JsonElement codeEl = root.get("code");
        // An answer without a usable code is a parse error, not a success.
        if (codeEl == null || codeEl.isJsonNull()) {
            throw new ApiException(ApiException.PARSE_ERROR, "数据解析错误");
        }
        int code;
        try {
            // A non-numeric code such as "abc", or an array, throws here and becomes PARSE_ERROR.
            code = codeEl.getAsInt();
        } catch (RuntimeException e) {
            throw new ApiException(e, ApiException.PARSE_ERROR);
        }
        JsonElement msgEl = root.get("msg");
        // A missing msg becomes "", so the server error below never carries a null message.
        String msg = msgEl == null || msgEl.isJsonNull() ? "" : msgEl.getAsString();
        // For example, {"code":401,"msg":"x"} throws an ApiException with code 401 and message
        // "x". "info" is never read in that case.
        if (code != 0) {
            throw new ApiException(code, msg);
        }
        JsonElement info = root.get("info");
        Class<?> raw = TypeUtils.getRawType(dataType);
        if (info == null || info.isJsonNull()) {
            return emptyValue(raw, dataType);
        }
        // A primitive is returned as its text, and any other JSON is returned as JSON text; for
        // example, {"a":1} gives the string {"a":1}.
        if (raw == String.class) {
            return info.isJsonPrimitive() ? info.getAsString() : info.toString();
        }
        // && binds tighter than ||, so a JsonElement target takes any shape, while JsonObject is
        // returned directly only when "info" is an object.
        if (raw == JsonElement.class || raw == JsonObject.class && info.isJsonObject()) {
            return info;
        }
        try {
            Object value = GSON.fromJson(info, dataType);
            // If Gson yields null, the empty value is used instead, so the caller does not get
            // null for a known type.
            return value != null ? value : emptyValue(raw, dataType);
        } catch (JsonParseException | IllegalStateException | NumberFormatException e) {
            throw new ApiException(e, ApiException.PARSE_ERROR);
        }
    }

    /**
     * The empty value depends on the raw type: "" for String, a length-0 array for arrays, and
     * Gson's result for "[]" for collections. Primitives, numbers and Boolean have no empty value,
     * so they raise NULL_POINTER. Any other type is built from "{}", leaving its fields at their
     * defaults.
     */
    private static Object emptyValue(Class<?> raw, Type type) throws ApiException {
        if (raw == String.class) {
            return "";
        }
        try {
            if (raw.isArray()) {
                return Array.newInstance(raw.getComponentType(), 0);
            }
            if (Collection.class.isAssignableFrom(raw)) {
                return GSON.fromJson("[]", type);
            }
            if (raw.isPrimitive() || Number.class.isAssignableFrom(raw) || raw == Boolean.class) {
                throw new ApiException(ApiException.NULL_POINTER, "数据为空");
            }
            Object value = GSON.fromJson("{}", type);
            if (value == null) {
                throw new ApiException(ApiException.NULL_POINTER, "数据为空");
            }
            return value;
        } catch (JsonParseException | IllegalStateException e) {
            throw new ApiException(e, ApiException.NULL_POINTER);
        }
    }
}
