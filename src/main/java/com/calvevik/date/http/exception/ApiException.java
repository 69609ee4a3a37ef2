/*
 * Turns any failure of a request into one exception type that carries an int code and a message. A
 * server answer with a non-zero code keeps the server's own code and msg, while local failures get
 * one of the 1000–1010 constants, chosen by handleException from the failure's class. The message
 * lives in its own field, so getMessage, getErrorMessage and getDisplayMessage all return it, and
 * setMessage can replace it after construction.
 */
package com.calvevik.date.http.exception;

import android.net.ParseException;

import com.google.gson.JsonParseException;

import org.json.JSONException;

import java.io.NotSerializableException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

import retrofit2.HttpException;

/**
 * Error of a request: either the server's non-zero code with its msg, or a local code (1000-1010).
 */
public class ApiException extends Exception {
    public static final int UNKNOWN = 1000;
    public static final int PARSE_ERROR = 1001;
    public static final int NETWORK_ERROR = 1002;
    public static final int HTTP_ERROR = 1003;
    public static final int SSL_ERROR = 1004;
    public static final int TIMEOUT_ERROR = 1005;
    public static final int NULL_POINTER = 1006;
    public static final int CAST_ERROR = 1007;
    public static final int ILLEGAL_STATE = 1008;
    public static final int UNKNOWN_HOST = 1009;
    public static final int NO_NETWORK = 1010;

    private final int code;
    private String message;

    public ApiException(int code, String message) {
        super(message);
        this.code = code;
        this.message = message;
    }

    /**
     * The message is taken from the cause, so a null cause, or a cause without a message, leaves
     * the message null.
     */
    public ApiException(Throwable cause, int code) {
        super(cause);
        this.code = code;
        this.message = cause != null ? cause.getMessage() : null;
    }

    /**
     * Keeps the original failure as the cause while giving a fixed message. RetryHandler looks
     * through an ApiException to this cause to decide whether to retry.
     */
    private ApiException(Throwable cause, int code, String message) {
        super(cause);
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    /**
     * Returns the field rather than the text stored by Throwable, so a later setMessage shows
     * through every getter and toString.
     */
    @Override
    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getErrorMessage() {
        return message;
    }

    public String getDisplayMessage() {
        return message;
    }

    /** Same as {@link #handleException(Throwable)}. */
    public static ApiException a(Throwable e) {
        return handleException(e);
    }

    /** Turns any failure of a request into an ApiException with a code. */
    public static ApiException handleException(Throwable e) {
        // An ApiException passes through unchanged, so an error thrown by ResultMapper with the
        // server's code and msg is not turned into UNKNOWN when it reaches this method.
        if (e instanceof ApiException) {
            return (ApiException) e;
        }
        ApiException ex;
        // The first matching class wins. For example, a retrofit HttpException with status 404
        // gives HTTP_ERROR, and the status appears in parentheses in the message.
        if (e instanceof HttpException) {
            ex = new ApiException(e, HTTP_ERROR, "网络请求失败(" + ((HttpException) e).code() + ")");
        } else if (e instanceof JsonParseException || e instanceof JSONException
                || e instanceof ParseException || e instanceof NotSerializableException) {
            ex = new ApiException(e, PARSE_ERROR, "数据解析错误");
        } else if (e instanceof ClassCastException) {
            ex = new ApiException(e, CAST_ERROR, "类型转换错误");
        } else if (e instanceof ConnectException) {
            ex = new ApiException(e, NETWORK_ERROR, "连接失败");
        } else if (e instanceof SSLException) {
            ex = new ApiException(e, SSL_ERROR, "证书验证失败");
        } else if (e instanceof SocketTimeoutException
                || e instanceof java.util.concurrent.TimeoutException) {
            ex = new ApiException(e, TIMEOUT_ERROR, "连接超时");
        } else if (e instanceof UnknownHostException) {
            ex = new ApiException(e, UNKNOWN_HOST, "无法解析该域名");
        } else if (e instanceof NullPointerException) {
            ex = new ApiException(e, NULL_POINTER, "数据为空");
        } else if (e instanceof IllegalStateException) {
            // This is the only mapped case without a fixed message: the IllegalStateException's
            // own message is kept.
            ex = new ApiException(e, ILLEGAL_STATE);
        } else {
            // Any other failure, such as a plain IOException or an arbitrary RuntimeException,
            // becomes UNKNOWN.
            ex = new ApiException(e, UNKNOWN, "请求失败");
        }
        return ex;
    }

    @Override
    public String toString() {
        return "ApiException{code=" + code + ", message='" + message + "'}";
    }
}
