package billing;

import android.content.Context;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import database.Database;

public final class DatabaseCreateCallback extends Database.Migration {
    public final Context context;

    public DatabaseCreateCallback(Context context) {
        this.context = context;
    }

    /**
     * The database load is handed to a fresh single-thread executor, so onCreate returns without
     * waiting for StatusLoader.
     */
    @Override
    public final void onCreate() {
        ScheduledExecutorService executorService = Executors.newSingleThreadScheduledExecutor();
        executorService.execute(new StatusLoader(this));
    }
}
