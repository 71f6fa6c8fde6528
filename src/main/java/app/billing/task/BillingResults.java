package app.billing.task;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;

/**
 * The results the billing calls report without asking the store. OK is one shared instance, so a
 * parsed answer can be compared with it by identity.
 */
public final class BillingResults {
    public static final BillingResult OK = result(BillingClient.BillingResponseCode.OK, "");
    public static final BillingResult TIMEOUT = result(BillingClient.BillingResponseCode.SERVICE_TIMEOUT, "Timeout communicating with service.");
    public static final BillingResult SERVICE_ERROR = result(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED, "Service connection is disconnected.");
    public static final BillingResult DECODE_ERROR = result(BillingClient.BillingResponseCode.ERROR, "An internal error occurred.");

    private BillingResults() {
    }

    public static BillingResult result(int responseCode, String debugMessage) {
        return BillingResult.newBuilder().setResponseCode(responseCode).setDebugMessage(debugMessage).build();
    }
}
