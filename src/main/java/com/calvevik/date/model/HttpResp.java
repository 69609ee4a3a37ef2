/*
 * Holds one parsed API reply, with the payload type chosen by the caller through T. Callers check
 * isSuccessful before they read info.
 */
package com.calvevik.date.model;

import java.io.Serializable;

/**
 * Envelope of every API answer: {"code": int, "msg": string, "info": T}. Code 0 is success.
 */
public class HttpResp<T> implements Serializable {
    public static final int SUCCESS_CODE = 0;

    /**
     * Starts at -1 rather than 0, so an object built with the empty constructor and never given a
     * code is not taken as successful.
     */
    private int code = -1;
    private String msg;
    private T info;
    /**
     * Extra reply fields kept beside code, msg and info; no logic in this class reads them.
     */
    private String result;
    private String run_time;

    public HttpResp() {
    }

    public HttpResp(int code, String msg, T info) {
        this.code = code;
        this.msg = msg;
        this.info = info;
    }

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

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    /** Server time spent on the request, as the server gives it. */
    public String getRun_time() {
        return run_time;
    }

    public void setRun_time(String run_time) {
        this.run_time = run_time;
    }

    public boolean isSuccessful() {
        return code == SUCCESS_CODE;
    }

    @Override
    public String toString() {
        // Leaves result and run_time out of the text.
        return "HttpResp{code=" + code + ", msg='" + msg + "', info=" + info + '}';
    }
}
