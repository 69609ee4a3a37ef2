package com.meldetro.thirdplatform.manager;

import android.app.Activity;
import android.text.TextUtils;

import com.meldetro.thirdplatform.api.ThirdPlatformCallback;
import com.meldetro.thirdplatform.callback.PayCallback;
import com.meldetro.thirdplatform.share.PayRecordManager;

/**
 * The UnionPay channel. No UnionPay payment control is available in this build, so a launched
 * payment always ends unpaid: the pay callback gets onPayResult(false, ERR_UNAVAILABLE).
 */
public class ThirdPlatformManager {

    /** An empty order string. */
    public static final int ERR_BAD_ORDER = -3;
    /** No payment control to hand the order to. */
    public static final int ERR_UNAVAILABLE = -4;

    private static final ThirdPlatformManager INSTANCE = new ThirdPlatformManager();

    private ThirdPlatformCallback callback;
    private String lastOrder;

    private ThirdPlatformManager() {
    }

    public static ThirdPlatformManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(ThirdPlatformCallback callback) {
        this.callback = callback;
    }

    public ThirdPlatformCallback getCallback() {
        return callback;
    }

    public String getLastOrder() {
        return lastOrder;
    }

    /** Returns false: the payment could not be started. The result also goes to the pay callback. */
    public boolean launchPay(Activity activity, String orderInfo) {
        int code;
        if (activity == null || TextUtils.isEmpty(orderInfo)) {
            code = ERR_BAD_ORDER;
        } else {
            lastOrder = orderInfo;
            code = ERR_UNAVAILABLE;
        }
        PayCallback payCallback = PayRecordManager.getInstance().getCallback();
        if (payCallback != null) {
            payCallback.onPayResult(false, code);
        }
        return false;
    }
}
