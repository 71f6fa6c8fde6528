package app.billing2;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import org.json.JSONObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import billing2.SingleEventLiveData;

import model.BookEntity;

/**
 * The statuses of the app's one-time purchases: a purchase is registered when it is made on this
 * device, and restored statuses are saved once the store's history confirms them. Each new list
 * replaces the rows of the onetimestatus table (see repository.BookRepository).
 */
public final class OneTimePurchaseRepository {

    public static volatile OneTimePurchaseRepository instance;

    /**
     * The latest statuses; a posted list stands for all the purchases the app holds.
     */
    public final MutableLiveData<List<BookEntity>> statuses = new MutableLiveData<>();

    /**
     * Whether the latest statuses hold a purchase.
     */
    public final MutableLiveData<Boolean> premiumStatus = new MutableLiveData<>();

    /**
     * True when the store could not confirm the purchases to save.
     */
    public final SingleEventLiveData<Boolean> errorState = new SingleEventLiveData<>();

    public final LiveData<Boolean> getPremiumStatus() {
        return premiumStatus;
    }

    public final SingleEventLiveData<Boolean> getErrorState() {
        return errorState;
    }

    /**
     * Registers a purchase made on this device for the given account id.
     */
    public final void register(String sku, String purchaseToken, String accountId) {
        saveStatuses(Collections.singletonList(newStatus(sku, purchaseToken, accountId, false)));
    }

    /**
     * Replaces the statuses; an empty list leaves no purchase.
     */
    public final void saveStatuses(List<BookEntity> list) {
        statuses.postValue(list);
        premiumStatus.postValue(!list.isEmpty());
    }

    /**
     * A status row for one purchase: restored (alreadyOwned) or made on this device.
     */
    public static BookEntity newStatus(String sku, String purchaseToken, String accountId, boolean alreadyOwned) {
        Map<String, String> json = new HashMap<>();
        json.put("sku", sku);
        json.put("purchaseToken", purchaseToken);
        json.put("accountId", accountId);
        BookEntity status = new BookEntity();
        status.statusJson = new JSONObject(json).toString();
        status.alreadyOwned = alreadyOwned;
        status.isLocalPurchase = !alreadyOwned;
        status.sku = sku;
        status.purchaseToken = purchaseToken;
        return status;
    }
}
