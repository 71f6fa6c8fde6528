package app.billing;

import timber.log.Timber;
import com.android.billingclient.api.PurchaseHistoryRecord;

import mirario.diary.journal.newbilling.billing.BillingClientLifecycle;

import java.util.ArrayList;
import java.util.List;

import app.crypto.Callback;
import app.billing.task.e0_2;
import app.billing.task.m_2;
import app.billing.task.r_2;
import app.billing.task.s_2;

/**
 * Query Purchase history
 */
public final class QueryPurchaseHistoryTask implements Runnable {

    /**
     * Always "inapp", set in the constructor, so subscription history is never queried here.
     */
    public final String productType;
    public final Callback callback;
    public final BillingClientLifecycle lifecycle;

    public QueryPurchaseHistoryTask(BillingClientLifecycle lifecycle, Callback callback) {
        this.lifecycle = lifecycle;
        this.productType = "inapp";
        this.callback = callback;
    }

    @Override
    public final void run() {
        final r2.e billingClient = lifecycle.billingClient;
        if (billingClient == null) {
            Timber.d("queryPurchaseHistory billingClient is null");
            return;
        }

        final String productType = this.productType;

        // The callback receives exactly one list per run, empty whenever the response code is not
        // 0.
        m_2 listener = new m_2() {
            @Override
            public void a(r2.h_2 billingResult, List<PurchaseHistoryRecord> purchaseHistoryRecordList) {
                ArrayList<String> tokens = new ArrayList<>();
                if (billingResult.a == 0) {
                    for (PurchaseHistoryRecord r : purchaseHistoryRecordList) {
                        // Prefers the "token" key and falls back to "purchaseToken" when it is
                        // absent.
                        String token = r.c.optString("token", r.c.optString("purchaseToken"));
                        tokens.add(token);
                    }
                } else {
                    Timber.d("queryPurchaseHistoryAsync %s %s", productType, billingResult);
                }
                callback.onResult(tokens);
            }
        };

        // query from non-cache
        if (!billingClient.i()) {
            // The list passed here is null; the listener only iterates it when the code is 0.
            listener.a(e0_2.j, null);
        } else if (billingClient.o(new r_2(billingClient, productType, listener, 1), 30000L, new s_2(listener, 1), billingClient.k()) == null) {
            listener.a(billingClient.m(), null);
        }
    }

}
