/*
 * Immutable value for one product as the store lists it: its ids, type and title, a display price
 * string, and the price amount in micros with its currency code. getProductType returns the type
 * field.
 */
package com.meldetro.thirdplatform.googlepay.billing.model;

/**
 * A product as the store lists it: id, type, title and formatted price.
 */
public class BillingProduct {
    private final String productId;
    private final String type;
    private final String title;
    private final String price;
    /**
     * Price in millionths of the currency unit, for example 1990000 for 1.99.
     */
    private final long priceAmountMicros;
    private final String priceCurrencyCode;

    public BillingProduct(String productId, String type, String title, String price, long priceAmountMicros,
                          String priceCurrencyCode) {
        this.productId = productId;
        this.type = type;
        this.title = title;
        this.price = price;
        this.priceAmountMicros = priceAmountMicros;
        this.priceCurrencyCode = priceCurrencyCode;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getPrice() {
        return price;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }
}
