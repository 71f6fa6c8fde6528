/*
 * Checks purchase tokens against the store's in-app purchase history and saves a status for each
 * token the history confirms. run first takes the shared BillingClientLifecycle instance; if it or
 * its client is missing, it posts true to the dao's errorState and stops. Otherwise it starts an
 * asynchronous history query and returns. The callback keeps only the records that are listed,
 * have a product and carry a valid signature, then hands all their statuses to the dao in one
 * saveStatuses call.
 */
package database;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.QueryPurchaseHistoryParams;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.billing2.OneTimePurchaseRepository;

import logging.Logger;

import mirario.diary.journal.newbilling.billing.BillingClientLifecycle;
import mirario.diary.journal.newbilling.billing.Security;

import model.BookEntity;

import repository.DatabaseExecutor;

/**
 * Saves the statuses of the given purchase tokens (restored from the store's history, or the
 * stored ones being refreshed) as the store's purchase history confirms them: a token the history
 * does not hold with a valid signature is dropped.
 */
public final class ItemsSaveTask implements Runnable {

    /**
     * Supplies the dao: errorState reports failures and saveStatuses stores the result.
     */
    public final DatabaseExecutor databaseExecutor;

    /**
     * Checked with contains against each record's token string, so only elements equal to that
     * string match.
     */
    public final List<?> purchaseTokens;

    public ItemsSaveTask(DatabaseExecutor databaseExecutor, List<?> purchaseTokens) {
        this.databaseExecutor = databaseExecutor;
        this.purchaseTokens = purchaseTokens;
    }

    @Override
    public final void run() {
        BillingClientLifecycle lifecycle = BillingClientLifecycle.instance;
        // Without a client the history cannot be read, so nothing is saved.
        if (lifecycle == null || lifecycle.billingClient == null) {
            databaseExecutor.dao.errorState.postValue(true);
            return;
        }
        QueryPurchaseHistoryParams params = QueryPurchaseHistoryParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build();
        // The callback runs after run has returned, so the save happens later and not inside run.
        lifecycle.billingClient.queryPurchaseHistoryAsync(params, (billingResult, records) -> {
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || records == null) {
                Logger.log("purchase history %s", billingResult);
                databaseExecutor.dao.errorState.postValue(true);
                return;
            }
            List<BookEntity> statuses = new ArrayList<>();
            for (PurchaseHistoryRecord record : records) {
                // Records with no products are skipped because the status below is built from
                // get(0).
                if (!purchaseTokens.contains(record.getPurchaseToken()) || record.getProducts().isEmpty()) {
                    continue;
                }
                try {
                    if (Security.verifyPurchase(BillingClientLifecycle.BASE_64_ENCODED_PUBLIC_KEY, record.getOriginalJson(), record.getSignature())) {
                        statuses.add(OneTimePurchaseRepository.newStatus(record.getProducts().get(0), record.getPurchaseToken(), null, true));
                    }
                } catch (IOException e) {
                    // A failed check drops only this record; the loop goes on with the rest.
                    Logger.error(e, "verify restored purchase");
                }
            }
            // Called even when no record matched, with an empty list.
            databaseExecutor.dao.saveStatuses(statuses);
        });
    }
}
