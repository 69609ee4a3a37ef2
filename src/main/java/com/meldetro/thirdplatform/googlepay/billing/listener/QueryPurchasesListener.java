package com.meldetro.thirdplatform.googlepay.billing.listener;

import com.meldetro.thirdplatform.googlepay.billing.model.BillingPurchase;
import com.meldetro.thirdplatform.googlepay.billing.model.BillingResult;

import java.util.List;

/**
 * Receives the owned purchases found when the billing client connects.
 */
public interface QueryPurchasesListener {
    void onQueryResult(BillingResult result, List<BillingPurchase> purchases);
}
