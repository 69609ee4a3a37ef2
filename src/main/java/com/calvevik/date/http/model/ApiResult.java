package com.calvevik.date.http.model;

/**
 * Envelope of an answer as read by the request stack: {"code", "msg", "info"}; code 0 is success.
 */
public class ApiResult<T> {
    private int code = -1;
    private String msg;
    private T info;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getInfo() {
        return info;
    }

    public void setInfo(T info) {
        this.info = info;
    }

    public T getData() {
        return info;
    }

    public boolean isOk() {
        return code == 0;
    }

    @Override
    public String toString() {
        return "ApiResult{code=" + code + ", msg='" + msg + "', info=" + info + '}';
    }
}
