package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the Google Play store, which this machine lacks. The served billing library's own
 * client reaches the store only through the Play Store app's bound billing service, so the app's
 * BillingClientLifecycle builds this client in its place; everything the app does with it goes
 * through the served library's public BillingClient API.
 * <p>
 * The store offers one product, the one-time ("inapp") mirario_lifetime with its price, and
 * answers unpaid: it owns no purchase and its purchase history is empty. Only a test's own call to
 * {@link #pay} buys: while the app has the buy screen open, the purchase the test signed becomes
 * owned, enters the history and reaches the app's listener, as after a payment. It answers every
 * listener on the main thread, as the library does. Features it lacks answer FEATURE_NOT_SUPPORTED.
 */
public final class PlayStoreBillingClient extends BillingClient {

    /**
     * The products on offer, as the store describes them.
     */
    static final String[] CATALOG = {
            "{\"productId\":\"mirario_lifetime\",\"type\":\"inapp\",\"title\":\"Premium (Diary)\","
                    + "\"name\":\"Premium\",\"description\":\"All premium features, for life\","
                    + "\"oneTimePurchaseOfferDetails\":{\"priceAmountMicros\":4990000,"
                    + "\"priceCurrencyCode\":\"USD\",\"formattedPrice\":\"$4.99\"}}"};

    /**
     * The client that a test's payment goes to: the last one created.
     */
    static PlayStoreBillingClient current;

    final PurchasesUpdatedListener listener;
    final Handler mainHandler = new Handler(Looper.getMainLooper());
    final List<Purchase> owned = new ArrayList<>();
    final List<PurchaseHistoryRecord> history = new ArrayList<>();
    final Set<String> acknowledged = new HashSet<>();
    int state = ConnectionState.DISCONNECTED;
    boolean buyScreenOpen;

    public PlayStoreBillingClient(Context context, PurchasesUpdatedListener listener) {
        this.listener = listener;
        current = this;
    }

    /**
     * For tests: the buyer pays in the open buy screen, and the store sells the purchase whose
     * data and signature the test made.
     */
    public static void pay(String purchaseJson, String signature) throws JSONException {
        PlayStoreBillingClient store = current;
        if (store == null || !store.buyScreenOpen) {
            throw new IllegalStateException("no buy screen is open");
        }
        Purchase purchase = new Purchase(purchaseJson, signature);
        store.buyScreenOpen = false;
        store.owned.add(purchase);
        store.history.add(new PurchaseHistoryRecord(purchaseJson, signature));
        List<Purchase> purchases = new ArrayList<>();
        purchases.add(purchase);
        store.mainHandler.post(() -> store.listener.onPurchasesUpdated(result(BillingResponseCode.OK), purchases));
    }

    /**
     * For tests: whether the app acknowledged the purchase with this token.
     */
    public static boolean isAcknowledged(String purchaseToken) {
        return current != null && current.acknowledged.contains(purchaseToken);
    }

    static BillingResult result(int responseCode) {
        return BillingResult.newBuilder().setResponseCode(responseCode).build();
    }

    final BillingResult connectionResult() {
        return result(isReady() ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED);
    }

    /**
     * The answer to a request about one purchase: it needs the connection and an owned purchase.
     */
    final int ownedPurchaseCode(String purchaseToken) {
        if (!isReady()) {
            return BillingResponseCode.SERVICE_DISCONNECTED;
        }
        for (Purchase purchase : owned) {
            if (purchase.getPurchaseToken().equals(purchaseToken)) {
                return BillingResponseCode.OK;
            }
        }
        return BillingResponseCode.ITEM_NOT_OWNED;
    }

    @Override
    public void startConnection(BillingClientStateListener stateListener) {
        state = ConnectionState.CONNECTING;
        mainHandler.post(() -> {
            state = ConnectionState.CONNECTED;
            stateListener.onBillingSetupFinished(result(BillingResponseCode.OK));
        });
    }

    @Override
    public void endConnection() {
        state = ConnectionState.CLOSED;
    }

    @Override
    public boolean isReady() {
        return state == ConnectionState.CONNECTED;
    }

    @Override
    public int getConnectionState() {
        return state;
    }

    @Override
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        buyScreenOpen = isReady();
        return connectionResult();
    }

    @Override
    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener detailsListener) {
        BillingResult result = connectionResult();
        List<ProductDetails> details = new ArrayList<>();
        try {
            for (String product : CATALOG) {
                details.add(new ProductDetails(product));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        mainHandler.post(() -> detailsListener.onProductDetailsResponse(result, isReady() ? details : new ArrayList<>()));
    }

    @Override
    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener purchasesListener) {
        queryPurchasesAsync(ProductType.INAPP, purchasesListener);
    }

    @Override
    public void queryPurchasesAsync(String productType, PurchasesResponseListener purchasesListener) {
        BillingResult result = connectionResult();
        List<Purchase> purchases = new ArrayList<>(isReady() ? owned : new ArrayList<>());
        mainHandler.post(() -> purchasesListener.onQueryPurchasesResponse(result, purchases));
    }

    @Override
    public void queryPurchaseHistoryAsync(QueryPurchaseHistoryParams params, PurchaseHistoryResponseListener historyListener) {
        queryPurchaseHistoryAsync(ProductType.INAPP, historyListener);
    }

    @Override
    public void queryPurchaseHistoryAsync(String productType, PurchaseHistoryResponseListener historyListener) {
        BillingResult result = connectionResult();
        List<PurchaseHistoryRecord> records = isReady() ? new ArrayList<>(history) : null;
        mainHandler.post(() -> historyListener.onPurchaseHistoryResponse(result, records));
    }

    @Override
    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener acknowledgeListener) {
        int code = ownedPurchaseCode(params.getPurchaseToken());
        if (code == BillingResponseCode.OK) {
            acknowledged.add(params.getPurchaseToken());
        }
        mainHandler.post(() -> acknowledgeListener.onAcknowledgePurchaseResponse(result(code)));
    }

    @Override
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener consumeListener) {
        int code = ownedPurchaseCode(params.getPurchaseToken());
        if (code == BillingResponseCode.OK) {
            owned.removeIf(purchase -> purchase.getPurchaseToken().equals(params.getPurchaseToken()));
        }
        mainHandler.post(() -> consumeListener.onConsumeResponse(result(code), params.getPurchaseToken()));
    }

    @Override
    public BillingResult isFeatureSupported(String feature) {
        return result(BillingResponseCode.FEATURE_NOT_SUPPORTED);
    }

    @Override
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener skuListener) {
        mainHandler.post(() -> skuListener.onSkuDetailsResponse(result(BillingResponseCode.FEATURE_NOT_SUPPORTED), new ArrayList<>()));
    }

    @Override
    public void getBillingConfigAsync(GetBillingConfigParams params, BillingConfigResponseListener configListener) {
        mainHandler.post(() -> configListener.onBillingConfigResponse(result(BillingResponseCode.FEATURE_NOT_SUPPORTED), null));
    }

    @Override
    public BillingResult showInAppMessages(Activity activity, InAppMessageParams params, InAppMessageResponseListener messageListener) {
        return result(BillingResponseCode.FEATURE_NOT_SUPPORTED);
    }

    @Override
    public void isAlternativeBillingOnlyAvailableAsync(AlternativeBillingOnlyAvailabilityListener availabilityListener) {
        mainHandler.post(() -> availabilityListener.onAlternativeBillingOnlyAvailabilityResponse(result(BillingResponseCode.FEATURE_NOT_SUPPORTED)));
    }

    @Override
    public void createAlternativeBillingOnlyReportingDetailsAsync(AlternativeBillingOnlyReportingDetailsListener detailsListener) {
        mainHandler.post(() -> detailsListener.onAlternativeBillingOnlyTokenResponse(result(BillingResponseCode.FEATURE_NOT_SUPPORTED), null));
    }

    @Override
    public BillingResult showAlternativeBillingOnlyInformationDialog(Activity activity, AlternativeBillingOnlyInformationDialogListener dialogListener) {
        return result(BillingResponseCode.FEATURE_NOT_SUPPORTED);
    }

    @Override
    public void isExternalOfferAvailableAsync(ExternalOfferAvailabilityListener availabilityListener) {
        mainHandler.post(() -> availabilityListener.onExternalOfferAvailabilityResponse(result(BillingResponseCode.FEATURE_NOT_SUPPORTED)));
    }

    @Override
    public void createExternalOfferReportingDetailsAsync(ExternalOfferReportingDetailsListener detailsListener) {
        mainHandler.post(() -> detailsListener.onExternalOfferReportingDetailsResponse(result(BillingResponseCode.FEATURE_NOT_SUPPORTED), null));
    }

    @Override
    public BillingResult showExternalOfferInformationDialog(Activity activity, ExternalOfferInformationDialogListener dialogListener) {
        return result(BillingResponseCode.FEATURE_NOT_SUPPORTED);
    }
}
