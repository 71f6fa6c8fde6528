/*
 * Shows each consume result and its purchase token in a long toast on the given activity. The
 * consume callback is not assumed to arrive on the UI thread, so the toast is posted through
 * runOnUiThread rather than shown directly.
 */
package app.billing;

import android.app.Activity;
import android.widget.Toast;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;

public final class ToastPurchaseListener implements ConsumeResponseListener {

    public final Activity activity;

    public ToastPurchaseListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                Toast.makeText(ToastPurchaseListener.this.activity, String.format("response %s, token %s", billingResult, purchaseToken), Toast.LENGTH_LONG).show();
            }
        });
    }
}
