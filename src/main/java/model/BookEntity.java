package model;

/**
 * One row of the onetimestatus table: the stored status of a one-time purchase. A row that exists
 * counts as a purchase while the store's own purchase list is unknown or empty.
 */
public final class BookEntity {

    /**
     * 0 for a row not stored yet; the insert turns it into a new key.
     */
    public int primaryKey;

    /**
     * The status as JSON: sku, purchaseToken and the account id the purchase was made for.
     */
    public String statusJson;

    /**
     * True for a purchase restored from the store's history.
     */
    public boolean alreadyOwned;

    /**
     * True for a purchase made on this device.
     */
    public boolean isLocalPurchase;

    public String sku;

    public String purchaseToken;
}
