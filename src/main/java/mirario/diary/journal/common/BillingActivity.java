package mirario.diary.journal.common;

import android.os.Bundle;
import android.util.Pair;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProviders;
import androidx.preference.PreferenceManager;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;

import mirario.diary.journal.DiaryApplication;
import mirario.diary.journal.newbilling.billing.BillingClientLifecycle;

import time.TimeUtils;

import text.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import repository.PurchaseTask;

import repository.DatabaseExecutor;

import billing2.BillingViewModel;

import billing2.SettingsViewModel;

import products.ProductIds;

import logging.Logger;

import app.billing.PurchaseUpdateTask;

import model.BookEntity;

public abstract class BillingActivity extends AppCompatActivity {
	public static String obfuscatedAccountId;
	public static String purchaseToken;

	/**
	 * While true, applyPurchaseState forces hasPurchase to true whatever it is passed, and leaves
	 * purchaseToken unchanged.
	 */
	public static boolean restoringPurchase = false; // not being restored
	public static boolean hasPurchase = false;
	public BillingViewModel subscriptionViewModel;
	public SettingsViewModel purchaseViewModel;
	public static boolean analyticsEnabled = true;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		subscriptionViewModel = ViewModelProviders.of(this).get(BillingViewModel.class);
		purchaseViewModel = ViewModelProviders.of(this).get(SettingsViewModel.class);
		// Must be assigned before the observers below, which all dereference billingLifecycle;
		// adding it as an observer lets it follow this activity's lifecycle events.
		billingLifecycle = ((DiaryApplication) getApplication()).getBillingLifecycle();
		getLifecycle().addObserver(billingLifecycle);

		// A true error state stores the current time under "last_check_token"; commit() writes it
		// synchronously.
		purchaseViewModel.errorState.observe(this, aBoolean -> {
			if (aBoolean) {
				PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
						.edit().putString("last_check_token", TimeUtils.now().toString()).commit();
			}
		});

		billingLifecycle.purchaseUpdateEvent.observe(this, purchases -> {
			if (purchases == null || purchases.isEmpty()) {
				return;
			}

			// use same account id for all purchases
			String accountId = null;

			for (Purchase purchase : purchases) {
				AccountIdentifiers accountInfo = purchase.getAccountIdentifiers();
				if (accountInfo == null) {
					continue;
				}
				if (!StringUtils.isEmpty(accountInfo.getObfuscatedAccountId())) {
					accountId = accountInfo.getObfuscatedAccountId();
					break;
				}
			}
			// With no id found, a new random UUID is made for each event, so purchases from
			// separate events without ids get different account ids.
			if (accountId == null) {
				accountId = UUID.randomUUID().toString();
			}
			for (Purchase purchase : purchases) {
				if (purchase.getProducts().isEmpty()) {
					Logger.log("error no products");
					continue;
				} else if (purchase.getProducts().size() > 1) {
					Logger.log("error, product size: %s", Arrays.toString(purchase.getProducts().toArray()));
				}
				String productId = purchase.getProducts().get(0);
				String token = purchase.getPurchaseToken();
				ProductIds.record(productId);
				DatabaseExecutor databaseExecutor = purchaseViewModel.repository.databaseExecutor;
				// Each purchase is persisted by a PurchaseTask on the database executor, off the
				// main thread.
				databaseExecutor.executor.execute(new PurchaseTask(databaseExecutor, productId, token, accountId));
			}
		});


		// A null pair is ignored; only the BillingFlowParams in the pair's first element reach
		// PurchaseUpdateTask.
		subscriptionViewModel.billingFlow.observe(this, purchaseRecord -> {
			Pair<BillingFlowParams, String> pair = purchaseRecord;
			if (pair != null) {
				String oldSku = pair.second;
				BillingClientLifecycle lifecycle = billingLifecycle;
				BillingFlowParams purchaseRec = pair.first;
				lifecycle.executeRequest(new PurchaseUpdateTask(lifecycle, BillingActivity.this, purchaseRec));
			}
		});


		// Registered alongside the purchases observer further down, so both run on each change.
		subscriptionViewModel.purchases.observe(this, new ObfuscatedAccountIdReader());

		// A non-empty stored entity list counts as connected. When live purchases are already
		// non-empty, this observer returns and leaves the state to the purchases observer.
		// Otherwise the sku and token come from the first stored entity.
		subscriptionViewModel.connectionState.observe(this, value -> {
			List<BookEntity> purchases = value;
			boolean connected = !purchases.isEmpty();

			LiveData purchasesData = subscriptionViewModel.purchases;
			if (purchasesData.getValue() != null) {
				List<Purchase> purch = (List<Purchase>) purchasesData.getValue();
				if (purch != null && !purch.isEmpty()) {
					return;
				}
			}
			String sku = null;
			String orderId = null;
			if (!purchases.isEmpty()) {
				BookEntity entity = purchases.get(0);
				sku = entity.sku;
				orderId = entity.purchaseToken;
			}

			applyPurchaseState(BillingActivity.this, connected, sku, orderId);

		});


		subscriptionViewModel.purchases.observe(this, value -> {
			List<Purchase> purchases = value;
			// an empty purchase list only counts once the stored entities are known to be empty too
			if (purchases == null || (purchases.isEmpty() &&
					(subscriptionViewModel.connectionState.getValue() == null
							|| !subscriptionViewModel.connectionState.getValue().isEmpty()
					))) {
				return;
			}

			// Reached with an empty list only when the stored entity list is known and empty,
			// which gives applyPurchaseState(false, null, null); a non-empty list uses its first
			// purchase and that purchase's first product.
			if (purchases.isEmpty()) {
				applyPurchaseState(BillingActivity.this, false, null, null);
			} else {
				Purchase purchase = purchases.get(0);
				ArrayList<String> skus = (ArrayList<String>) purchase.getProducts();
				String sku = skus.isEmpty() ? null : skus.get(0);
				applyPurchaseState(BillingActivity.this, true, sku, purchase.getPurchaseToken());
			}

		});


	}

	/**
	 * Called by applyPurchaseState with the resulting static hasPurchase value, followed by the
	 * sku and orderId it was given.
	 */
	public abstract void onPurchaseStateChanged(boolean hasPurchase, String purchaseToken, String obfuscatedAccountId);

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Updates the static purchase state and notifies the activity of it.
	 */
	public static void applyPurchaseState(BillingActivity activity, boolean hasPurchase, String sku, String orderId) {
		// While a restore is in progress, the purchase counts as owned even if the caller passed
		// false.
		if (BillingActivity.restoringPurchase) {
			BillingActivity.hasPurchase = true;
		} else {
			BillingActivity.hasPurchase = hasPurchase;
			purchaseToken = sku;
		}
		activity.onPurchaseStateChanged(BillingActivity.hasPurchase, sku, orderId);
	}

	/**
	 * The application-wide billing lifecycle from DiaryApplication, set in onCreate.
	 */
	public BillingClientLifecycle billingLifecycle;
}
