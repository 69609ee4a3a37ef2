/*
 * Immutable response code and message; success is derived once from whether the code equals OK.
 */
package com.meldetro.thirdplatform.googlepay.billing.model;

/**
 * Outcome of a billing call, in the shape of Play Billing's result (response codes as in BillingResponseCode).
 */
public class BillingResult {
    public static final int OK = 0;
    public static final int USER_CANCELED = 1;
    public static final int SERVICE_UNAVAILABLE = 2;
    public static final int BILLING_UNAVAILABLE = 3;
    public static final int ITEM_UNAVAILABLE = 4;
    public static final int DEVELOPER_ERROR = 5;
    public static final int ERROR = 6;
    /**
     * The only negative code. queryProductDetails returns it when not connected.
     */
    public static final int SERVICE_DISCONNECTED = -1;

    public final int responseCode;
    public final String debugMessage;
    public final boolean success;

    public BillingResult(int responseCode, String debugMessage) {
        this.responseCode = responseCode;
        // A null message is stored as "", so toString and callers never see null.
        this.debugMessage = debugMessage == null ? "" : debugMessage;
        this.success = responseCode == OK;
    }

    @Override
    public String toString() {
        return "BillingResult{" + responseCode + ", " + debugMessage + "}";
    }
}
