/*
 * Shows the premium purchase screen and runs the in-app purchase flow through the billing
 * lifecycle and subscription view model inherited from the base activity. onCreate sets up
 * shared-axis transitions, then wires a restore link that queries purchase history and a buy
 * button that logs an analytics event and starts a purchase for productDetails. Separate observer
 * classes watch the view model's purchase-state and purchase-error LiveData.
 * onPurchaseStateChanged updates the title and feature text, hides the buy bar once purchased, and
 * re-queries in-app product details. A purchase only starts when productDetails is non-null, and
 * this class never assigns it.
 */
package mirario.diary.journal.premium;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.transition.Transition;
import android.util.Pair;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.LiveData;
import androidx.preference.PreferenceManager;

import app.billing.QueryPurchaseHistoryTask;
import app.billing.QuerySkuDetailsTask;

import com.google.android.material.transition.platform.MaterialSharedAxis;

import mirario.diary.journal.R;
import mirario.diary.journal.common.BaseActivity;
import mirario.diary.journal.newbilling.billing.BillingClientLifecycle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import logging.Logger;

import premiumobserver.PurchaseErrorObserver;
import premiumobserver.PurchaseStateObserver;

import products.ProductIds;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.QueryProductDetailsParams;

import app.crypto.AppUtils;
import app.crypto.BillingListCallback;

public class PremiumActivity extends BaseActivity {

    public static final int DEFAULT_FLAG = 0;

    /**
     * Product offered for purchase. Both purchase paths check it and either do nothing or show a
     * toast while it is null.
     */
    public ProductDetails productDetails;
    /**
     * Id of the product most recently sent to buy, recorded just before each buy call.
     */
    public String selectedSku;
    /**
     * Purchase token from the latest purchase-state callback, overwritten on every callback
     * whether purchased or not.
     */
    public String purchaseId;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The content-transitions feature must be requested before setContentView, because
        // requestFeature throws once content has been added.
        getWindow().setAllowEnterTransitionOverlap(true);
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        // Enter plays the Y shared-axis motion forward and return plays it backward, both only on
        // the premium_outer view.
        Transition mEnterTransition = new MaterialSharedAxis(MaterialSharedAxis.Y, true);
        mEnterTransition.addTarget(R.id.premium_outer);
        getWindow().setEnterTransition(mEnterTransition);

        Transition mReturnTransition = new MaterialSharedAxis(MaterialSharedAxis.Y, false);
        mReturnTransition.addTarget(R.id.premium_outer);
        getWindow().setReturnTransition(mReturnTransition);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.premium_layout);

        // Posting defers the navigation mode call until after the current onCreate pass returns.
        new Handler().post(() -> applyNavigationMode(true));

        View view = findViewById(R.id.premium_layout);
        // Adds the status bar height to the existing top padding so the content starts below the
        // status bar. This runs once per creation, so the padding does not build up.
        view.setPaddingRelative(view.getPaddingStart(), view.getPaddingTop() + BaseActivity.statusBarHeight,
                view.getPaddingEnd(), view.getPaddingBottom());

        View bottomContainer = findViewById(R.id.buy_button_bottom_container);
        AppUtils.isDarkMode(this);
        // Alpha 0xCC is 204 of 255, giving a black bar about 80% opaque.
        bottomContainer.setBackgroundColor(Color.parseColor("#CC000000"));

        TextView restorePurchase = findViewById(R.id.restore_purchase);
        restorePurchase.setOnClickListener(view1 -> {
            // Restore only queries purchase history while the base activity reports no purchase,
            // and the results go to a BillingListCallback bound to this activity.
            if (!hasPurchase) {
                BillingListCallback callback = new BillingListCallback(this);
                BillingClientLifecycle lifecycle = billingLifecycle;
                lifecycle.executeRequest(new QueryPurchaseHistoryTask(lifecycle, callback));
            }
        });

        int accentColor = AppUtils.getAccentTextColor(this);
        TextView premiumTitleText = findViewById(R.id.get_premium_title);
        premiumTitleText.setTextColor(accentColor);
        View bottomPurchaseButton = findViewById(R.id.bottom_purchase_button);
        bottomPurchaseButton.setOnClickListener(view1 -> {
            // A tap before product details are known is silently ignored. Otherwise the product id
            // is recorded and logged with the event, and the purchase starts with the account id
            // kept by the base activity.
            if (productDetails != null) {
                Bundle params = new Bundle();
                selectedSku = productDetails.getProductId();
                params.putString("sku", selectedSku);
                AppUtils.logFirebaseEvent(this, "pur_clk_lt", params);
                subscriptionViewModel.buy(productDetails, obfuscatedAccountId);
            }
        });

        // Both observers are tied to this activity's lifecycle, so they stop receiving updates
        // once it is destroyed.
        subscriptionViewModel.purchaseState.observe(this, new PurchaseStateObserver(this));
        PreferenceManager.getDefaultSharedPreferences(this);
        subscriptionViewModel.purchaseError.observe(this, new PurchaseErrorObserver(this));
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Replaces any pending purchase update with the code -1234 and an empty purchase list, so
        // the LiveData no longer holds the last real result after this screen pauses.
        if (billingLifecycle.purchaseUpdateResult != null) {
            billingLifecycle.purchaseUpdateResult.setValue(new Pair<>(-1234, new ArrayList<>()));
        }
        // Removing the purchaseStatus observers is guarded, and any exception is logged and
        // swallowed so onPause always completes.
        try {
            LiveData<Boolean> observable = purchaseViewModel.purchaseStatus;
            if (observable != null) {
                observable.removeObservers(this);
            }
        } catch (Exception e) {
            Logger.error(e, "pad");
        }
    }

    @Override
    public final void onStart() {
        super.onStart();

        // Runs on every start, not only on creation.
        AppUtils.setWindowBackgroundImage(this, getWindow());
    }

    /**
     * Unlike the bottom button, this path shows a connection error toast when no product is
     * loaded, and it buys with a null account id.
     */
    public void onStartFreeTrialClicked(View view) {
        ProductDetails product = productDetails;
        if (product == null) {
            Toast.makeText(this, R.string.connection_exception, Toast.LENGTH_SHORT).show();
            return;
        }

        selectedSku = product.getProductId();

        Bundle params = new Bundle();
        params.putString("sku", product.getProductId());
        AppUtils.logFirebaseEvent(this, "buy_b", params);
        subscriptionViewModel.buy(product, null);
    }

    /**
     * Base handling runs first, and the token is stored whether or not the purchase succeeded.
     */
    @Override
    public final void onPurchaseStateChanged(boolean purchased, String sku, String purchaseToken) {
        super.onPurchaseStateChanged(purchased, sku, purchaseToken);

        purchaseId = purchaseToken;

        // The title view is reused for the status text. For example, purchased=true shows
        // premium_congrats and getting_features, while purchased=false shows accomplish_premium
        // and premium_includes.
        TextView purchaseWaitMessage = findViewById(R.id.get_premium_title);
        if (purchased) {
            purchaseWaitMessage.setText(getString(R.string.premium_congrats));
        } else {
            purchaseWaitMessage.setText(getString(R.string.accomplish_premium));
        }


        TextView premiumFeatures = findViewById(R.id.premium_includes);
        if (purchased) {
            premiumFeatures.setText(getString(R.string.getting_features));
        } else {
            premiumFeatures.setText(getString(R.string.premium_includes));
        }

        // Once purchased, the buy bar is hidden. Only the test sku and "mirario_lifetime" are
        // expected; any other sku is logged but still treated as purchased.
        if (purchased) {
            View bottomBarView = findViewById(R.id.buy_button_bottom_container);
            bottomBarView.setVisibility(View.GONE);

            if (sku == null) {
                Logger.warn("null sku, not supposed to happen");
            } else if (!sku.equals("android.test.purchased") && !sku.equals("mirario_lifetime")) {
                Logger.warn("sku %s, not supposed to happen", sku);
            }
        }

        // Query the details of all in-app products
        BillingClientLifecycle lifecycle = billingLifecycle;
        // Every listed product id is queried as an in-app product. A null id, or an empty id
        // array, throws IllegalArgumentException from inside this callback.
        ArrayList<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        for (String productId : Arrays.asList(ProductIds.PRODUCT_IDS)) {
            if (productId == null) {
                throw new IllegalArgumentException("Product id must be provided.");
            }
            productList.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(productId).setProductType("inapp").build());
        }
        if (productList.isEmpty()) {
            throw new IllegalArgumentException("Product list cannot be empty.");
        }
        QueryProductDetailsParams queryParams = QueryProductDetailsParams.newBuilder().setProductList(productList).build();
        // The query runs on every state change, purchased or not, through the same lifecycle that
        // handles restore.
        lifecycle.executeRequest(new QuerySkuDetailsTask(lifecycle, queryParams));
    }

    @Override
    public final void onBackPressed() {
        // Finishing after the transition lets the backward shared-axis return animation play
        // instead of closing at once.
        finishAfterTransition();
    }

    @Override
    public final void onResume() {
        super.onResume();

    }
}
