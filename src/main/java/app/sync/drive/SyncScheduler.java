/*
 * Requests a manual, expedited run of the app's sync adapter for a generic local account.
 * triggerSync reads the image-sync preference, makes sure the account exists and requests the
 * sync: immediately when the account was already there, or ten seconds later on a background
 * thread when it has just been created. The trigger flags and the image setting reach the adapter
 * as sync extras.
 */
package app.sync.drive;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;

import androidx.preference.PreferenceManager;

import logging.Logger;

import mirario.diary.journal.sync.GenericAccountService;

public final class SyncScheduler {
    public static void triggerSync(Context context, boolean triggeredOthers, boolean triggeredLocally) {
        try {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            // Images are synced unless the preference has been turned off; it defaults to true.
            final boolean syncImages = preferences.getBoolean("sync_images", true);
            // addAccountExplicitly is true only when the account is new, so only the first trigger
            // after creating the account waits.
            if (ensureSyncAccount(context)) {
                AsyncTask.execute(new Runnable() {
                    @Override
                    public final void run() {
                        try {
                            // wait for 10 seconds
                            // then sync (instead of doing immediate)...
                            Thread.sleep(10000);
                            requestSyncNow(triggeredOthers, triggeredLocally, syncImages);
                        } catch (InterruptedException e) {
                            Logger.error(e, "interruped");
                        }
                    }
                });
            } else {
                requestSyncNow(triggeredOthers, triggeredLocally, syncImages);
            }
        } catch (Exception e) {
            Logger.error(e, "trigger refresh");
        }
    }

    /**
     * Returns true only when it has just added the account and marked it syncable with automatic
     * sync off; an existing account, a failed add or a missing AccountManager all give false.
     */
    @TargetApi(Build.VERSION_CODES.FROYO)
    public static boolean ensureSyncAccount(Context context) {
        final Account account = GenericAccountService.createAccount();
        final AccountManager accountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
        if (accountManager != null && accountManager.addAccountExplicitly(account, null, null)) {
            // Inform the system that this account supports sync
            ContentResolver.setIsSyncable(account, "mirario.diary.journal.sync", 1);
            // Inform the system that this account is NOT eligible for auto sync when the network is up
            ContentResolver.setSyncAutomatically(account, "mirario.diary.journal.sync", false);
            return true;
        } else if (accountManager == null) {
            Logger.info("not eligible for sync, accountManager null...");
            return false;
        }
        return false;
    }

    /**
     * MANUAL and EXPEDITED ask the sync framework to run at once, ignoring backoff and the
     * automatic-sync setting; the three named booleans arrive in the adapter's extras under
     * exactly these keys.
     */
    public static void requestSyncNow(boolean triggeredOthers, boolean triggeredLocally, boolean shouldSyncImages) {
        Bundle settingsBundle = new Bundle();
        settingsBundle.putBoolean(
                ContentResolver.SYNC_EXTRAS_MANUAL, true);
        settingsBundle.putBoolean(
                ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        settingsBundle.putBoolean("sync_triggere_others", triggeredOthers);
        settingsBundle.putBoolean("sync_trigger_local", triggeredLocally);
        settingsBundle.putBoolean("sync_images", shouldSyncImages);
        ContentResolver.requestSync(GenericAccountService.createAccount(), "mirario.diary.journal.sync", settingsBundle);
    }
}
