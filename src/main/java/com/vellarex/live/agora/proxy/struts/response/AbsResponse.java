/*
 * Common response envelope: code 0 means success, and msg explains a failure.
 */
package com.vellarex.live.agora.proxy.struts.response;

public class AbsResponse {
    public int code;
    public String msg;
}
