package app.billing.task;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.List;

/**
 * The owned purchases read from the store, or null with the result that ended the reading.
 */
public final class PurchasesResult {
    public final BillingResult result;
    public final List<Purchase> purchases;
    // further code of the outcome; 0 when there is none
    public final int code;

    public PurchasesResult(BillingResult result, List<Purchase> purchases, int code) {
        this.result = result;
        this.purchases = purchases;
        this.code = code;
    }
}
