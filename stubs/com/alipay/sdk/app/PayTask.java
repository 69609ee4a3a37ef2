// Stand-in for Alipay com.alipay.sdk.app.PayTask: neither the Alipay app nor its web cashier is reachable here,
// so every payment ends as cancelled by the user (resultStatus 6001), the answer Alipay gives when it is closed.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        if (orderInfo == null || orderInfo.isEmpty()) {
            result.put("resultStatus", "4000");
            result.put("memo", "订单信息为空");
        } else {
            result.put("resultStatus", "6001");
            result.put("memo", "用户中途取消");
        }
        result.put("result", "");
        return result;
    }

    public String pay(String orderInfo, boolean showLoading) {
        Map<String, String> r = payV2(orderInfo, showLoading);
        return "resultStatus={" + r.get("resultStatus") + "};memo={" + r.get("memo") + "};result={}";
    }

    public String getVersion() {
        return "15.8.0-standin";
    }
}
