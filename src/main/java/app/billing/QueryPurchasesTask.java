/*
 * Reconciles the purchases Google Play reports for in-app products with the lifecycle's LiveData
 * and the locally stored books. The listener keeps only purchased, signature-verified purchases
 * and queues an AcknowledgePurchaseTask for each unacknowledged one. When local books exist but no
 * valid purchase does, it may start a RefreshPurchasesTask, gated by the time stored under "lcot".
 * It may then post the purchases to purchaseUpdateEvent, gated by the time under
 * "last_check_token". Last, it posts them to lifecycle.purchases only when their order-id set
 * differs from the one already held.
 */
package app.billing;

import timber.log.Timber;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.QueryPurchasesParams;

import mirario.diary.journal.newbilling.billing.BillingClientLifecycle;
import mirario.diary.journal.newbilling.billing.Security;

import org.threeten.bp.OffsetDateTime;
import org.threeten.bp.temporal.ChronoUnit;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import localdata.LocalDataSource;
import model.BookEntity;
import androidx.preference.PreferenceManager;

/**
 * Query Google Play Billing for existing purchases.
 */
public final class QueryPurchasesTask implements Runnable {

    public final BillingClientLifecycle lifecycle;

    public QueryPurchasesTask(BillingClientLifecycle lifecycle) {
        this.lifecycle = lifecycle;
    }

    @Override
    public final void run() {
        BillingClient billingClient = lifecycle.billingClient;
        // With no billing client the task returns without touching any LiveData.
        if (billingClient == null) {
            Timber.d("queryPurchases billingClient is null");
            return;
        }

        // Query for existing in-app products that have been purchased.
        QueryPurchasesParams.Builder tagBuilder = QueryPurchasesParams.newBuilder();
        tagBuilder.setProductType("inapp");
        PurchasesResponseListener queryPurchasesListener = new PurchasesResponseListener() {
            @Override
            public final void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchasesList) {
                // A failed query or an empty purchase list skips everything below, so
                // lifecycle.purchases keeps its previous value rather than being cleared.
                if (billingResult.getResponseCode() == 0 && !purchasesList.isEmpty()) {
                    //Collect list of purchased items from each user's purchase
                    ArrayList<Purchase> purchasedItemsList = new ArrayList<>();

                    for (Purchase purchase : purchasesList) {
                        // 1 is Purchase.PurchaseState.PURCHASED, so pending purchases are never
                        // verified, acknowledged or posted.
                        if (1 == purchase.getPurchaseState()) {
                            purchasedItemsList.add(purchase);
                        }
                    }

                    // Verifying the purchases.
                    ArrayList<Purchase> validPurchases = new ArrayList<>();
                    for (Purchase purchase : purchasedItemsList) {
                        boolean isValid = false;
                        String signedData = purchase.getOriginalJson();
                        String signature = purchase.getSignature();
                        String publicKey = BillingClientLifecycle.BASE_64_ENCODED_PUBLIC_KEY;
                        // A key containing this marker makes the whole callback throw as soon as
                        // one purchased item is checked, so no purchase is processed.
                        if (publicKey.contains("CONSTRUCT_YOUR")) {
                            throw new RuntimeException("Please update your app's public key at: BASE_64_ENCODED_PUBLIC_KEY");
                        }
                        // An IOException leaves isValid false, which drops only this purchase
                        // while the others are still checked.
                        try {
                            isValid = Security.verifyPurchase(publicKey, signedData, signature);
                        } catch (IOException e) {
                            Timber.e(e, "Got an exception trying to validate a purchase: ");
                        }
                        if (isValid) {
                            validPurchases.add(purchase);
                        }
                    }

                    // Acknowledge purchases that have not been acknowledged yet.
                    validPurchases.size();
                    for (Purchase purchase : validPurchases) {
                        if (!purchase.isAcknowledged()) {
                            String purchaseToken = purchase.getPurchaseToken();
                            // Each acknowledgement runs as its own service request and is not
                            // awaited, so the purchases posted below carry the isAcknowledged
                            // flags Play reported.
                            lifecycle.executeServiceRequest(new AcknowledgePurchaseTask(lifecycle, purchaseToken));
                        }
                    }

                    // Fetch the locally stored books.
                    List<BookEntity> bookEntities = LocalDataSource.instance.bookEntities.getValue();
                    // A LiveData that holds no value yet is treated the same as having no local
                    // books.
                    if (bookEntities == null) {
                        bookEntities = new ArrayList<>();
                    }

                    boolean hasLocalBooks = !bookEntities.isEmpty();
                    boolean wantToRefresh = false;

                    if (hasLocalBooks && validPurchases.isEmpty()) {
                        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(lifecycle.application);
                        String lastCheckOn = defaultSharedPreferences.getString("lcot", null);
                        if (lastCheckOn != null) {
                            // Example: with now 11:00 the window starts at lcon 10:00, so a stored
                            // 10:30 skips the refresh, while a stored 09:30 triggers it.
                            OffsetDateTime lastCheckOnTime = OffsetDateTime.parse(lastCheckOn);
                            OffsetDateTime lcon = OffsetDateTime.now().minusHours(1L);
                            // A stored time outside the window from an hour before now to an
                            // hour after it triggers a refresh; a missing timestamp always does.
                            if (!lcon.isAfter(lastCheckOnTime) && !lastCheckOnTime.isAfter(OffsetDateTime.now().plusHours(1L))) {
                                lastCheckOnTime.until(lcon, ChronoUnit.MINUTES);
                            } else {
                                wantToRefresh = true;
                            }
                        } else {
                            wantToRefresh = true;
                        }

                        if (wantToRefresh) {
                            AsyncTask.execute(new RefreshPurchasesTask(lifecycle));
                            // The time is saved synchronously with commit right after the refresh
                            // is queued. This run then ends without posting anything, and later
                            // runs within the window skip the refresh.
                            defaultSharedPreferences.edit().putString("lcot", OffsetDateTime.now().toString()).commit();
                            return;
                        }
                    }

                    // default to posting empty list
                    if (validPurchases.isEmpty()) {
                        // With no valid purchases the LiveData is cleared here, whatever the
                        // order-id comparison further down decides.
                        lifecycle.purchases.postValue(Collections.emptyList());
                    }

                    wantToRefresh = false;

                    // The sku check only does work when both lists are non-empty. With no valid
                    // purchases the body of the try is skipped and skuHasChanged stays false.
                    if (hasLocalBooks || validPurchases.isEmpty()) {
                        boolean skuHasChanged = false;

                        // If neither is empty then check if a sku has changed.
                        try {
                            if (!validPurchases.isEmpty()) {
                                // Compares the first product of the first valid purchase with the
                                // first local book's sku. Any exception, such as a failed cast or
                                // an empty product list, counts as no change.
                                ArrayList<String> skuList = (ArrayList<String>) validPurchases.get(0).getProducts();
                                //use first available skuId
                                String sku = skuList.get(0);
                                if (sku != null && !bookEntities.isEmpty()) {
                                    String skuId = bookEntities.get(0).sku;
                                    if (skuId != null) {
                                        skuId.equals(sku);
                                        skuHasChanged = !skuId.equals(sku);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            Timber.e(e, "error skuHasChanged");
                            skuHasChanged = false;
                        }
                        if (skuHasChanged) {
                            wantToRefresh = true;
                        }
                    }

                    // Post the purchases when there are no local books, or when the sku has changed.
                    if ((!hasLocalBooks && !validPurchases.isEmpty()) || wantToRefresh) {
                        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(lifecycle.application);
                        String lastCheckOn = pref.getString("last_check_token", null);
                        // Treated as stale unless the stored time lies between six hours before
                        // now and one hour after. With now 12:00, a stored 08:00 suppresses the
                        // event and a stored 05:00 does not. This task never writes that key.
                        boolean wasLastCheckOnMoreThan6HoursAgo = true;

                        if (lastCheckOn != null) {
                            OffsetDateTime lastCheckOnTime = OffsetDateTime.parse(lastCheckOn);
                            OffsetDateTime now = OffsetDateTime.now().minusHours(6L);
                            if (!now.isAfter(lastCheckOnTime) && !lastCheckOnTime.isAfter(OffsetDateTime.now().plusHours(1L))) {
                                lastCheckOnTime.until(now, ChronoUnit.MINUTES);
                                wasLastCheckOnMoreThan6HoursAgo = false;
                            }
                        }

                        if (wasLastCheckOnMoreThan6HoursAgo) {
                            // Posted as an event whatever the order-id comparison below decides.
                            lifecycle.purchaseUpdateEvent.postValue(validPurchases);
                        }
                    }

                    // getValue may not yet show a postValue made earlier in this callback, because
                    // postValue applies the value later on the main thread.
                    List<Purchase> purchases = lifecycle.purchases.getValue();
                    if (purchases == null) {
                        purchases = Collections.emptyList();
                    }


                    Arrays.toString(purchases.toArray());
                    Arrays.toString(validPurchases.toArray());

                    // Comparing sets of order ids ignores order and duplicates. Old {A, B} and new
                    // {B, A} are equal, so nothing further is posted.
                    Set<String> oldPurchases = new HashSet<>();
                    for (Purchase purchase : purchases) {
                        String orderId = purchase.getOrderId();
                        oldPurchases.add(orderId);
                    }

                    Set<String> newPurchases = new HashSet<>();
                    for (Purchase purchase : validPurchases) {
                        String orderId = purchase.getOrderId();
                        newPurchases.add(orderId);
                    }

                    if (oldPurchases.equals(newPurchases)) {
                        return;
                    }

                    lifecycle.purchases.postValue(validPurchases);
                }
            }
        };
        // run returns right after issuing the query, and all the work above happens when Play
        // answers.
        billingClient.queryPurchasesAsync(tagBuilder.build(), queryPurchasesListener);
    }
}
