package app.billing;

import timber.log.Timber;
import androidx.lifecycle.s_2;

import mirario.diary.journal.newbilling.billing.BillingClientLifecycle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.billing.task.e0_2;
import app.billing.task.k_2;
import app.billing.task.l_2;
import app.billing.task.m0_2;
import app.billing.task.n0_2;
import app.billing.task.p;

import x5.i_2;

/**
 * Queries Google Play Billing for product details.
 */
public final class QuerySkuDetailsTask implements Runnable {

    public final BillingClientLifecycle lifecycle;
    public final p productIds;

    public QuerySkuDetailsTask(BillingClientLifecycle lifecycle, p productIds) {
        this.lifecycle = lifecycle;
        this.productIds = productIds;
    }

    @Override
    public final void run() {
        // Query SKU details.
        l_2 skuDetailsResponseListener = new l_2() {
            @Override
            public final void a(r2.h_2 billingResult, List<k_2> productDetailsList) {
                s_2 mutableLiveData = lifecycle.subsSkuDetails;
                // A null result returns without touching subsSkuDetails.
                if (billingResult == null) {
                    Timber.d("onSkuDetailsResponse: null BillingResult");
                    return;
                }

                int responseCode = billingResult.a;
                String debugMessage = billingResult.b;

                // Only code 0 updates subsSkuDetails; every other code leaves the previous map in
                // place.
                switch (responseCode) {
                    case 0: {
                        // Keyed by productDetails.c; a later entry with the same key overwrites an
                        // earlier one.
                        Map<String, k_2> productDetailsHashMap = new HashMap<>();
                        for (k_2 productDetails : productDetailsList) {
                            productDetailsHashMap.put(productDetails.c, productDetails);
                        }
                        // Posted even when empty, replacing any earlier map.
                        mutableLiveData.k(productDetailsHashMap);
                        productDetailsHashMap.size();
                        break;
                    }
                    case 3:
                    case 4:
                    case 5:
                    case 6: {
                        Timber.d("onSkuDetailsResponse: %s, %s", responseCode, debugMessage);
                        break;
                    }
                    // These codes are ignored without logging.
                    case -1:
                    case 1:
                    case 2: {
                        break;
                    }
                    default: {
                        Timber.d("onSkuDetailsResponse: %s %s", responseCode, debugMessage);
                        break;
                    }
                }
            }
        };

        r2.e billingClient = lifecycle.billingClient;
        p productIds = this.productIds;

        // Fallback calls pass an empty list rather than null, so case 0 can always iterate it.
        if (!billingClient.i()) {
            skuDetailsResponseListener.a(e0_2.j, new ArrayList<>());
        } else if (!billingClient.o) {
            i_2.g("BillingClient", "Querying product details is not supported.");
            skuDetailsResponseListener.a(e0_2.p, new ArrayList<>());
        } else if (billingClient.o(new m0_2(billingClient, productIds, skuDetailsResponseListener), 30000L, new n0_2(skuDetailsResponseListener, 0), billingClient.k()) == null) {
            skuDetailsResponseListener.a(billingClient.m(), new ArrayList<>());
        }

    }


}
