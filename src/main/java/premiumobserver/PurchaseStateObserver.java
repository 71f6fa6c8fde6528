/*
 * Watches the store's product details, keyed by product id, and puts the first offered product of
 * ProductIds.PRODUCT_IDS, in array order, on the premium screen, with its one-time price on the
 * purchase button.
 */
package premiumobserver;

import android.widget.TextView;

import androidx.lifecycle.Observer;

import com.android.billingclient.api.ProductDetails;

import java.util.Map;

import mirario.diary.journal.R;
import mirario.diary.journal.premium.PremiumActivity;

import products.ProductIds;

/**
 * Gives the premium screen the first product of ProductIds.PRODUCT_IDS that the store offers, and
 * shows its price on the purchase button.
 */
public final class PurchaseStateObserver implements Observer<Map<String, ProductDetails>> {

    public final PremiumActivity activity;

    public PurchaseStateObserver(PremiumActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onChanged(Map<String, ProductDetails> products) {
        if (products == null) {
            return;
        }
        // Returning at the first match keeps earlier ids ahead of later ones; when none has a
        // one-time offer, the screen keeps its previous product and button text.
        for (String productId : ProductIds.PRODUCT_IDS) {
            ProductDetails product = products.get(productId);
            if (product != null && product.getOneTimePurchaseOfferDetails() != null) {
                activity.productDetails = product;
                TextView purchaseButton = activity.findViewById(R.id.bottom_purchase_button);
                purchaseButton.setText(product.getOneTimePurchaseOfferDetails().getFormattedPrice());
                return;
            }
        }
    }
}
