// Stand-in for WeChat OpenSDK com.tencent.mm.opensdk.modelbase.BaseReq: a request to the WeChat app.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
    public String transaction;
    public String openId;

    public abstract int getType();

    public abstract boolean checkArgs();
}
