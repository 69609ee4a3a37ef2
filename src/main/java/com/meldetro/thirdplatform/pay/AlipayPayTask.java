/*
 * Runs an Alipay payment through the SDK's PayTask and returns its result map. The one shared
 * instance comes from a lazily loaded holder class.
 */
package com.meldetro.thirdplatform.pay;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

public class AlipayPayTask {

    public static AlipayPayTask getInstance() {
        return SingletonHolder.instance;
    }

    private AlipayPayTask() {

    }

    private static final class SingletonHolder {
        private static final AlipayPayTask instance = new AlipayPayTask();
    }

    public Map<String, String> pay(Activity activity, String orderInfo) {
        // A new PayTask is built around the given Activity on every call.
        return new PayTask(activity).payV2(orderInfo, true);
    }

}
