package app.billing;

import android.app.Activity;
import android.widget.Toast;

import app.billing.task.j_2;

public final class ToastPurchaseListener implements j_2 {

    public final Activity activity;

    public ToastPurchaseListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void a(r2.h_2 billingResult, String str) {
        // The callback may arrive off the main thread, while a Toast needs a Looper thread, so
        // showing it is posted to the activity's UI thread.
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                Toast.makeText(ToastPurchaseListener.this.activity, String.format("response %s, token %s", billingResult, str), Toast.LENGTH_LONG).show();
            }
        });
    }
}
