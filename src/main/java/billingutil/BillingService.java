package billingutil;

import android.os.Bundle;

/**
 * The store's billing service as the app's calls reach it. Every answer is a bundle that holds
 * RESPONSE_CODE, except consume's, which is the code itself.
 */
public interface BillingService {

    Bundle getPurchases(String packageName, String itemType, String continuationToken);

    Bundle getPurchasesWithExtras(String packageName, String itemType, String continuationToken, Bundle extraParams);

    int consume(String packageName, String purchaseToken);

    Bundle consumeWithExtras(String packageName, String purchaseToken, Bundle extraParams);

    /**
     * The purchase history of the item type, a page at a time.
     */
    Bundle query(String packageName, String itemType, String continuationToken);

    /**
     * A buy intent for the item, in the API version given.
     */
    Bundle request(int apiVersion, String packageName, String itemId, String itemType, Bundle extraParams);
}
