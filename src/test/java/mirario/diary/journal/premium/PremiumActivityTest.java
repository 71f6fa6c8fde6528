/*
 * Drives PremiumActivity from opening through purchase. The test installs its own RSA public key
 * as the app's verification key, opens the screen and checks the price on the buy button. It then
 * taps the button, pays with a purchase signed by the matching private key and checks that premium
 * is unlocked. The test does not create the billing singletons itself, so teardown clears the
 * stored purchase table, closes that database and nulls every singleton and the hasPurchase flag.
 */
package mirario.diary.journal.premium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.PlayStoreBillingClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.concurrent.Executors;

import app.billing2.OneTimePurchaseRepository;
import localdata.LocalDataSource;
import mirario.diary.journal.R;
import mirario.diary.journal.common.BillingActivity;
import mirario.diary.journal.newbilling.billing.BillingClientLifecycle;
import mirario.diary.journal.newbilling.data.disk.onetime.OneTimeAppDatabase;
import repository.BookRepository;
import repository.DatabaseExecutor;

/** The premium screen of a new install, against the store stand-in: the offer, and buying it. */
@RunWith(RobolectricTestRunner.class)
public class PremiumActivityTest {

    /**
     * Read before the test replaces the static key, so that teardown can restore it.
     */
    private final String shippedKey = BillingClientLifecycle.BASE_64_ENCODED_PUBLIC_KEY;

    @After
    public void newInstallAgain() throws Exception {
        // The bought product's status is stored; the next test is a new install without it.
        OneTimeAppDatabase bought = OneTimeAppDatabase.instance;
        // instance is null when no database was opened during the test.
        if (bought != null) {
            // Room refuses clearAllTables on the main thread, so it runs on its own thread, and
            // get waits for it to finish.
            Executors.newSingleThreadExecutor().submit(bought::clearAllTables).get();
            bought.close();
        }
        BillingClientLifecycle.BASE_64_ENCODED_PUBLIC_KEY = shippedKey;
        BillingClientLifecycle.instance = null;
        BookRepository.instance = null;
        DatabaseExecutor.instance = null;
        OneTimePurchaseRepository.instance = null;
        LocalDataSource.instance = null;
        OneTimeAppDatabase.instance = null;
        // hasPurchase is a static flag that outlives the activity, so it has to be reset as well.
        BillingActivity.hasPurchase = false;
    }

    @Test
    public void aNewInstallIsOfferedTheProductAndBuyingItUnlocksPremium() throws Exception {
        // The store signs with its own key, which the app is given in place of the shipped one.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair store = generator.generateKeyPair();
        BillingClientLifecycle.BASE_64_ENCODED_PUBLIC_KEY = Base64.encodeToString(store.getPublic().getEncoded(), Base64.NO_WRAP);

        // setup takes the activity through create, start and resume; the idle then lets the
        // connection and product query finish.
        PremiumActivity screen = Robolectric.buildActivity(PremiumActivity.class).setup().get();
        idle();
        // A new install starts unpaid, and the button shows the queried price.
        assertFalse(BillingActivity.hasPurchase);
        TextView buy = screen.findViewById(R.id.bottom_purchase_button);
        assertEquals("$4.99", buy.getText().toString());

        // The tap opens the billing flow for the offered product.
        buy.performClick();
        idle();
        String json = "{\"orderId\":\"GPA.1\",\"packageName\":\"mirario.diary.journal\",\"productId\":\"mirario_lifetime\","
                + "\"purchaseTime\":1700000000000,\"purchaseState\":0,\"purchaseToken\":\"token-1\",\"quantity\":1,\"acknowledged\":false}";
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(store.getPrivate());
        signer.update(json.getBytes(StandardCharsets.UTF_8));
        // The store delivers the signed purchase; the idle lets verification, acknowledgement and
        // the screen update run.
        PlayStoreBillingClient.pay(json, Base64.encodeToString(signer.sign(), Base64.NO_WRAP));
        idle();

        assertTrue(BillingActivity.hasPurchase);
        assertTrue(PlayStoreBillingClient.isAcknowledged("token-1"));
        // After purchase, the title shows the congratulations text and the buy container is
        // hidden.
        assertEquals(screen.getString(R.string.premium_congrats), ((TextView) screen.findViewById(R.id.get_premium_title)).getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.buy_button_bottom_container).getVisibility());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
