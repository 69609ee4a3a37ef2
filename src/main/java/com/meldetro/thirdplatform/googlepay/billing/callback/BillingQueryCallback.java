package com.meldetro.thirdplatform.googlepay.billing.callback;

import com.meldetro.thirdplatform.googlepay.billing.model.BillingResult;

/**
 * Result of a purchase flow; both methods default to doing nothing.
 */
public interface BillingQueryCallback<T> {

    default void onSuccess(BillingResult result, T data) {
    }

    default void onFailure(BillingResult result) {
    }
}
