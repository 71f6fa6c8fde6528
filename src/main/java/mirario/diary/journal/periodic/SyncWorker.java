package mirario.diary.journal.periodic;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceManager;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.concurrent.TimeUnit;

import app.sync.drive.SyncScheduler;
import mirario.diary.journal.DiaryApplication;
import mirario.diary.journal.common.BillingActivity;

/**
 * Background sync: once when the application asks for it, and once a day while sync is on. The
 * work only requests the sync from the sync adapter, the way the journal's sync button does.
 */
public final class SyncWorker extends Worker {

    /**
     * Set when a sync is asked for; the sync adapter clears it when a sync that others asked for
     * has finished.
     */
    public static boolean syncPending;

    public SyncWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    /**
     * Asks for one sync as soon as a network is there. A newer request replaces one still waiting.
     */
    public static void startSync(boolean triggeredOthers, boolean triggeredLocally) {
        syncPending = true;
        Data data = new Data.Builder()
                .putBoolean("sync_triggere_others", triggeredOthers)
                .putBoolean("sync_trigger_local", triggeredLocally)
                .build();
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(SyncWorker.class)
                .setConstraints(connected())
                .setInputData(data)
                .build();
        WorkManager.getInstance(DiaryApplication.application).enqueueUniqueWork("sync", ExistingWorkPolicy.REPLACE, request);
    }

    /**
     * Keeps the daily sync scheduled; a schedule that exists already is left as it is.
     */
    public static void scheduleSync() {
        PeriodicWorkRequest request = new PeriodicWorkRequest.Builder(SyncWorker.class, 1, TimeUnit.DAYS)
                .setConstraints(connected())
                .build();
        WorkManager.getInstance(DiaryApplication.application).enqueueUniquePeriodicWork("periodic_sync", ExistingPeriodicWorkPolicy.KEEP, request);
    }

    /**
     * A network, unmetered while "Only on Wi-Fi" (on unless set) is on, as for the manual sync.
     */
    public static Constraints connected() {
        boolean wifiOnly = PreferenceManager.getDefaultSharedPreferences(DiaryApplication.application).getBoolean("sync_wifi_only", true);
        return new Constraints.Builder().setRequiredNetworkType(wifiOnly ? NetworkType.UNMETERED : NetworkType.CONNECTED).build();
    }

    /**
     * A requested sync always runs; the daily one only while sync is on and the app is paid for.
     */
    @NonNull
    @Override
    public Result doWork() {
        Context context = getApplicationContext();
        Data data = getInputData();
        if (!data.getKeyValueMap().containsKey("sync_triggere_others")) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            if (!BillingActivity.hasPurchase || !prefs.getBoolean("enable_sync", false)) {
                return Result.success();
            }
        }
        SyncScheduler.triggerSync(context, data.getBoolean("sync_triggere_others", true),
                data.getBoolean("sync_trigger_local", false));
        return Result.success();
    }
}
