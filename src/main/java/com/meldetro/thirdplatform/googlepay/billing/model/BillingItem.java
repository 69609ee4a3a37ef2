package com.meldetro.thirdplatform.googlepay.billing.model;

/**
 * One product line of a purchase: its SKU and product type ("inapp-consumable", "subs"...).
 */
public class BillingItem {
    private final String sku;
    private final String type;

    public BillingItem(String sku, String type) {
        this.sku = sku;
        this.type = type;
    }

    public String getSku() {
        return sku;
    }

    public String getType() {
        return type;
    }
}
