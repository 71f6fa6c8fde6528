/*
 * Tests the one-time purchase flow through BillingClientLifecycle, with each singleton that the
 * app would create set by hand. Room runs in memory, and every executor runs tasks inline, so a
 * task handed to DatabaseExecutor is finished before the next line. Each test generates an RSA key
 * pair and installs its public half as the app's verification key. pay then signs purchase JSON
 * with a chosen private key and hands it to PlayStoreBillingClient.pay. Teardown restores the
 * shipped key and nulls every singleton.
 */
package mirario.diary.journal.newbilling.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.util.Base64;

import androidx.room.Room;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.PlayStoreBillingClient;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.QueryProductDetailsParams;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.Collections;
import java.util.List;

import app.billing.QueryPurchaseHistoryTask;
import app.billing.QuerySkuDetailsTask;
import app.billing2.OneTimePurchaseRepository;
import database.ItemsSaveTask;
import localdata.LocalDataSource;
import mirario.diary.journal.newbilling.data.disk.onetime.OneTimeAppDatabase;
import model.BookEntity;
import repository.BookRepository;
import repository.DatabaseExecutor;
import repository.PurchaseTask;

/**
 * The billing layer as DiaryApplication wires it, against the store stand-in, from a screen's
 * create through buy, acknowledgement, registration and restore.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BillingClientLifecycleTest {

    /**
     * Read once per test instance, before setup changes the static key, so that teardown can put
     * it back.
     */
    private final String shippedKey = BillingClientLifecycle.BASE_64_ENCODED_PUBLIC_KEY;
    private BillingClientLifecycle lifecycle;
    private KeyPair storeKey;

    @Before
    public void wireAsTheApplicationDoes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // allowMainThreadQueries and an inline query executor let DAO calls and LiveData queries
        // run on the test thread.
        OneTimeAppDatabase.instance = Room.inMemoryDatabaseBuilder(app, OneTimeAppDatabase.class)
                .allowMainThreadQueries().setQueryExecutor(Runnable::run).build();
        // Runnable::run executes each submitted task at once on the calling thread.
        LocalDataSource.instance = new LocalDataSource(Runnable::run, OneTimeAppDatabase.getInstance(app));
        DatabaseExecutor.instance = new DatabaseExecutor(Runnable::run, new OneTimePurchaseRepository());
        // The same object is stored both as the singleton and in the field, and BookRepository is
        // also handed it directly.
        BillingClientLifecycle.instance = lifecycle = new BillingClientLifecycle(app);
        BookRepository.instance = new BookRepository(LocalDataSource.instance, DatabaseExecutor.instance, lifecycle);
        // The no-op observer keeps connectionState active for the whole test.
        BookRepository.instance.connectionState.observeForever(rows -> { });

        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        storeKey = generator.generateKeyPair();
        // The public key is encoded as X.509 bytes and Base64 without line breaks, and purchases
        // are then checked against it.
        BillingClientLifecycle.BASE_64_ENCODED_PUBLIC_KEY = Base64.encodeToString(storeKey.getPublic().getEncoded(), Base64.NO_WRAP);

        // a screen is created: the store is connected and asked for the purchases
        lifecycle.create();
        // Runs the work that create posted to the main looper, so that the connection and the
        // purchase query are done before the test body starts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void shipKeyAgain() {
        BillingClientLifecycle.BASE_64_ENCODED_PUBLIC_KEY = shippedKey;
        // The next test is a new install, with its own store connection.
        BillingClientLifecycle.instance = null;
        BookRepository.instance = null;
        DatabaseExecutor.instance = null;
        OneTimePurchaseRepository.instance = null;
        LocalDataSource.instance = null;
        OneTimeAppDatabase.instance = null;
    }

    @Test
    public void newInstallIsUnpaidAndBuyingMakesThePurchaseArriveAcknowledged() throws Exception {
        // Nothing has been bought yet: purchases is still unset, and no status row exists.
        assertNull(lifecycle.purchases.getValue());
        assertTrue(storedStatuses().isEmpty());
        // The offered price comes from a product-details query for the one product.
        assertEquals("$4.99", offeredProduct().getOneTimePurchaseOfferDetails().getFormattedPrice());

        pay("token-1", storeKey.getPrivate());

        assertEquals("token-1", lifecycle.purchases.getValue().get(0).getPurchaseToken());
        assertEquals("token-1", lifecycle.purchaseUpdateEvent.getValue().get(0).getPurchaseToken());
        // The purchase verified, so the app acknowledged it with the store.
        assertTrue(PlayStoreBillingClient.isAcknowledged("token-1"));
    }

    @Test
    public void purchaseWhoseSignatureDoesNotVerifyIsRefused() throws Exception {
        // The purchase is signed with a newly generated key pair whose public half the app was
        // never given, so verification fails.
        pay("token-1", KeyPairGenerator.getInstance("RSA").generateKeyPair().getPrivate());

        // purchases is set to an empty list rather than left null, while no update event is
        // raised.
        assertTrue(lifecycle.purchases.getValue().isEmpty());
        assertNull(lifecycle.purchaseUpdateEvent.getValue());
        assertFalse(PlayStoreBillingClient.isAcknowledged("token-1"));
    }

    @Test
    public void registeredPurchaseIsStoredInOnetimestatus() {
        // The task runs inline; the idle then runs any main-looper work it posted.
        DatabaseExecutor.instance.executor.execute(new PurchaseTask(DatabaseExecutor.instance, "mirario_lifetime", "token-1", "account-1"));
        shadowOf(Looper.getMainLooper()).idle();

        BookEntity status = storedStatuses().get(0);
        assertEquals("mirario_lifetime", status.sku);
        assertEquals("token-1", status.purchaseToken);
        // A purchase registered through PurchaseTask is marked as local.
        assertTrue(status.isLocalPurchase);
    }

    @Test
    public void restoreStoresTheHistoryWhoseSignaturesVerify() throws Exception {
        pay("token-1", storeKey.getPrivate());
        // token-2 is signed with a key the app does not know.
        pay("token-2", KeyPairGenerator.getInstance("RSA").generateKeyPair().getPrivate());

        // what BillingListCallback does with the tokens of the history
        lifecycle.executeRequest(new QueryPurchaseHistoryTask(lifecycle, tokens ->
                DatabaseExecutor.instance.executor.execute(new ItemsSaveTask(DatabaseExecutor.instance, (List<?>) tokens))));
        shadowOf(Looper.getMainLooper()).idle();

        List<BookEntity> statuses = storedStatuses();
        // Only token-1, whose signature verifies, is stored from the history; token-2 is dropped.
        assertEquals(1, statuses.size());
        assertEquals("token-1", statuses.get(0).purchaseToken);
        assertEquals("mirario_lifetime", statuses.get(0).sku);
        // Rows written from the purchase history are marked as already owned.
        assertTrue(statuses.get(0).alreadyOwned);
    }

    /**
     * Queries details for the one in-app product, then reads them from subsSkuDetails, keyed by
     * product id, after the looper has delivered the result.
     */
    private ProductDetails offeredProduct() {
        QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder()
                .setProductId("mirario_lifetime").setProductType("inapp").build();
        lifecycle.executeRequest(new QuerySkuDetailsTask(lifecycle, QueryProductDetailsParams.newBuilder()
                .setProductList(Collections.singletonList(product)).build()));
        shadowOf(Looper.getMainLooper()).idle();
        return lifecycle.subsSkuDetails.getValue().get("mirario_lifetime");
    }

    /**
     * Opens the buy screen for the offered product and pays with a purchase signed by the key.
     */
    private void pay(String token, PrivateKey key) throws Exception {
        BillingFlowParams.ProductDetailsParams productParams = BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(offeredProduct()).build();
        // The billing flow is launched with a null activity.
        lifecycle.billingClient.launchBillingFlow(null, BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(Collections.singletonList(productParams)).build());
        // acknowledged is false, so the acknowledgement the tests check has to come from the app;
        // the token also goes into the order id.
        String json = "{\"orderId\":\"GPA." + token + "\",\"packageName\":\"mirario.diary.journal\","
                + "\"productId\":\"mirario_lifetime\",\"purchaseTime\":1700000000000,\"purchaseState\":0,"
                + "\"purchaseToken\":\"" + token + "\",\"quantity\":1,\"acknowledged\":false}";
        // The signature covers the exact UTF-8 bytes of json, so any change to the string after
        // signing would make verification fail.
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(key);
        signer.update(json.getBytes(StandardCharsets.UTF_8));
        PlayStoreBillingClient.pay(json, Base64.encodeToString(signer.sign(), Base64.NO_WRAP));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads every status row directly on the test thread, which allowMainThreadQueries permits.
     */
    private List<BookEntity> storedStatuses() {
        return OneTimeAppDatabase.getInstance(RuntimeEnvironment.getApplication()).oneTimeStatusDao().getAll();
    }
}
