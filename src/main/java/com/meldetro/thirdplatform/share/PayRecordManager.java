package com.meldetro.thirdplatform.share;

import com.meldetro.thirdplatform.callback.PayCallback;

/**
 * Holds the order being paid (for the result tracking) and the callback that the WeChat entry
 * activities report pay, auth and share results to.
 */
public class PayRecordManager {

    private static final PayRecordManager INSTANCE = new PayRecordManager();

    public int payType;
    public String orderId = "";
    public String amount = "";
    public String productId = "";
    public String transactionNo = "";

    private PayCallback callback;

    private PayRecordManager() {
    }

    public static PayRecordManager getInstance() {
        return INSTANCE;
    }

    public PayCallback getCallback() {
        return callback;
    }

    public void setCallback(PayCallback callback) {
        this.callback = callback;
    }

    /** Remembers the order a payment is started for. */
    public synchronized void saveOrder(String orderId, String amount, String productId, int payType) {
        this.orderId = orderId == null ? "" : orderId;
        this.amount = amount == null ? "" : amount;
        this.productId = productId == null ? "" : productId;
        this.payType = payType;
        this.transactionNo = "";
    }

    public synchronized void setTransactionNo(String transactionNo) {
        this.transactionNo = transactionNo == null ? "" : transactionNo;
    }

    public synchronized boolean hasOrder() {
        return !orderId.isEmpty();
    }

    public synchronized void clearRecord() {
        orderId = "";
        amount = "";
        productId = "";
        transactionNo = "";
        payType = 0;
    }
}
