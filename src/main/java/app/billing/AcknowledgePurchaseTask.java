/*
 * Acknowledges one purchase with Google Play Billing, and is queued through the lifecycle's
 * executeServiceRequest by QueryPurchasesTask for each valid purchase that is not yet
 * acknowledged. run builds the request from the stored token and hands it to the lifecycle's
 * billing client. The result arrives later on the listener, which only logs a failed outcome and
 * does not retry.
 */
package app.billing;

import timber.log.Timber;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;

import mirario.diary.journal.newbilling.billing.BillingClientLifecycle;

public final class AcknowledgePurchaseTask implements Runnable {

    public final BillingClientLifecycle lifecycle;
    public final String purchaseToken;

    public AcknowledgePurchaseTask(BillingClientLifecycle lifecycle, String purchaseToken) {
        this.lifecycle = lifecycle;
        this.purchaseToken = purchaseToken;
    }

    @Override
    public final void run() {
        String token = purchaseToken;
        // A null token fails at once on the running thread, before any request reaches the billing
        // client.
        if (token == null) {
            throw new IllegalArgumentException("Purchase token must be set");
        }

        AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(token).build();

        BillingClient billingClient = lifecycle.billingClient;
        AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
            @Override
            public final void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                int responseCode = billingResult.getResponseCode();
                String debugMessage = billingResult.getDebugMessage();
                // 0 is the library's OK code. Any other code is only logged with the token, so the
                // purchase stays unacknowledged and QueryPurchasesTask queues it again on its next
                // run.
                if (responseCode != 0) {
                    Timber.d("error acknowledge %s, %s, %s", responseCode, debugMessage, purchaseToken);
                }
            }
        };

        billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
    }
}
