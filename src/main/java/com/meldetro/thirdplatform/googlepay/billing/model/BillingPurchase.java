/*
 * A purchase record where only the acknowledged flag can change, through setAcknowledged. The
 * constructor copies the items into an unmodifiable list and derives Details from them, so
 * Details' sku list follows the item order.
 */
package com.meldetro.thirdplatform.googlepay.billing.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A store purchase: order id, token, acknowledgement, its product lines and the raw details.
 */
public class BillingPurchase {

    /** The purchase as the store reports it. */
    public static class Details {
        private final String packageName;
        private final List<String> skus;

        public Details(String packageName, List<String> skus) {
            this.packageName = packageName;
            // Copying before wrapping means later changes to the caller's list don't show here.
            this.skus = Collections.unmodifiableList(new ArrayList<>(skus));
        }

        public String getPackageName() {
            return packageName;
        }

        public List<String> getSkus() {
            return skus;
        }
    }

    private final String orderId;
    private final String purchaseToken;
    private final List<BillingItem> items;
    private final Details details;
    private boolean acknowledged;

    public BillingPurchase(String orderId, String purchaseToken, String packageName, List<BillingItem> items,
                           boolean acknowledged) {
        this.orderId = orderId;
        this.purchaseToken = purchaseToken;
        this.items = Collections.unmodifiableList(new ArrayList<>(items));
        // The skus keep the item order. Items (a, inapp) and (b, subs) give skus [a, b].
        List<String> skus = new ArrayList<>();
        for (BillingItem item : items) {
            skus.add(item.getSku());
        }
        this.details = new Details(packageName, skus);
        this.acknowledged = acknowledged;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    /**
     * Returns false when the purchase was built with an empty item list.
     */
    public boolean hasItems() {
        return !items.isEmpty();
    }

    public List<BillingItem> getItems() {
        return items;
    }

    public Details getDetails() {
        return details;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public void setAcknowledged(boolean acknowledged) {
        this.acknowledged = acknowledged;
    }
}
