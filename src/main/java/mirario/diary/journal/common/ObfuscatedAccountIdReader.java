package mirario.diary.journal.common;

import androidx.lifecycle.Observer;

import com.android.billingclient.api.Purchase;

import text.StringUtils;

import java.util.List;

import logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public final class ObfuscatedAccountIdReader implements Observer<List<Purchase>> {
	public ObfuscatedAccountIdReader() {
	}

	@Override
	public final void onChanged(List<Purchase> purchases) {
		if (purchases != null) {
			// Every purchase with a non-empty id overwrites the field, so the last one in the list
			// wins. optString gives an empty string for a missing key, so such purchases change
			// nothing, and malformed JSON is logged and skipped.
			for (Purchase purchase : purchases) {
				try {
					JSONObject o = new JSONObject(purchase.getOriginalJson());
					String obfuscatedAccountId = o.optString("obfuscatedAccountId");
					if (!StringUtils.isEmpty(obfuscatedAccountId)) {
						BillingActivity.obfuscatedAccountId = obfuscatedAccountId;
					}
				} catch (JSONException e) {
					Logger.error(e, "obfuscated");
				}
			}
		}
	}
}
