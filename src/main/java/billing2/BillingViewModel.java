package billing2;

import android.app.Application;
import android.text.TextUtils;
import android.util.Pair;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.q_2;
import androidx.lifecycle.s_2;

import com.android.billingclient.api.Purchase;

import app.billing.task.ProductItem;
import app.billing.task.PurchaseRecord;

import mirario.diary.journal.DiaryApplication;

import helper.ActivityHelper;

import immutable.FrozenList;

import lists.ListUtils;

import text.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Exposes billing state from the application's billing lifecycle and purchase repository, and
 * builds purchase parameters for billingFlow.
 */
public final class BillingViewModel extends AndroidViewModel {

    public s_2<List<Purchase>> purchases;
    public final SingleEventLiveData<Pair<Integer, List<Purchase>>> purchaseUpdates;
    public q_2 connectionState;

    public s_2<Map<String, ProductItem>> productDetails;

    /**
     * A single-event source, so each purchase request reaches an observer only once.
     */
    public SingleEventLiveData<Pair<PurchaseRecord, String>> billingFlow = new SingleEventLiveData<>();


    public BillingViewModel(Application application) {
        super(application);

        // The application must be a DiaryApplication, or these casts throw.
        purchases = ((DiaryApplication) application).getBillingLifecycle().purchases;
        purchaseUpdates = ((DiaryApplication) application).getBillingLifecycle().purchaseUpdates;
        s_2<Map<String, ProductItem>> productDetailsSource = ((DiaryApplication) application).getBillingLifecycle().productDetailsSource;
        productDetails = ((DiaryApplication) application).getBillingLifecycle().productDetails;
        connectionState = ((DiaryApplication) application).getPurchaseRepository().connectionState;

    }

    public void launchBillingFlow(ProductItem productItem, String accountId) {
        String productId = productItem.productId;
        // An empty accountId is replaced by a random UUID, so each such call gets a different id.
        if (StringUtils.isEmpty(accountId)) {
            accountId = UUID.randomUUID().toString();
        }

        PurchaseRecord.ProductParams.Builder paramsBuilder = new PurchaseRecord.ProductParams.Builder();
        paramsBuilder.productItem = productItem;
        // Without offer details, offerToken stays null and reaches the check below.
        if (productItem.getOfferDetails() != null) {
            paramsBuilder.offerToken = productItem.getOfferDetails().offerToken;
        }
        ActivityHelper.checkNotNull(paramsBuilder.productItem, "ProductDetails is required for constructing ProductDetailsParams.");
        ActivityHelper.checkNotNull(paramsBuilder.offerToken, "offerToken is required for constructing ProductDetailsParams.");
        FrozenList productDetailsParamsList = FrozenList.of(new PurchaseRecord.ProductParams(paramsBuilder));

        // Rules: no entry is null, all entries share the first entry's product type unless it is
        // play_pass_subs, and all share its package name unless either entry is play_pass_subs.
        ArrayList list = new ArrayList<>(productDetailsParamsList);
        boolean notEmpty = !list.isEmpty();
        if (!notEmpty) {
            throw new IllegalArgumentException("Details of the products must be provided.");
        }
        PurchaseRecord.ProductParams firstParams = (PurchaseRecord.ProductParams) list.get(0);
        for (int i = 0; i < list.size(); i++) {
            PurchaseRecord.ProductParams params = (PurchaseRecord.ProductParams) list.get(i);
            if (params == null) {
                throw new IllegalArgumentException("ProductDetailsParams cannot be null.");
            }
            if (i != 0 && !params.productItem.productType.equals(firstParams.productItem.productType)
                    && !params.productItem.productType.equals("play_pass_subs")) {
                throw new IllegalArgumentException("All products should have same ProductType.");
            }
        }
        String packageName = firstParams.productItem.getPackageName();
        for (PurchaseRecord.ProductParams params : (ArrayList<PurchaseRecord.ProductParams>) list) {
            if (!firstParams.productItem.productType.equals("play_pass_subs")
                    && !params.productItem.productType.equals("play_pass_subs")
                    && !packageName.equals(params.productItem.getPackageName())) {
                throw new IllegalArgumentException("All products must have the same package name.");
            }
        }

        PurchaseRecord purchaseParams = new PurchaseRecord(null);
        // True only when the first product's package name is non-empty.
        purchaseParams.hasPackageName = notEmpty
                && !((PurchaseRecord.ProductParams) list.get(0)).productItem.getPackageName().isEmpty();
        purchaseParams.accountId = accountId;
        purchaseParams.secondaryAccountId = null;
        // An old purchase and an external transaction id cannot both be given. Here both are
        // absent, so the check passes.
        int hasOldPurchase = TextUtils.isEmpty(null) && TextUtils.isEmpty(null) ? 0 : 1;
        boolean hasExternalId = !TextUtils.isEmpty(null);
        if (hasOldPurchase != 0 && hasExternalId) {
            throw new IllegalArgumentException("Please provide Old SKU purchase information(token/id) or original external transaction id, not both.");
        }
        PurchaseRecord.UpdateParams updateParams = new PurchaseRecord.UpdateParams();
        updateParams.oldPurchaseToken = null;
        updateParams.mode = 0;
        purchaseParams.updateParams = updateParams;
        purchaseParams.extraProducts = new ArrayList<>();
        purchaseParams.alternateFlow = false;
        // The record gets its own copy of the validated list.
        purchaseParams.productParams = ListUtils.copyOf(list);

        // Pairs the record with productId.
        billingFlow.k(new Pair<PurchaseRecord, String>(purchaseParams, productId));
    }


}
