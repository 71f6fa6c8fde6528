/*
 * Starts the store's buy flow with the billing client that the lifecycle holds, for the given
 * activity and flow params. When the launch is not OK, it logs the result; nothing is returned or
 * retried.
 */
package app.billing;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;

import logging.Logger;

import mirario.diary.journal.common.BillingActivity;
import mirario.diary.journal.newbilling.billing.BillingClientLifecycle;

/**
 * Opens the store's buy screen over the activity; the result reaches
 * BillingClientLifecycle.onPurchasesUpdated.
 */
public final class PurchaseUpdateTask implements Runnable {

    public final BillingClientLifecycle lifecycle;
    public final BillingActivity activity;
    public final BillingFlowParams params;

    public PurchaseUpdateTask(BillingClientLifecycle lifecycle, BillingActivity activity, BillingFlowParams params) {
        this.lifecycle = lifecycle;
        this.activity = activity;
        this.params = params;
    }

    @Override
    public final void run() {
        BillingResult billingResult = lifecycle.billingClient.launchBillingFlow(activity, params);
        // Only the launch is checked here. OK means the buy screen opened, not that anything was
        // bought.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            Logger.log("launchBillingFlow %s", billingResult);
        }
    }
}
