/*
 * Holds a process-wide singleton and a static product-id registry, and answers billing calls
 * locally. Connection state comes only from whether the Play Store package is installed. Product
 * queries always return an empty list with an explanatory code, and purchase always reports
 * failure. Product ids flow from setProductIds through buildQueryParams, which copies them into
 * QUERY, to queryProductDetails, which reads QUERY, so buildQueryParams must be called after the
 * ids are set. acknowledgePurchase and consumePurchase act only on the owned list, which
 * startConnection reports to the query listener.
 */
package com.meldetro.thirdplatform.googlepay.billing;

import android.content.Context;
import android.content.pm.PackageManager;

import com.meldetro.thirdplatform.googlepay.billing.callback.BillingQueryCallback;
import com.meldetro.thirdplatform.googlepay.billing.listener.ProductDetailsListener;
import com.meldetro.thirdplatform.googlepay.billing.listener.QueryPurchasesListener;
import com.meldetro.thirdplatform.googlepay.billing.model.BillingProduct;
import com.meldetro.thirdplatform.googlepay.billing.model.BillingPurchase;
import com.meldetro.thirdplatform.googlepay.billing.model.BillingResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Google Play billing. The Play Store's billing service is only reachable when the store app
 * (com.android.vending) is installed; without it the client stays disconnected, product queries
 * list nothing and a purchase fails with BILLING_UNAVAILABLE: nothing is ever paid here.
 */
public class GooglePayHelper {

    /**
     * The package that isStoreInstalled looks up to decide whether billing is reachable.
     */
    static final String PLAY_STORE = "com.android.vending";

    /** Product ids to query, by product type, shared by every screen (static like the callers expect). */
    private static final Map<String, List<String>> PRODUCT_IDS = new LinkedHashMap<>();
    /**
     * A snapshot rebuilt only by buildQueryParams; setProductIds alone leaves it unchanged.
     */
    private static final List<String> QUERY = new ArrayList<>();
    private static boolean debugMode;
    /**
     * Created under the class lock in getInstance; the context of the first caller is kept for
     * every later one.
     */
    private static GooglePayHelper instance;

    private final Context context;
    private QueryPurchasesListener queryListener;
    private boolean connected;
    /**
     * Purchases known to this helper. find searches it, consumePurchase removes from it, and
     * startConnection reports a copy of it.
     */
    private final List<BillingPurchase> owned = new ArrayList<>();

    private GooglePayHelper(Context context) {
        this.context = context;
    }

    public static synchronized GooglePayHelper getInstance(Context context) {
        if (instance == null) {
            Context app = context.getApplicationContext();
            instance = new GooglePayHelper(app != null ? app : context);
        }
        return instance;
    }

    public static synchronized void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static synchronized boolean isDebugMode() {
        return debugMode;
    }

    /**
     * Ids are appended per type in call order, skipping null, empty and ids already listed under
     * that type. Example: ("inapp", {"a", "a", ""}) stores ["a"]. The same id under two types
     * appears twice in the query.
     */
    public static synchronized void setProductIds(String type, String[] ids) {
        List<String> list = PRODUCT_IDS.get(type);
        if (list == null) {
            list = new ArrayList<>();
            PRODUCT_IDS.put(type, list);
        }
        for (String id : ids) {
            if (id != null && !id.isEmpty() && !list.contains(id)) {
                list.add(id);
            }
        }
    }

    public static synchronized void clearProducts() {
        PRODUCT_IDS.clear();
        QUERY.clear();
    }

    /** Collects the ids set so far into the next product query. */
    public static synchronized List<String> buildQueryParams() {
        // Flattened in the order the types were first added (LinkedHashMap), and returned as an
        // unmodifiable copy so callers cannot alter QUERY.
        QUERY.clear();
        for (List<String> ids : PRODUCT_IDS.values()) {
            QUERY.addAll(ids);
        }
        return Collections.unmodifiableList(new ArrayList<>(QUERY));
    }

    public void setQueryListener(QueryPurchasesListener listener) {
        this.queryListener = listener;
    }

    public boolean isConnected() {
        return connected;
    }

    /** Connects to the store's billing service and reports the owned purchases to the query listener. */
    public void startConnection() {
        // Recomputed on every call, so installing or removing the store between calls changes the
        // result.
        connected = isStoreInstalled();
        if (queryListener != null) {
            BillingResult result = connected ? new BillingResult(BillingResult.OK, "")
                    : new BillingResult(BillingResult.BILLING_UNAVAILABLE, "Google Play Store is not installed");
            // The listener gets a copy, so changing that list does not change owned.
            queryListener.onQueryResult(result, new ArrayList<>(owned));
        }
    }

    public void endConnection() {
        connected = false;
    }

    public void queryProductDetails(ProductDetailsListener listener) {
        List<String> ids;
        // QUERY is copied under the class lock because the synchronized static methods mutate it.
        synchronized (GooglePayHelper.class) {
            ids = new ArrayList<>(QUERY);
        }
        // Checks run in order: disconnected, then no ids, otherwise ITEM_UNAVAILABLE. The product
        // list is empty in every case.
        if (!connected) {
            listener.onProductDetails(new BillingResult(BillingResult.SERVICE_DISCONNECTED, "not connected"),
                    new ArrayList<BillingProduct>());
        } else if (ids.isEmpty()) {
            listener.onProductDetails(new BillingResult(BillingResult.DEVELOPER_ERROR, "no product ids"),
                    new ArrayList<BillingProduct>());
        } else {
            // The store knows none of the ids: no product is sold here.
            listener.onProductDetails(new BillingResult(BillingResult.ITEM_UNAVAILABLE, "unknown products " + ids),
                    new ArrayList<BillingProduct>());
        }
    }

    /** Answers unpaid: without the store there is no purchase flow to show. */
    public void purchase(String productId, BillingQueryCallback<List<BillingPurchase>> callback) {
        BillingResult result;
        // The same order applies here: empty id, then disconnected, then not sold. onSuccess is
        // never called, and a null callback simply drops the result.
        if (productId == null || productId.isEmpty()) {
            result = new BillingResult(BillingResult.DEVELOPER_ERROR, "empty product id");
        } else if (!connected) {
            result = new BillingResult(BillingResult.BILLING_UNAVAILABLE, "billing service unavailable");
        } else {
            result = new BillingResult(BillingResult.ITEM_UNAVAILABLE, "product " + productId + " not sold");
        }
        if (callback != null) {
            callback.onFailure(result);
        }
    }

    public BillingResult acknowledgePurchase(String purchaseToken) {
        BillingPurchase p = find(purchaseToken);
        if (p == null) {
            return new BillingResult(BillingResult.ITEM_UNAVAILABLE, "unknown purchase");
        }
        // The flag is changed on the stored object itself, so the purchase kept in owned shows it.
        p.setAcknowledged(true);
        return new BillingResult(BillingResult.OK, "");
    }

    public BillingResult consumePurchase(String purchaseToken) {
        BillingPurchase p = find(purchaseToken);
        if (p == null) {
            return new BillingResult(BillingResult.ITEM_UNAVAILABLE, "unknown purchase");
        }
        // Once removed, later acknowledge or consume calls with this token answer
        // ITEM_UNAVAILABLE.
        owned.remove(p);
        return new BillingResult(BillingResult.OK, "");
    }

    private BillingPurchase find(String token) {
        for (BillingPurchase p : owned) {
            // The first purchase whose token equals the argument is returned.
            if (p.getPurchaseToken().equals(token)) {
                return p;
            }
        }
        return null;
    }

    private boolean isStoreInstalled() {
        try {
            context.getPackageManager().getPackageInfo(PLAY_STORE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
