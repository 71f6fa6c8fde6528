/*
 * Runs one of three background billing jobs, selected by kind, and reports through a callback
 * rather than a return value. Kind 0 queries owned items page by page from the billing service and
 * hands the collected purchases, or an empty list on error, to a purchases listener. Kind 1
 * consumes a purchase token and reports the outcome to a consume listener. Other kinds check the
 * measurement host's state on its worker thread. The four-argument constructor serves the billing
 * kinds, and the three-argument one always builds kind 2.
 */
package app.billing.task;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.UnmodifiableListIterator;

import android.os.Bundle;
import android.text.TextUtils;

import app.billing.ToastPurchaseListener;

import measurement.AppServiceHolder;
import measurement.Callback;
import measurement.EventUtils;
import measurement.TaskHost;
import measurement.TaskQueueHolder;

import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Callable;

import org.json.JSONException;

public final class PurchaseCallable implements Callable {
    public final int kind;
    public final Object owner;
    public final Object callback;
    public final Object argument;

    /**
     * Fixes kind to 2, so call takes the default branch with the holder as owner.
     */
    public PurchaseCallable(AppServiceHolder holder, Callback callback, String name) {
        this.kind = 2;
        this.owner = holder;
        this.callback = callback;
        this.argument = name;
    }

    @Override
    public final Object call() {
        switch (this.kind) {
            case 0: {
                BillingConnection bld = (BillingConnection) this.owner;
                String itemType = (String) this.argument;
                billingutil.Logger.info("BillingClient", "Querying owned items, item type: ".concat(String.valueOf(itemType)));
                ArrayList list = new ArrayList<>();
                // The extra parameters are built once and reused for every page request.
                Bundle extraParams = billingutil.Logger.createExtraParams(bld.extraParamsSupported, bld.extraOption, bld.libraryVersion);
                String continuationToken = null;
                PurchasesResult purchasesResult;
                // Reads the owned purchases page by page until no continuation token is returned.
                pages: while (true) {
                    Bundle response;
                    try {
                        // The extras-aware query is used only when the connection reports support
                        // for extra parameters; otherwise the older three-argument query is sent
                        // with the same continuation token.
                        if (bld.extraParamsSupported) {
                            response = bld.service.getPurchasesWithExtras(bld.context.getPackageName(), itemType, continuationToken, extraParams);
                        } else {
                            response = bld.service.getPurchases(bld.context.getPackageName(), itemType, continuationToken);
                        }
                    } catch (Exception e) {
                        // Any exception from the service call ends paging with a service error and
                        // no purchases, discarding items already collected from earlier pages.
                        billingutil.Logger.error("BillingClient", "Got exception trying to get purchasesm try to reconnect", e);
                        purchasesResult = new PurchasesResult(BillingResults.SERVICE_ERROR, null, 0);
                        break;
                    }
                    BillingResult result = ResponseParser.parse(response, "getPurchase()");
                    // The result is compared by identity with the shared OK constant, so only that
                    // exact instance lets paging continue.
                    if (result != BillingResults.OK) {
                        purchasesResult = new PurchasesResult(result, null, 0);
                        break;
                    }
                    // The three lists are parallel: index i in the purchase data pairs with index
                    // i in the signatures and item ids, and the loop length comes from the data
                    // list.
                    ArrayList<String> skus = response.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                    ArrayList<String> purchaseData = response.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                    ArrayList<String> signatures = response.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                    for (int i = 0; i < purchaseData.size(); i++) {
                        String data = purchaseData.get(i);
                        String signature = signatures.get(i);
                        billingutil.Logger.info("BillingClient", "Sku is owned: ".concat(String.valueOf((String) skus.get(i))));
                        Purchase purchase;
                        try {
                            if (false) {
                                throw (JSONException) null;
                            }
                            purchase = new Purchase(data, signature);
                        } catch (JSONException e) {
                            // One undecodable purchase aborts the whole query with a decode error,
                            // dropping every purchase gathered so far.
                            billingutil.Logger.error("BillingClient", "Got an exception trying to decode the purchase!", e);
                            purchasesResult = new PurchasesResult(BillingResults.DECODE_ERROR, null, 0);
                            break pages;
                        }
                        // An empty token is only logged; the purchase is still added to the
                        // result.
                        if (TextUtils.isEmpty(purchase.getPurchaseToken())) {
                            billingutil.Logger.warn("BillingClient", "BUG: empty/null token!");
                        }
                        list.add(purchase);
                    }
                    // A page returning the token "abc" triggers another request carrying "abc"; a
                    // page with a null or empty token ends the loop with OK and all accumulated
                    // purchases.
                    continuationToken = response.getString("INAPP_CONTINUATION_TOKEN");
                    billingutil.Logger.info("BillingClient", "Continuation token: ".concat(String.valueOf(continuationToken)));
                    if (TextUtils.isEmpty(continuationToken)) {
                        purchasesResult = new PurchasesResult(BillingResults.OK, list, 0);
                        break;
                    }
                }
                List ownedPurchases = (List) purchasesResult.purchases;
                // Error results carry a null list, so the listener gets an empty immutable list
                // instead of null; a successful query with no purchases passes its empty
                // ArrayList.
                if (ownedPurchases != null) {
                    ((PurchasesResponseListener) this.callback).onQueryPurchasesResponse((BillingResult) purchasesResult.result, ownedPurchases);
                } else {
                    PurchasesResponseListener listener = (PurchasesResponseListener) this.callback;
                    BillingResult result = (BillingResult) purchasesResult.result;
                    UnmodifiableListIterator<Object> emptyIterator = ImmutableList.of().listIterator();
                    listener.onQueryPurchasesResponse(result, ImmutableList.of());
                }
                return null;
            }
            case 1: {
                BillingConnection bld = (BillingConnection) this.owner;
                ConsumeParams params = (ConsumeParams) this.argument;
                ConsumeResponseListener listener = (ConsumeResponseListener) this.callback;
                Objects.requireNonNull(bld);
                // The token is read before the try so the exception path can also report it.
                String token = params.getPurchaseToken();
                try {
                    billingutil.Logger.info("BillingClient", "Consuming purchase with token: " + token);
                    int responseCode;
                    String debugMessage;
                    if (bld.extraParamsSupported) {
                        billingutil.BillingService service = bld.service;
                        String packageName = bld.context.getPackageName();
                        // This is the same support flag already tested above, so within this
                        // branch the library version is always added to the bundle.
                        boolean useApiVersion = bld.extraParamsSupported;
                        String apiVersion = bld.libraryVersion;
                        Bundle bundle = new Bundle();
                        if (useApiVersion) {
                            bundle.putString("playBillingLibraryVersion", apiVersion);
                        }
                        Bundle result = service.consumeWithExtras(packageName, token, bundle);

                        // Code 0 is treated as success below, and the debug message is taken from
                        // the same bundle.
                        responseCode = result.getInt("RESPONSE_CODE");
                        debugMessage = billingutil.Logger.getDebugMessage(result, "BillingClient");
                    } else {
                        // The older consume call returns only a code, so the debug message is left
                        // empty.
                        responseCode = bld.service.consume(bld.context.getPackageName(), token);
                        debugMessage = "";
                    }
                    BillingResult billingResult = BillingResult.newBuilder().setResponseCode(responseCode).setDebugMessage(debugMessage).build();

                    // Both branches pass the same result and token to the listener and differ only
                    // in how they log.
                    if (responseCode == 0) {
                        billingutil.Logger.info("BillingClient", "Successfully consumed purchase.");
                        ((ToastPurchaseListener) listener).onConsumeResponse(billingResult, token);
                    } else {
                        billingutil.Logger.warn("BillingClient", "Error consuming purchase with token. Response code: " + responseCode);
                        ((ToastPurchaseListener) listener).onConsumeResponse(billingResult, token);
                    }
                } catch (Exception e) {
                    // Any failure in the service call or in reading its bundle is reported as a
                    // service error along with the original token.
                    billingutil.Logger.error("BillingClient", "Error consuming purchase!", e);
                    BillingResult serviceError = BillingResults.SERVICE_ERROR;
                    ((ToastPurchaseListener) listener).onConsumeResponse(serviceError, token);
                }
                return null;
            }
            default: {
                ((AppServiceHolder) this.owner).host.checkInitialized();
                TaskQueueHolder queue = ((AppServiceHolder) this.owner).host.taskQueue;
                TaskHost.checkComponent(queue);
                queue.checkOnWorkerThread();
                EventUtils.verify();
                throw null;
            }
        }
    }

    /**
     * The parameter order is owner, argument, callback, which differs from the field order, so
     * callers must follow this signature.
     */
    public PurchaseCallable(BillingConnection bld, Object argument, Object callback, int kind) {
        this.kind = kind;
        this.owner = bld;
        this.argument = argument;
        this.callback = callback;
    }
}
