// Stand-in for NetEase NIM's ResponseCode: the result codes the in-memory IM stand-in answers with.
package com.netease.nimlib.sdk;

public class ResponseCode {
    public static final int RES_SUCCESS = 200;
    public static final int RES_EUNAUTHORIZED = 302;
    public static final int RES_FORBIDDEN = 403;
    public static final int RES_ENONEXIST = 404;
    public static final int RES_EPARAM = 414;
    public static final int RES_EXCEPTION = 1000;
}
