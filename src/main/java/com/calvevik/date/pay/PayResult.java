/*
 * Unpacks the raw map from a payment call into three strings and exposes each under two getter
 * names. isSuccess is the only check made on them.
 */
package com.calvevik.date.pay;

import android.text.TextUtils;

import java.util.Map;

/**
 * Result of an Alipay PayTask.payV2 call, read from its map: "resultStatus" ("9000" paid,
 * "8000" pending, "6001" cancelled, others failed), "result" and "memo".
 */
public class PayResult {

    public static final String STATUS_SUCCESS = "9000";

    private String resultStatus;
    private String result;
    private String memo;

    /**
     * A null map leaves all three fields null, so isSuccess then returns false.
     */
    public PayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }
        // Keys other than these three are ignored, and a missing key leaves its field null.
        for (Map.Entry<String, String> entry : rawResult.entrySet()) {
            String key = entry.getKey();
            if (TextUtils.equals(key, "resultStatus")) {
                resultStatus = entry.getValue();
            } else if (TextUtils.equals(key, "result")) {
                result = entry.getValue();
            } else if (TextUtils.equals(key, "memo")) {
                memo = entry.getValue();
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    /** Same as getResultStatus. */
    public String getResultCode() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    /** Same as getResult. */
    public String getResultInfo() {
        return result;
    }

    public String getMemo() {
        return memo;
    }

    /** Same as getMemo. */
    public String getMessage() {
        return memo;
    }

    /**
     * Only "9000" counts as success, so a pending "8000" also gives false; the status string is
     * what tells pending apart from failed.
     */
    public boolean isSuccess() {
        return STATUS_SUCCESS.equals(resultStatus);
    }

    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }
}
