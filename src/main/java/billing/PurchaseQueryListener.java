package billing;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;

import java.util.List;

import app.billing.ToastPurchaseListener;

import mirario.diary.journal.common.BillingActivity;
import mirario.diary.journal.newbilling.billing.BillingClientLifecycle;

/**
 * The debug "consume token" action: every purchase the store answers with is consumed, so it can
 * be bought again, and the activity shows the unpaid state. The listener toasts each result.
 */
public final class PurchaseQueryListener implements PurchasesResponseListener {

    public final BillingClientLifecycle lifecycle;
    public final BillingActivity activity;
    public final ToastPurchaseListener listener;

    public PurchaseQueryListener(BillingClientLifecycle lifecycle, BillingActivity activity, ToastPurchaseListener listener) {
        this.lifecycle = lifecycle;
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public final void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
        // A failed query or an empty list is shown with no token.
        if (purchases.isEmpty()) {
            listener.onConsumeResponse(billingResult, null);
        }
        for (Purchase purchase : purchases) {
            ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
            lifecycle.billingClient.consumeAsync(params, listener);
        }
        BillingActivity.applyPurchaseState(activity, false, null, null);
    }
}
