package com.meldetro.thirdplatform.googlepay.billing.listener;

import com.meldetro.thirdplatform.googlepay.billing.model.BillingProduct;
import com.meldetro.thirdplatform.googlepay.billing.model.BillingResult;

import java.util.List;

/**
 * Receives the store's details of the queried products.
 */
public interface ProductDetailsListener {
    void onProductDetails(BillingResult result, List<BillingProduct> products);
}
