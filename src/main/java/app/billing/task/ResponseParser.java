package app.billing.task;

import android.os.Bundle;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;

/**
 * Reads the result of a store call from the bundle it answered with.
 */
public final class ResponseParser {

    private ResponseParser() {
    }

    /**
     * OK gives the shared BillingResults.OK; a missing bundle gives an error result that names the
     * call.
     */
    public static BillingResult parse(Bundle response, String call) {
        if (response == null) {
            billingutil.Logger.warn("BillingClient", call + " got null owned items list");
            return BillingResults.result(BillingClient.BillingResponseCode.ERROR, call + " got null owned items list");
        }
        int responseCode = response.getInt("RESPONSE_CODE", BillingClient.BillingResponseCode.ERROR);
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            return BillingResults.OK;
        }
        billingutil.Logger.warn("BillingClient", call + " failed. Response code: " + responseCode);
        return BillingResults.result(responseCode, billingutil.Logger.getDebugMessage(response, "BillingClient"));
    }
}
