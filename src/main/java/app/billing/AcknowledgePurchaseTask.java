package app.billing;

import timber.log.Timber;
import android.text.TextUtils;

import mirario.diary.journal.newbilling.billing.BillingClientLifecycle;

import app.billing.task.e0_2;
import app.billing.task.r_2;
import app.billing.task.s_2;

import x5.i_2;

public final class AcknowledgePurchaseTask implements Runnable {

    public final BillingClientLifecycle lifecycle;
    public final String purchaseToken;

    public AcknowledgePurchaseTask(BillingClientLifecycle lifecycle, String s) {
        this.lifecycle = lifecycle;
        this.purchaseToken = s;
    }

    @Override
    public final void run() {
        String str = purchaseToken;
        // A null token throws before any client check; an empty one is reported through the
        // listener below.
        if (str == null) {
            throw new IllegalArgumentException("Purchase token must be set");
        }

        r2.b_2 acknowledgePurchaseParams = new r2.b_2();
        acknowledgePurchaseParams.a = str;

        r2.e billingClient = lifecycle.billingClient;
        // Non-zero codes are only logged along with the token; nothing retries the
        // acknowledgement.
        r2.c_2 acknowledgePurchaseResponseListener = new r2.c_2() {
            @Override
            public final void a(r2.h_2 billingResult) {
                int responseCode = billingResult.a;
                String debugMessage = billingResult.b;
                if (responseCode != 0) {
                    Timber.d("error acknowledge %s, %s, %s", responseCode, debugMessage, purchaseToken);
                }
            }
        };

        // Order matters: connection state is checked before the token and the k flag, so a
        // disconnected client always reports e0_2.j.
        if (!billingClient.i()) {
            acknowledgePurchaseResponseListener.a(e0_2.j);
        } else if (TextUtils.isEmpty(acknowledgePurchaseParams.a)) {
            i_2.g("BillingClient", "Please provide a valid purchase token.");
            acknowledgePurchaseResponseListener.a(e0_2.g);
        } else if (!billingClient.k) {
            acknowledgePurchaseResponseListener.a(e0_2.b);
        } else if (billingClient.o(new r_2(billingClient, acknowledgePurchaseParams, acknowledgePurchaseResponseListener, 0), 30000L, new s_2(acknowledgePurchaseResponseListener, 0), billingClient.k()) == null) {
            acknowledgePurchaseResponseListener.a(billingClient.m());
        }
    }
}
