package billinglisteners;

import com.android.billingclient.api.BillingResult;

/**
 * Told how an acknowledge request ended, with the token of the purchase when the store named it.
 */
public interface AcknowledgeResponseListener {
    void onResponse(BillingResult result, String purchaseToken);
}
