package repository;

/**
 * Registers one purchase that the store reported, for the account id of its batch.
 */
public final class PurchaseTask implements Runnable {

    public final DatabaseExecutor databaseExecutor;
    public final String productId;
    public final String purchaseToken;
    public final String accountId;

    public PurchaseTask(DatabaseExecutor databaseExecutor, String productId, String purchaseToken, String accountId) {
        this.databaseExecutor = databaseExecutor;
        this.productId = productId;
        this.purchaseToken = purchaseToken;
        this.accountId = accountId;
    }

    @Override
    public final void run() {
        databaseExecutor.dao.register(productId, purchaseToken, accountId);
    }
}
