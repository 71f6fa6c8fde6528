package premiumobserver;

import android.util.Pair;
import android.widget.Toast;

import androidx.lifecycle.Observer;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import java.util.List;

import logging.Logger;

import mirario.diary.journal.R;
import mirario.diary.journal.premium.PremiumActivity;

/**
 * Tells the user when a buy failed.
 */
public final class PurchaseErrorObserver implements Observer<Pair<Integer, List<Purchase>>> {

    public final PremiumActivity activity;

    public PurchaseErrorObserver(PremiumActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onChanged(Pair<Integer, List<Purchase>> result) {
        if (result == null) {
            return;
        }
        int responseCode = result.first;
        // -1234 is the reset PremiumActivity sets when it pauses. A cancelled buy needs no message,
        // and an owned product arrives through the purchase query.
        if (responseCode == BillingClient.BillingResponseCode.OK
                || responseCode == BillingClient.BillingResponseCode.USER_CANCELED
                || responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED
                || responseCode == -1234) {
            return;
        }
        Logger.log("purchase failed %s", responseCode);
        Toast.makeText(activity, R.string.connection_exception, Toast.LENGTH_SHORT).show();
    }
}
