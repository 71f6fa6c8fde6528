/*
 * Exposes the app-wide billing state to screens and turns a chosen product into purchase-flow
 * parameters. The constructor takes the purchases, purchase updates and product details from the
 * billing lifecycle held by DiaryApplication, and the connection state from the purchase
 * repository. Every view model therefore reads the same LiveData objects as the lifecycle and
 * repository. buy builds the flow parameters and posts them, with the product id, on billingFlow,
 * a single-event LiveData, so an observer receives each purchase request once.
 */
package billing2;

import android.app.Application;
import android.util.Pair;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;

import mirario.diary.journal.DiaryApplication;

import model.BookEntity;

import text.StringUtils;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class BillingViewModel extends AndroidViewModel {

    public MutableLiveData<List<Purchase>> purchases;
    /**
     * Delivers each response code with its purchase list at most once per value; purchaseError is
     * assigned this same object.
     */
    public final SingleEventLiveData<Pair<Integer, List<Purchase>>> purchaseUpdates;
    public LiveData<List<BookEntity>> connectionState;

    public MutableLiveData<Map<String, ProductDetails>> productDetails;

    /**
     * The products on offer; PremiumActivity takes its product and price from them.
     */
    public LiveData<Map<String, ProductDetails>> purchaseState;

    /**
     * The response code and purchases of each buy, for PremiumActivity to report a failure.
     */
    public LiveData<Pair<Integer, List<Purchase>>> purchaseError;

    /**
     * Carries the flow parameters paired with the product id that buy was called for.
     */
    public SingleEventLiveData<Pair<BillingFlowParams, String>> billingFlow = new SingleEventLiveData<>();


    public BillingViewModel(Application application) {
        super(application);

        purchases = ((DiaryApplication) application).getBillingLifecycle().purchases;
        purchaseUpdates = ((DiaryApplication) application).getBillingLifecycle().purchaseUpdates;
        // purchaseState and productDetails both point to the lifecycle's subsSkuDetails, so they
        // always hold the same map.
        purchaseState = ((DiaryApplication) application).getBillingLifecycle().subsSkuDetails;
        productDetails = ((DiaryApplication) application).getBillingLifecycle().subsSkuDetails;
        purchaseError = purchaseUpdates;
        connectionState = ((DiaryApplication) application).getPurchaseRepository().connectionState;

    }

    public void buy(ProductDetails productItem, String accountId) {
        String productId = productItem.getProductId();
        // When StringUtils.isEmpty holds, a fresh random UUID is used instead, so the flow is
        // built with a generated account id.
        if (StringUtils.isEmpty(accountId)) {
            accountId = UUID.randomUUID().toString();
        }

        // The library checks the parameters and throws on a product it cannot buy.
        BillingFlowParams.ProductDetailsParams productParams = BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(productItem).build();
        BillingFlowParams purchaseParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(Collections.singletonList(productParams))
                .setObfuscatedAccountId(accountId).build();

        // postValue hands the pair to the main thread, where setValue marks it pending so one
        // observer delivery takes it.
        billingFlow.postValue(new Pair<BillingFlowParams, String>(purchaseParams, productId));
    }


}
