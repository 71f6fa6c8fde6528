/*
 * Android service that hands the system the binder of a single shared DriveSyncAdapter, created
 * once and kept in a static field.
 */
package mirario.diary.journal.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.sync.drive.DriveSyncAdapter;

public class SyncService extends Service {
    public static final Object lock = new Object();
    public static DriveSyncAdapter syncAdapter = null;

    @Override
    public void onCreate() {
        // The lock and null check ensure that only one adapter is created, even when onCreate runs
        // for more than one service instance.
        synchronized (lock) {
            if (syncAdapter == null) {
                syncAdapter = new DriveSyncAdapter(getApplicationContext());
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Relies on onCreate having set syncAdapter, which Android does before binding.
        return syncAdapter.getSyncAdapterBinder();
    }
}
