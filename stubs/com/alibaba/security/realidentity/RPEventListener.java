// Stand-in for Aliyun real-person verification com.alibaba.security.realidentity.RPEventListener.
package com.alibaba.security.realidentity;

public abstract class RPEventListener {
    public abstract void onFinish(RPResult result, String code, String message);
}
