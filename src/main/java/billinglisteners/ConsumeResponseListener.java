package billinglisteners;

import com.android.billingclient.api.BillingResult;

/**
 * Told how a consume request ended.
 */
public interface ConsumeResponseListener {
    void onResponse(BillingResult result);
}
