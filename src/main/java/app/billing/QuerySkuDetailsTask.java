/*
 * Requests product details for caller-built QueryProductDetailsParams and publishes them to the
 * lifecycle's subsSkuDetails LiveData as a map from product id to details. run creates the
 * listener and issues the asynchronous query through the lifecycle's billing client. Only an OK
 * response changes the LiveData. Every other code leaves the previous value in place and is either
 * logged or ignored.
 */
package app.billing;

import timber.log.Timber;
import androidx.lifecycle.MutableLiveData;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.QueryProductDetailsParams;

import mirario.diary.journal.newbilling.billing.BillingClientLifecycle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;


/**
 * Queries Google Play Billing for product details.
 */
public final class QuerySkuDetailsTask implements Runnable {

    public final BillingClientLifecycle lifecycle;
    public final QueryProductDetailsParams productIds;

    /**
     * The params are used unchanged, so the caller decides which product ids and which product
     * type are queried.
     */
    public QuerySkuDetailsTask(BillingClientLifecycle lifecycle, QueryProductDetailsParams productIds) {
        this.lifecycle = lifecycle;
        this.productIds = productIds;
    }

    @Override
    public final void run() {
        // Query SKU details.
        ProductDetailsResponseListener skuDetailsResponseListener = new ProductDetailsResponseListener() {
            @Override
            public final void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
                MutableLiveData mutableLiveData = lifecycle.subsSkuDetails;
                // A null result returns before its code is read, so the LiveData is left
                // untouched.
                if (billingResult == null) {
                    Timber.d("onSkuDetailsResponse: null BillingResult");
                    return;
                }

                int responseCode = billingResult.getResponseCode();
                String debugMessage = billingResult.getDebugMessage();

                switch (responseCode) {
                    case 0: {
                        // Keyed by the product id; a later entry with the same key overwrites an
                        // earlier one.
                        Map<String, ProductDetails> productDetailsHashMap = new HashMap<>();
                        for (ProductDetails productDetails : productDetailsList) {
                            productDetailsHashMap.put(productDetails.getProductId(), productDetails);
                        }
                        // postValue hands the map to the main thread, so this callback may run on
                        // any thread. An empty product list replaces the old value with an empty
                        // map.
                        mutableLiveData.postValue(productDetailsHashMap);
                        productDetailsHashMap.size();
                        break;
                    }
                    // These codes are logged with the debug message and leave the old map in
                    // place.
                    case 3:
                    case 4:
                    case 5:
                    case 6: {
                        Timber.d("onSkuDetailsResponse: %s, %s", responseCode, debugMessage);
                        break;
                    }
                    // These codes end without logging or changing the LiveData.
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

        BillingClient billingClient = lifecycle.billingClient;
        QueryProductDetailsParams productIds = this.productIds;

        billingClient.queryProductDetailsAsync(productIds, skuDetailsResponseListener);

    }


}
