package mirario.diary.journal.newbilling.billing;

import android.app.Application;
import android.util.Pair;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.OnLifecycleEvent;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PlayStoreBillingClient;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.billing.QueryPurchasesTask;

import billing2.SingleEventLiveData;

import logging.Logger;

/**
 * The app's one connection to the store's billing. Every screen adds it to its lifecycle: on
 * create it connects if needed and queries the purchases. The store's purchases and product
 * details are kept in LiveData, and requests wait until the store is connected.
 */
public final class BillingClientLifecycle implements LifecycleObserver, PurchasesUpdatedListener, BillingClientStateListener {

    /**
     * The key the store signs this app's purchases with, from the store's console. It ships as
     * the placeholder, which the purchase query refuses to verify with.
     */
    public static String BASE_64_ENCODED_PUBLIC_KEY = "CONSTRUCT_YOUR_KEY_AND_PLACE_IT_HERE";

    public static volatile BillingClientLifecycle instance;

    public final Application application;

    public BillingClient billingClient;

    /**
     * The store's verified purchases, posted when their set of order ids changes.
     */
    public final MutableLiveData<List<Purchase>> purchases = new MutableLiveData<>();

    /**
     * Purchases for the screens to register.
     */
    public final SingleEventLiveData<List<Purchase>> purchaseUpdateEvent = new SingleEventLiveData<>();

    /**
     * The response code and purchases of each buy.
     */
    public final SingleEventLiveData<Pair<Integer, List<Purchase>>> purchaseUpdates = new SingleEventLiveData<>();

    /**
     * The same results, under the name PremiumActivity resets them by when it pauses.
     */
    public final MutableLiveData<Pair<Integer, List<Purchase>>> purchaseUpdateResult = purchaseUpdates;

    /**
     * The products on offer, keyed by product id.
     */
    public final MutableLiveData<Map<String, ProductDetails>> subsSkuDetails = new MutableLiveData<>();

    /**
     * Requests waiting for the connection; all of them run once it is set up.
     */
    public final List<Runnable> pendingRequests = new ArrayList<>();

    public BillingClientLifecycle(Application application) {
        this.application = application;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void create() {
        if (billingClient == null) {
            // The store stand-in in place of BillingClient.newBuilder(application).setListener(this)
            // .enablePendingPurchases().build(), whose client needs the Play Store app (see README).
            billingClient = new PlayStoreBillingClient(application, this);
        }
        executeServiceRequest(new QueryPurchasesTask(this));
    }

    /**
     * Runs the request now when the store is connected; otherwise it waits for the connection,
     * which is started unless it already is.
     */
    public void executeServiceRequest(Runnable request) {
        if (billingClient.isReady()) {
            request.run();
            return;
        }
        pendingRequests.add(request);
        if (billingClient.getConnectionState() != BillingClient.ConnectionState.CONNECTING) {
            billingClient.startConnection(this);
        }
    }

    public void executeRequest(Runnable request) {
        executeServiceRequest(request);
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        List<Runnable> requests = new ArrayList<>(pendingRequests);
        pendingRequests.clear();
        // Without a connection the waiting requests are dropped; the next one connects again.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            Logger.log("billing setup %s", billingResult);
            return;
        }
        for (Runnable request : requests) {
            request.run();
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        Logger.log("billing service disconnected");
    }

    /**
     * A finished buy is posted for the screens. When the store now owns the product, the
     * purchases are queried: they are verified, acknowledged and registered there.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchasesList) {
        int responseCode = billingResult.getResponseCode();
        purchaseUpdates.postValue(new Pair<>(responseCode, purchasesList));
        if (responseCode == BillingClient.BillingResponseCode.OK
                || responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            executeServiceRequest(new QueryPurchasesTask(this));
        }
    }
}
