/*
 * Application entry point that, on process start, sets up crash reporting, emoji rendering, the
 * saved language, date-time zone data, fonts, app components, WorkManager, a process lifecycle
 * listener and the daily reminder. Most steps sit in their own try, so one failure does not stop
 * the rest. The billing and purchase singletons are built lazily on first request and stored in
 * static fields of their own classes, with BookRepository composed from the other three. A nested
 * listener reacts to the whole app moving to foreground or background: it asks for the password,
 * starts or schedules sync, and ends the billing connection on destroy.
 */
package mirario.diary.journal;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.preference.PreferenceManager;
import androidx.work.Configuration;
import androidx.work.WorkManager;

import androidx.emoji2.text.DefaultEmojiCompatConfig;
import androidx.emoji2.text.EmojiCompat;
import androidx.multidex.MultiDexApplication;

import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import components.AppComponents;
import components.AppFactory;
import components.AppScheduler;

import mirario.diary.journal.activity.password.PasswordActivity;
import mirario.diary.journal.activity.settings.ReminderReceiver;
import mirario.diary.journal.common.BillingActivity;
import mirario.diary.journal.newbilling.billing.BillingClientLifecycle;
import mirario.diary.journal.newbilling.data.disk.onetime.OneTimeAppDatabase;
import mirario.diary.journal.periodic.SyncWorker;

import java.util.Objects;
import java.util.concurrent.Executor;

import com.jakewharton.threetenabp.AndroidThreeTen;

import locale.LocaleHelper;

import localdata.LocalDataSource;

import logging.Logger;

import app.billing.task.AppExecutors;

import repository.BookRepository;

import app.billing2.OneTimePurchaseRepository;

import app.journal.SettingsHolder;
import app.journal.SettingsHolderCopy;

import repository.DatabaseExecutor;

import time.TimeUtils;

import app.crypto.AppUtils;
import app.crypto.CrashlyticsLogTree;
import app.crypto.FontManager;

public class DiaryApplication extends MultiDexApplication {


    /**
     * When true, the background and foreground handlers skip the password prompt and sync;
     * onMoveToForeground clears it, so the skip lasts until the next app start event.
     */
    public static boolean skipLifecycleActions = false;

    public AppComponents appComponents;

    /**
     * Static handle to the running application, assigned first thing in onCreate.
     */
    public static DiaryApplication application;

    /** The same application, under the name the settings screens read it by. */
    public static DiaryApplication instance;

    /**
     * Executor pools: diskIO backs the one-time purchase data source, networkIO backs the sync
     * executor.
     */
    public final AppExecutors threadPools = new AppExecutors();

    /**
     * Creates the BillingClientLifecycle with this application on first call; the null check is
     * repeated inside the class lock so a thread that waited on the lock reuses the instance
     * another thread just created.
     */
    public final BillingClientLifecycle getBillingLifecycle() {
        if (BillingClientLifecycle.instance == null) {
            synchronized (BillingClientLifecycle.class) {
                if (BillingClientLifecycle.instance == null) {
                    BillingClientLifecycle.instance = new BillingClientLifecycle(this);
                }
            }
        }
        return BillingClientLifecycle.instance;
    }

    /**
     * Returns the shared LocalDataSource over the one-time purchase database, running disk work on
     * diskIO; the database instance is fetched on every call, even when the data source already
     * exists.
     */
    public final LocalDataSource getOneTimeRepository() {
        final OneTimeAppDatabase database = OneTimeAppDatabase.getInstance(this);
        if (LocalDataSource.instance == null) {
            synchronized (LocalDataSource.class) {
                if (LocalDataSource.instance == null) {
                    LocalDataSource.instance = new LocalDataSource((Executor) threadPools.diskIO, database);
                }
            }
        }
        return LocalDataSource.instance;
    }

    /**
     * Ensures a OneTimePurchaseRepository singleton exists, then wraps it with the networkIO pool
     * in a shared DatabaseExecutor, both using the same check, lock, check-again pattern.
     */
    public final DatabaseExecutor getSyncRepository() {
        if (OneTimePurchaseRepository.instance == null) {
            synchronized (OneTimePurchaseRepository.class) {
                if (OneTimePurchaseRepository.instance == null) {
                    OneTimePurchaseRepository.instance = new OneTimePurchaseRepository();
                }
            }
        }
        final OneTimePurchaseRepository purchaseRepository = OneTimePurchaseRepository.instance;
        if (DatabaseExecutor.instance == null) {
            synchronized (DatabaseExecutor.class) {
                if (DatabaseExecutor.instance == null) {
                    DatabaseExecutor.instance = new DatabaseExecutor((Executor) threadPools.networkIO, purchaseRepository);
                }
            }
        }
        return DatabaseExecutor.instance;
    }

    /**
     * Gets an instance of the purchase repository
     */
    public final BookRepository getPurchaseRepository() {

        // All three dependencies are resolved before the check below, so this call also creates
        // any that are still missing even when BookRepository already exists.
        final LocalDataSource oneTimeRepository = getOneTimeRepository();
        final DatabaseExecutor syncRepository = getSyncRepository();
        final BillingClientLifecycle billingLifecycle = getBillingLifecycle();
        if (BookRepository.instance == null) {
            synchronized (BookRepository.class) {
                if (BookRepository.instance == null) {
                    BookRepository.instance = new BookRepository(
                            oneTimeRepository,
                            syncRepository,
                            billingLifecycle
                    );
                }
            }
        }
        return BookRepository.instance;
    }

    @Override
    public final void onCreate() {

        // Both static handles are set before anything else, so every later step in this method can
        // already reach the application through them.
        application = this;
        instance = this;

        super.onCreate();

        // crashlytics
        try {
            // Each Firebase step has its own try, so a failed initializeApp still lets the
            // Crashlytics lookup run, and the outer try keeps a failure while planting the log
            // tree from stopping onCreate.
            try {
                FirebaseApp.initializeApp(this);
            } catch (Exception e) {
                Logger.logException(e, "Firebase");
            }

            try {
                final FirebaseCrashlytics instance = FirebaseApp.getInstance().get(
                        FirebaseCrashlytics.class
                );
                // A missing component becomes a NullPointerException here, which the catch below
                // logs.
                Objects.requireNonNull(instance, "FirebaseCrashlytics component is not present.");
                instance.setCrashlyticsCollectionEnabled(true);
            } catch (Exception e) {
                Logger.logException(e, "crashlytics setCrashlyticsCollectionEnabled");
            }

            Logger.plant(new CrashlyticsLogTree());

        } catch (Exception e) {
            Logger.logException(e, "exception on Crashlytics init");
        }

        final Context context = getApplicationContext();

        // init Emoji Compat
        try {

            final EmojiCompat.Config cfg = DefaultEmojiCompatConfig.create(this);
            // Replaces all emoji with EmojiCompat glyphs, not only those the system font cannot
            // draw.
            cfg.setReplaceAll(true);

            final EmojiInitCallback cb = new EmojiInitCallback();
            cfg.registerInitCallback(cb);

            // store the global EmojiCompat instance
            // If the static instance was already set, this config is dropped.
            EmojiCompat.init(cfg);
        } catch (Exception e) {
            Logger.logException(e, "init emoji compat");
        }


        // set the language
        try {
            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
            // With no saved "lang" value the locale is left unchanged.
            final String language = preferences.getString("lang", null);
            if (language != null) {
                LocaleHelper.setLocale(this, language);
            }
        } catch (Exception e) {
            Logger.logException(e, "error setting language");
        }

        // time zone rules
        AndroidThreeTen.init(this);

        PreferenceManager.getDefaultSharedPreferences(this);


        FontManager.loadFonts(context);

        appComponents = new AppComponents(new AppFactory(this), new AppScheduler(this));

        // initialize WorkManager
        try {
            final Configuration.Builder builder = new Configuration.Builder();
            // Uses the default configuration; if WorkManager was already initialized it throws,
            // and the exception is dropped so startup continues.
            WorkManager.initialize(context, builder.build());
        } catch (Exception ignored) {

        }


        //add lifecycle observer
        ProcessLifecycleOwner.get().getLifecycle().addObserver(new AppLifecycleListener());

        // start reminder
        try {
            // Failures are logged so a reminder problem cannot crash app start.
            ReminderReceiver.startReminder(context);
        } catch (Exception e) {
            Logger.logException(e, "an exception occurred while starting reminder app start");
        }


    }


    /**
     * Registered on the ProcessLifecycleOwner, so its callbacks follow the whole app: ON_START
     * when the first activity becomes visible and ON_STOP shortly after the last one stops, not
     * per activity. As an inner class it reaches the application's context and billing getter
     * directly.
     */
    public class AppLifecycleListener implements LifecycleObserver {

        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        public void onDestroy() {

            // end the billing connection
            final BillingClientLifecycle manager = getBillingLifecycle();

            // Calling getBillingLifecycle creates the billing object if it was never requested;
            // endConnection runs only when the client exists and reports ready.
            if (manager.billingClient == null) {
                Logger.log("endConnection billingClient is null");
            } else if (manager.billingClient.isReady()) {
                manager.billingClient.endConnection();
            }

        }

        @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
        public void onMoveToBackground() {

            // logging firebase event
            AppUtils.logFirebaseEvent(getApplicationContext(), "PAUSE_APP", new Bundle());

            // check if it is enabled then call running requests
            if (!skipLifecycleActions) {

                // if we have purchased the app
                if (BillingActivity.hasPurchase) {
                    final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(DiaryApplication.this.getApplicationContext());
                    // auto sync
                    // sync is enabled
                    final boolean _enable_auto_sync = preferences.getBoolean("enable_auto_sync", false);

                    // Sync needs a purchase, auto sync on and a change flagged by either settings
                    // holder; e.g. hasPurchase true, enable_auto_sync true,
                    // SettingsHolder.modified false and SettingsHolderCopy.modified true starts a
                    // sync, then both flags are cleared so the next background move does not sync
                    // again unless something changes.
                    if (_enable_auto_sync && (SettingsHolder.modified || SettingsHolderCopy.modified)) {

                        // start the sync process
                        SyncWorker.startSync(
                                true,
                                true
                        );

                        SettingsHolder.modified = false;
                        SettingsHolderCopy.modified = false;
                    }
                }

            }

        }

        @OnLifecycleEvent(Lifecycle.Event.ON_START)
        public void onMoveToForeground() {

            // logging firebase event
            AppUtils.logFirebaseEvent(getApplicationContext(), "START_APP", new Bundle());

            // Cleared on every return to foreground, before the skip check, so it is reset even
            // when the other actions are skipped.
            FontManager.initialized = false;

            try {

                final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(DiaryApplication.this.getApplicationContext());

                // check if it is enabled then call running requests
                if (!skipLifecycleActions) {

                    final boolean _require_password;
                    final boolean _resume_password;

                    _require_password = preferences.getBoolean("require_password", false);
                    _resume_password = preferences.getBoolean("resume_password", false);


                    // check for password
                    if (_require_password && _resume_password) {
                        // Shown only when a password is required and the resume option is on;
                        // NEW_TASK is needed to start an activity from the application context,
                        // and CLEAR_TOP closes activities above an existing PasswordActivity in
                        // its task.
                        final Intent intent1 = new Intent(
                                DiaryApplication.this.getApplicationContext(),
                                PasswordActivity.class
                        );
                        intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        DiaryApplication.this.startActivity(intent1);
                    }

                    // check if sync is requested then start sync here
                    if (preferences.getBoolean("sync_start", false)) {
                        // "sync_start" is a one-shot request: a sync starts now and the flag is
                        // written back false with a synchronous commit, so the next foreground
                        // start falls back to scheduleSync.
                        SyncWorker.startSync(false, false);
                        preferences
                                .edit()
                                .putBoolean("sync_start", false)
                                .commit();
                    } else {
                        SyncWorker.scheduleSync();
                    }

                }

                // reset skip lifecycle actions
                skipLifecycleActions = false;


                // A saved "key_tutorial_next" date that is due marks a purchase restore as in
                // progress; with no saved value nothing changes.
                final String s;
                if ((s = preferences.getString("key_tutorial_next", null)) != null
                        && TimeUtils.getInstance().isDue(TimeUtils.parseDate(s))) {
                    BillingActivity.restoringPurchase = true;
                }

            } catch (Exception e) {
                // An exception before the reset above also leaves skipLifecycleActions unchanged
                // until a later start gets past it.
                Logger.logException(e, "onMoveToForeground");
            }
        }
    }
}
