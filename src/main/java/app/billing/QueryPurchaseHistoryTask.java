/*
 * Fetches the purchase tokens of the user's in-app purchase history and hands them as a list to a
 * caller-supplied callback. run reads the lifecycle's billing client and issues an asynchronous
 * history query, and the listener collects one token per returned record. If the client is null,
 * nothing is queried and the callback is not called at all.
 */
package app.billing;

import timber.log.Timber;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.QueryPurchaseHistoryParams;

import mirario.diary.journal.newbilling.billing.BillingClientLifecycle;

import java.util.ArrayList;
import java.util.List;

import app.crypto.Callback;

/**
 * Query Purchase history
 */
public final class QueryPurchaseHistoryTask implements Runnable {

    public final String productType;
    public final Callback callback;
    public final BillingClientLifecycle lifecycle;

    public QueryPurchaseHistoryTask(BillingClientLifecycle lifecycle, Callback callback) {
        this.lifecycle = lifecycle;
        // The type is fixed here, so this task only ever asks about in-app products, never
        // subscriptions.
        this.productType = "inapp";
        this.callback = callback;
    }

    @Override
    public final void run() {
        final BillingClient billingClient = lifecycle.billingClient;
        if (billingClient == null) {
            Timber.d("queryPurchaseHistory billingClient is null");
            return;
        }

        final String productType = this.productType;

        PurchaseHistoryResponseListener listener = new PurchaseHistoryResponseListener() {
            @Override
            public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> purchaseHistoryRecordList) {
                ArrayList<String> tokens = new ArrayList<>();
                // On a non-OK code the records are ignored and only the result is logged.
                if (billingResult.getResponseCode() == 0) {
                    for (PurchaseHistoryRecord r : purchaseHistoryRecordList) {
                        String token = r.getPurchaseToken();
                        tokens.add(token);
                    }
                } else {
                    Timber.d("queryPurchaseHistoryAsync %s %s", productType, billingResult);
                }
                // Called on both branches, so after an error the callback receives an empty list
                // and cannot tell it apart from an empty history.
                callback.onResult(tokens);
            }
        };

        // query from non-cache
        billingClient.queryPurchaseHistoryAsync(QueryPurchaseHistoryParams.newBuilder().setProductType(productType).build(), listener);
    }

}
