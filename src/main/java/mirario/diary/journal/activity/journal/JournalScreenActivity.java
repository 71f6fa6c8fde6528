/*
 * Runs the main journal screen: a pager of dated entry pages for the selected book, with a book
 * spinner, options menu actions, activity results and in-app review prompts. loadEntries reads the
 * book's saved dates once, builds a JournalPagerAdapter and posts a scroll to the target page.
 * onNewIntent, sync completion, spinner selection and onResume can all lead into it. Results that
 * arrive before the pager exists are queued in pendingActions, and onResume runs them against the
 * current page. The selected book is kept both in the static selectedBookId and under "last_book"
 * in the default preferences. One-shot navigation targets travel in the "journalDate",
 * "templateOrderIndex" and "lineItemOrderIndex" intent extras, which onPause clears.
 */
package mirario.diary.journal.activity.journal;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Spinner;

import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import billing.PurchaseQueryListener;
import app.billing.ToastPurchaseListener;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.auth.FirebaseAuth;

import converters.DateUtils2;

import mirario.diary.journal.DiaryApplication;
import mirario.diary.journal.activity.onboard.OnBoardingActivity;
import mirario.diary.journal.activity.restart.RestartActivity;
import mirario.diary.journal.activity.settings.ReminderReceiver;
import mirario.diary.journal.activity.settings.submenus.ChangeBackgroundSettingsActivity;
import mirario.diary.journal.common.BaseActivity;
import mirario.diary.journal.common.BillingActivity;
import mirario.diary.journal.db.AppDatabase;
import mirario.diary.journal.newbilling.billing.BillingClientLifecycle;
import mirario.diary.journal.search.SearchActivity;
import mirario.diary.journal.sync.GenericAccountService;

import feedback.FeedbackBadDialog;

import org.threeten.bp.OffsetDateTime;

import helper.ActivityHelper;

import java.io.File;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import logging.Logger;

import app.journal.Book;
import app.journal.JournalDao3;
import app.journal.JournalDateAndSaved;
import app.journal.JournalEntry;
import app.journal.Template;
import app.journal.TemplateInfo;

import app.journal.fragment.BookListObserver;
import app.journal.fragment.JournalFragment;
import app.journal.fragment.JournalPageChangeListener;
import app.journal.fragment.JournalPagerAdapter;
import app.journal.fragment.ReviewRequestCallback;
import app.journal.fragment.ScrollToPageRunnable;

import com.android.billingclient.api.QueryPurchasesParams;

import app.sync.drive.SyncScheduler;

import app.crypto.AppUtils;
import app.crypto.FontManager;
import app.crypto.LocalImageTask;
import app.crypto.Triple;

import app.journal.viewmodel.EntryPagingViewModel;
import app.journal.viewmodel.JournalViewModel;
import app.journal.viewmodel.JournalViewModelFactory;

/**
 * Also listens for spinner selections, so a book change from the toolbar reaches onItemSelected.
 */
public class JournalScreenActivity extends BaseActivity implements AdapterView.OnItemSelectedListener {

    /**
     * Static, so it is shared by every instance and by static calls; saveSelectedBook writes it
     * together with the stored preference, and most paths call loadEntries with it.
     */
    public static Long selectedBookId;
    /** The book whose dates the pager holds: the one loadEntries was last asked for. */
    public Long loadedBookId;
    /**
     * Looked up again by id on each load in loadEntries and cleared in onDestroy, so it is null
     * before the first load finishes and after destruction.
     */
    public NonRestoringViewPager journalPager;
    /**
     * The adapter built by the last finished load; it is null until then, which is why results and
     * menu actions check it and may queue work instead.
     */
    public JournalPagerAdapter pagerAdapter;
    /**
     * Assigned the same adapter as pagerAdapter at the end of each load, so the date chooser and
     * card scrolling see the same pages.
     */
    public JournalPagerAdapter journalPagerAdapter;
    public EntryPagingViewModel journalViewModel;
    public Spinner bookSpinner;
    /**
     * Indexed by spinner position in onItemSelected and searched by id in selectBookInSpinner, so
     * it must match the spinner's item order.
     */
    public List<Book> bookList;
    /**
     * Turns true on the first user touch or key event; until then, spinner selections only persist
     * the book and never reload the pager.
     */
    public boolean userInteracted;
    public FirebaseAnalytics analytics;
    public Menu optionsMenu;
    /**
     * A date waiting to be opened on the next reload: restored from saved state, set when an
     * intent switches book, and cleared after refreshWithPendingDate uses it.
     */
    public String savedDate;
    /**
     * Static flag read in onResume; when it is true and no target date is pending, the pager
     * reloads from the database and the flag is reset.
     */
    public static boolean needsReload;
    /**
     * Work that needs the current page, queued while the pager has no adapter; onResume runs each
     * item in order with the primary page and empties the queue.
     */
    public LinkedList<Callback<JournalFragment>> pendingActions = new LinkedList<>();
    /**
     * Read when the menu is built: false hides the book spinner outright.
     */
    public boolean headerVisible = true;
    /**
     * Saved with the instance state and set by a recreate request in onNewIntent; when onCreate
     * finds it true, previousActivity is restored from the saved state.
     */
    public boolean activityRecreated = false;
    public JournalViewModel bookViewModel;
    public JournalViewModelFactory viewModelFactory;
    /**
     * Only the sync switch matters here: changing it shows or hides the sync menu item at once.
     * The listener is registered in onCreateOptionsMenu and onResume and unregistered in onPause
     * and onDestroy.
     */
    public final SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, final String key) {
            if (key.equals("enable_sync")) {
                updateSyncMenuVisibility(optionsMenu, sharedPreferences);
            }
        }
    };
    /**
     * A class name that the back action opens instead of leaving; see shouldAllowBack.
     */
    public String previousActivity;
    /**
     * Set when the first-run path begins with no background image, which makes
     * useTransparentToolbar return true.
     */
    public boolean onboardingStarted;
    /**
     * The Play review client, made on the first review request and kept for the later ones.
     */
    public static ReviewManager reviewManager;


    /**
     * Without the Play Store the request is completed with an error instead of being sent, so
     * ReviewRequestCallback is always attached and receives either outcome.
     */
    public static void requestInAppReview(final JournalScreenActivity activity, final Activity hostActivity, final SharedPreferences preferences, final int requestCount) {
        // The application context lets the review client outlive this screen; the host itself is
        // used when that context is null.
        Context context = hostActivity.getApplicationContext();
        if (context == null) {
            context = hostActivity;
        }
        // One review client serves the app; where there is no Play Store, the library's
        // FakeReviewManager can be set in its place.
        if (reviewManager == null) {
            reviewManager = ReviewManagerFactory.create(context);
        }
        final ReviewManager manager = reviewManager;
        // request the review flow from the review service
        Task<ReviewInfo> request = manager.requestReviewFlow();
        // The callback gets the request count, the host, the preferences and the same manager, so
        // it works with the client that made the request.
        request.addOnCompleteListener(new ReviewRequestCallback(requestCount, hostActivity, preferences, manager));
    }

    public static void saveSelectedBook(Context context, Long bookId) {
        // The static field is set before the preference write, so the in-memory choice holds even
        // if the write fails.
        selectedBookId = bookId;
        try {
            SharedPreferences prefs = context.getSharedPreferences(
                    PreferenceManager.getDefaultSharedPreferencesName(context), Context.MODE_PRIVATE);
            // A missing preference reads as -1. A null bookId throws on unboxing in the comparison
            // below; the catch only logs it, and the static field keeps the null.
            long oldSelectedBookId = prefs.getLong("last_book", -1L);
            if (oldSelectedBookId != bookId) {
                // Writing only on change avoids a synchronous commit on every spinner callback.
                prefs.edit().putLong("last_book", bookId).commit();
            }
        } catch (Exception e) {
            Logger.log("error save selected book");
        }
    }

    @Override
    public void onSyncDone(Intent extras) {
        // A missing extra counts as true, so a sync reloads the pager unless the extra says
        // otherwise; the reload is handed any pending savedDate.
        if (extras.getBooleanExtra("sync_journal_refresh", true)) {
            loadEntries(savedDate, selectedBookId);
        }
    }

    @Override
    public void onSyncStart() {
        if (optionsMenu != null) {
            optionsMenu.findItem(mirario.diary.journal.R.id.menu_sync).setEnabled(true);
        }
    }

    public void refreshWithPendingDate() {
        // Prefers the pending savedDate. Without one, it falls back to the date of the page now
        // shown, formatted by DateUtils2, and to null when the pager has no page yet. Example:
        // with savedDate null and the current page dated the 3rd, the reload is handed the 3rd's
        // string.
        final String journalDate = savedDate != null
                ? savedDate
                : (pagerAdapter != null && pagerAdapter.primaryItem != null &&
                pagerAdapter.primaryItem.date != null ?
                DateUtils2.formatDate(pagerAdapter.primaryItem.date) : null);
        loadEntries(journalDate, selectedBookId);
        // Cleared after use so a later reload does not return to the same date.
        savedDate = null;
    }

    public void saveImages(List<Uri> intentUris, JournalFragment f, JournalScreenActivity activity) {
        try {
            // The page's name is what gets logged as the date.
            final String fragmentDate = f.name;
            final int count = intentUris.size();
            // Analytics sits in its own try, so a logging failure still lets the images be added.
            try {
                Bundle bundle = new Bundle();
                bundle.putInt("count", count);
                bundle.putString("date", fragmentDate);
                bundle.putBoolean("premium", BillingActivity.hasPurchase);
                analytics.logEvent("ADD_IMAGE", bundle);
            } catch (Exception e) {
                Logger.logException(e);
            }

            // The larger screen side bounds the stored picture size: on a 1080 by 2340 screen,
            // maxSize is 2340.
            DisplayMetrics metrics = AppUtils.getDisplayMetrics2(this);
            int maxSize = Math.max(metrics.widthPixels,
                    metrics.heightPixels);
            f.addImages(maxSize, intentUris, activity);
        } catch (Exception e) {
            Logger.logError(e, "saveImages");
        }
    }

    public void selectBookInSpinner() {
        if (bookList != null) {
            // Every position whose id matches is selected in turn; with unique ids that is one
            // position.
            for (int i = 0; i < bookList.size(); i++) {
                Book b = bookList.get(i);
                if (selectedBookId.equals(b.id)) {
                    Long oldSelection = ((Book) bookSpinner.getSelectedItem()).id;

                    bookSpinner.setSelection(i);
                    // A GONE spinner is not in front of the user, so the pager is reloaded here
                    // directly rather than through onItemSelected, which reloads only after user
                    // interaction.
                    if (bookSpinner.getVisibility() == View.GONE) {
                        refreshWithPendingDate();
                    }
                }
            }

        }
    }

    public void updateSyncMenuVisibility(Menu menu, SharedPreferences prefs) {
        // Called with a null menu before the options menu exists, and then does nothing.
        if (menu == null) {
            return;
        }

        // The item shows only when sync is switched on and a purchase is known; the preference
        // defaults to off.
        boolean syncEnabled = prefs.getBoolean("enable_sync", false);
        MenuItem item = menu.findItem(mirario.diary.journal.R.id.menu_sync);
        if (syncEnabled && BillingActivity.hasPurchase) {
            item.setVisible(true);
        } else {
            item.setVisible(false);
        }
    }

    public void loadEntries(final String dateEdited, final Long selectedBookId) {
        // Recorded before the query so onItemSelected can tell whether a selection names the book
        // already loading.
        loadedBookId = selectedBookId;
        final LiveData<List<JournalDateAndSaved>> entries =
                EntryPagingViewModel.database.journalEntryDao.getDatesSaved(selectedBookId);
        // The observer detaches on the first value, so each call builds the pager once from a
        // snapshot. Later database changes reach the pager only through another loadEntries call.
        entries.observe(this, new Observer<List<JournalDateAndSaved>>() {
                    @Override
                    public void onChanged(final List<JournalDateAndSaved> journals) {
                        entries.removeObserver(this);
                        if (journals == null) {
                            Logger.log("null journal entries");
                        } else {
                            FontManager.cachedIndex = journals.size();
                            journalPager = (NonRestoringViewPager) findViewById(mirario.diary.journal.R.id.journal_view_pager);
                            // The old adapter is detached before the new one is set, so its pages
                            // are dropped first.
                            journalPager.setAdapter(null);

                            // One page is kept alive on each side of the current page.
                            journalPager.setOffscreenPageLimit(1);

                            // Review eligibility is only checked on Android 10 (API level Q) and
                            // later.
                            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                // rev_reqs counts earlier review requests and defaults to 0.
                                int numOfRequests = prefs.getInt("rev_reqs", 0);

                                // a review is only requested after enough entries, install age,
                                // update age and time since the last review
                                boolean show = true;
                                // At most three rounds qualify, with counts 0, 1 and 2; from 3 on,
                                // show stays false.
                                if (numOfRequests <= 2) {
                                    try {
                                        // The required install age doubles each round, 2^n times 5
                                        // days: 5 days for n = 0, 10 for n = 1 and 20 for n = 2.
                                        int minInstallAge = BigInteger.valueOf(2L).pow(numOfRequests)
                                                .multiply(BigInteger.valueOf(5)).intValue();
                                        // At least five saved dates in this book are needed.
                                        if (journals.size() >= 5) {
                                            Context application = getApplication();
                                            // The install time must be older than now minus the
                                            // install age, compared in epoch milliseconds.
                                            long installLimit = OffsetDateTime.now().minusDays(minInstallAge).toEpochSecond() * 1000L;
                                            boolean installedBefore;
                                            try {
                                                installedBefore = application.getPackageManager()
                                                        .getPackageInfo(application.getPackageName(), 0).firstInstallTime
                                                        < installLimit;
                                            } catch (PackageManager.NameNotFoundException e) {
                                                Logger.logError(e, "firstInstallTimeMoreThanXDaysAgo");
                                                // Missing package info counts as passing the check,
                                                // not failing it.
                                                installedBefore = true;
                                            }
                                            if (installedBefore) {
                                                Context updatedApplication = getApplication();
                                                // The last update must be more than two days old, so
                                                // a prompt never follows right after an update.
                                                long updateLimit = OffsetDateTime.now().minusDays(2).toEpochSecond() * 1000L;
                                                boolean updatedBefore;
                                                try {
                                                    updatedBefore = updatedApplication.getPackageManager()
                                                            .getPackageInfo(updatedApplication.getPackageName(), 0).lastUpdateTime
                                                            < updateLimit;
                                                } catch (PackageManager.NameNotFoundException e) {
                                                    Logger.logError(e, "updateTimeMoreThanXDaysAgo");
                                                    updatedBefore = true;
                                                }
                                                if (updatedBefore) {
                                                    String lastReview = prefs.getString("last_rev", null);
                                                    // With no recorded review the flag stays true;
                                                    // otherwise the last one must be more than 15 days
                                                    // ago. A badly formatted value throws, and the outer
                                                    // catch turns show off.
                                                    if (lastReview != null) {
                                                        OffsetDateTime lastReviewTime = OffsetDateTime.parse(lastReview);
                                                        show = OffsetDateTime.now().minusDays(15L).isAfter(lastReviewTime);
                                                    }
                                                } else {
                                                    show = false;
                                                }
                                            } else {
                                                show = false;
                                            }
                                        } else {
                                            show = false;
                                        }
                                    } catch (Exception e) {
                                        Logger.logError(e, "shouldShowReview");
                                        show = false;
                                    }
                                } else {
                                    show = false;
                                }

                                if (show) {
                                    try {
                                        FirebaseRemoteConfig remoteConfig = JournalScreenActivity.this.remoteConfig;
                                        // Remote config is fetched and activated first. The
                                        // listener receives the screen, the config, the
                                        // preferences and the count, and is tied to this activity
                                        // so it is dropped when the activity stops.
                                        remoteConfig.fetchAndActivate().addOnCompleteListener(JournalScreenActivity.this, new ReviewRequestListener(new ReviewScreen(JournalScreenActivity.this), remoteConfig, prefs, numOfRequests));
                                    } catch (Exception e) {
                                        Logger.logError(e, "in app review");
                                    }
                                }
                            }

                            String highlightedWord = dateEdited;
                            FragmentManager fm =
                                    getSupportFragmentManager();
                            NonRestoringViewPager pager = journalPager;
                            AppUtils.dpToPx(2, getBaseContext());
                            // A new adapter is built over the fetched dates on each load;
                            // insertToday then adds a page for today to the same list.
                            pagerAdapter = new JournalPagerAdapter(fm, journals, pager);
                            pagerAdapter.insertToday(journals);
                            // The same listener goes to both the adapter and the pager; clearing
                            // the pager's listeners first keeps repeated loads from stacking them.
                            JournalPageChangeListener pageListener = new JournalPageChangeListener(JournalScreenActivity.this);
                            pagerAdapter.pageListener = pageListener;
                            // Old page views are removed before the new adapter attaches.
                            journalPager.removeAllViews();
                            journalPager.setAdapter(pagerAdapter);
                            journalPager.clearOnPageChangeListeners();
                            journalPager.addOnPageChangeListener(pageListener);

                            // The intent's target date and card indices are read here. A
                            // templateOrderIndex of -1 means there is no card to scroll to, and
                            // today's position is the fallback page.
                            String journalExtra = getIntent().getStringExtra("journalDate");

                            int templateOrderIndex = getIntent().getIntExtra("templateOrderIndex", -1);
                            int lineItemOrderIndex = getIntent().getIntExtra("lineItemOrderIndex", 0);
                            int openPageAt = pagerAdapter.todayPosition();
                            // Posted rather than run at once, so the scroll happens after the
                            // pager has taken its new adapter.
                            new Handler().post(new ScrollToPageRunnable(JournalScreenActivity.this, journalExtra,
                                    highlightedWord, templateOrderIndex, lineItemOrderIndex, openPageAt, pageListener));

                            JournalScreenActivity.this.journalPagerAdapter = pagerAdapter;
                            int count = journals.size();
                            // The page count and install date go to analytics; a failure here is
                            // logged and the screen stays built.
                            try {
                                Bundle bundle = new Bundle();
                                bundle.putInt("count", count);
                                bundle.putString("i", AppUtils.getInstallDate(getApplication()));
                                analytics.logEvent("SWIPE_SCREEN_UPDATED", bundle);
                            } catch (Exception e) {
                                Logger.logException(e);
                            }
                        }
                    }
                });
    }

    @Override
    public void goToPremium(View view) {
        super.goToPremium(view);
        AppUtils.logFirebaseEventName(analytics, "PREMIUM_BANNER_CLICK");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Each request code is handled before super. Most branches pass their target date on
        // through the journalDate extra, which onResume reads.
        switch (requestCode) {
            case 9827:
                if (resultCode == RESULT_OK && intent != null) {
                    final String date = intent.getStringExtra("date");
                    // A missing book id is stored as -1.
                    saveSelectedBook(this, intent.getLongExtra("selectedBookId", -1L));
                    Bundle bundle = new Bundle();
                    bundle.putString("date", date);
                    AppUtils.logFirebaseEventBundle(analytics, "DATE_PICKED", bundle);
                    // The date goes into the intent so onResume selects it.
                    getIntent().putExtra("journalDate", date);
                    // With no pager yet, opening the date waits in pendingActions. When the pager
                    // exists nothing more is done here; onResume handles the extra.
                    if (pagerAdapter == null) {
                        pendingActions.add(new Callback<JournalFragment>() {
                            @Override
                            public void onResult(JournalFragment result) {
                                pagerAdapter.openDate(DateUtils2.parseDate(date));
                            }
                        });
                    }
                }
                break;
            case 2345:
                if (resultCode == RESULT_OK && intent != null) {
                    List<Uri> intentUris = new ArrayList<>();
                    // Several picks arrive as ClipData and a single pick as the data uri; with
                    // neither, the list stays empty.
                    if (intent.getClipData() != null) {
                        ClipData cd = intent.getClipData();
                        for (int i = 0; i < cd.getItemCount(); i++) {
                            intentUris.add(cd.getItemAt(i).getUri());
                        }
                    } else if (intent.getData() != null) {
                        intentUris.add(intent.getData());
                    }

                    int uriCount = intentUris.size();
                    // A ready pager adds the pictures to the current page; otherwise the work is
                    // queued with the uris for onResume.
                    if (pagerAdapter != null) {
                        saveImages(intentUris, pagerAdapter.primaryItem, this);
                    } else {
                        pendingActions.add(new Callback<JournalFragment>(this, intentUris) {
                            @Override
                            public void onResult(JournalFragment result) {
                                // The queued work posts a ShowListRunnable holding itself and the
                                // page, so it runs after the current resume pass.
                                new Handler().post(new ShowListRunnable(this, result));
                            }
                        });
                    }
                }
                break;
            case 9814:
                if (resultCode == RESULT_OK) {
                    // The returned date is marked saved in the pager and then selected, so the
                    // page shows as stored without a reload.
                    String date = intent.getStringExtra("ee_d");
                    getIntent().putExtra("journalDate", date);
                    if (pagerAdapter != null) {
                        JournalEntry entry = new JournalEntry();
                        entry.setDate(date);
                        pagerAdapter.markSaved(entry, true);
                        pagerAdapter.selectDate(date);
                    }
                }
                break;
            default:
                // Any other successful result passes its entry date to onResume in the same way.
                if (resultCode == RESULT_OK) {
                    String date = intent.getStringExtra("entry");
                    getIntent().putExtra("journalDate", date);
                }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Clears the one-time purchase list and the purchase flag locally, then asks billing for
     * in-app purchases again; the answer goes to a PurchaseQueryListener built with a
     * ToastPurchaseListener on this screen.
     */
    public void onConsumeToken(MenuItem view) {
        ((DiaryApplication) getApplication()).getOneTimeRepository().setItems(Collections.emptyList());
        BillingActivity.hasPurchase = false;
        BillingClientLifecycle lifecycle = billingLifecycle;
        final ToastPurchaseListener purchaseListener = new ToastPurchaseListener(this);

        String productType = "inapp";

        QueryPurchasesParams.Builder builder = QueryPurchasesParams.newBuilder();
        builder.setProductType(productType);
        QueryPurchasesParams queryPurchasesParams = builder.build();
        lifecycle.billingClient.queryPurchasesAsync(queryPurchasesParams, new PurchaseQueryListener(lifecycle, this, purchaseListener));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The saved state is not passed to super, so the framework does not restore the old
        // fragments; the pager rebuilds them, and savedInstanceState is still read below.
        super.onCreate(null);
        try {
            SharedPreferences prefs = getSharedPreferences(
                    PreferenceManager.getDefaultSharedPreferencesName(this), Context.MODE_PRIVATE);
            SharedPreferences.Editor editPrefs = prefs.edit();
            // first_run defaults to true, so both a fresh install and a reset from onToggleTheme
            // take this path.
            if (prefs.getBoolean("first_run", true)) {
                int rot = getResources().getConfiguration().orientation;
                Locale loc = Locale.getDefault();
                // Languages other than Russian and Japanese get the Architects Daughter input
                // font.
                if(!loc.getLanguage().equals(new Locale("ru").getLanguage()) &&
                        !loc.getLanguage().equals(new Locale("ja").getLanguage())) {
                    getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(this), Context.MODE_PRIVATE)
                            .edit().putString("input_font", "Architects Daughter")
                            .commit();
                }

                // The background file depends on orientation. Only when it is missing does the
                // rest of the first-run setup run, and first_run is cleared only there.
                File f = AppUtils.getBackgroundFile(rot, this);
                if(!f.exists()) {

                    // Onboarding is on when the key was never set or is already true, so an
                    // explicit false survives.
                    boolean onboard = !prefs.contains("onboard") || prefs.getBoolean("onboard", false);
                    onboardingStarted = true;
                    editPrefs.putBoolean("first_run", false)
                            .putBoolean("head_clr", true)
                            .putBoolean("onboard", onboard).commit();

                    ActivityHelper.setupFirstRun(this);

                    // The default background asset loads on AsyncTask's background executor; its
                    // callback switches to the UI thread before FirstImageCallback runs.
                    Callback endLoadCallback = new Callback<String>() {
                        @Override
                        public void onResult(String result) {
                            JournalScreenActivity.this.runOnUiThread(
                                    new FirstImageCallback(new ImageScreen(JournalScreenActivity.this)));
                        }
                    };
                    AsyncTask.execute(new LocalImageTask(this,
                            "file:///android_asset/defaultbg.jpg", endLoadCallback));
                }
            }
        } catch (Exception e) {
            // Any first-run failure is logged, and the screen still opens.
            Logger.logError(e, "exception first install");
        }
        getSupportFragmentManager().getFragments().size();
        setContentView(mirario.diary.journal.R.layout.journal_layout);

        // Reset first so a new instance does not keep an old date; saved state may then supply the
        // page that was showing.
        savedDate = null;
        if (savedInstanceState != null) {
            activityRecreated = savedInstanceState.getBoolean("activity_recreated");
            // The flag is consumed here: it is cleared once previousActivity has been restored.
            if (activityRecreated) {
                activityRecreated = false;
                previousActivity = savedInstanceState.getString("previous_activity");
            }
            savedDate = savedInstanceState.getString("savedDate");
        }

        try {
            // A ClassCastException here means the application object is not the expected
            // DiaryApplication. The app then restarts through RestartActivity in a new task, and
            // this screen ends.
            viewModelFactory = ((DiaryApplication) getApplication()).appComponents.journalViewModelFactoryProvider.get();
        } catch (ClassCastException e) {
            Intent i = new Intent(getApplicationContext(), RestartActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
            finish();
            return;
        }
        journalViewModel = ViewModelProviders.of(this, viewModelFactory).get(EntryPagingViewModel.class);
        bookViewModel = ViewModelProviders.of(this, viewModelFactory).get(JournalViewModel.class);
        bookSpinner = (Spinner) findViewById(mirario.diary.journal.R.id.toolbar_spinner);
        // e_bid names a book to open; -1 means none and leaves the stored choice alone.
        Long newBookId = getIntent().getLongExtra("e_bid",
                -1L);
        if (newBookId != -1L) {
            saveSelectedBook(this, newBookId);
        }
        // The book list is observed for the life of this screen through BookListObserver.
        LiveData<List<Book>> entries = bookViewModel.getBooks();
        BookListObserver observer = new BookListObserver(this);
        entries.observe(this, observer);

        analytics = FirebaseAnalytics.getInstance(this);
        String startedFrom = getIntent().getStringExtra("started_from");
        // Any started_from value counts as an entry from a notification.
        if (startedFrom != null) {
            logAnalyticsEvent("ENTER_VIA_NOTIFICATION");
        }
        try {
            SharedPreferences prefs = getSharedPreferences(
                    PreferenceManager.getDefaultSharedPreferencesName(this), Context.MODE_PRIVATE);
            // An English locale goes to OnBoardingActivity, which stays out of the back stack.
            // Other locales skip it: onboard is cleared and ob_prem is set, and the check below
            // turns that into a visit to the background settings.
            boolean onboard = prefs.getBoolean("onboard", false);
            if (onboard) {
                String currentLocale = Locale.getDefault().getLanguage();
                boolean useEnglish = currentLocale.equals(new Locale("en").getLanguage());
                if (useEnglish) {
                    Intent i = new Intent(this, OnBoardingActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    startActivity(i);
                    finish();
                    return;
                }

                prefs.edit().putBoolean("onboard", false).putBoolean("ob_prem", true).commit();
            }
            // ob_prem, set here or by onEnableOnboarding, opens ChangeBackgroundSettingsActivity
            // marked as coming from onboarding and finishes this screen; otherwise onboard is
            // cleared.
            boolean enable_premium = prefs.getBoolean("ob_prem", false);
            if (enable_premium) {
                Intent i = new Intent(this, ChangeBackgroundSettingsActivity.class);
                i.putExtra("from_onboard", true);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
                finish();
            } else {
                prefs.edit().putBoolean("onboard", false).commit();
            }
        } catch (Exception e) {
            Logger.logError(e, "failed to show onboarding");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(mirario.diary.journal.R.menu.journal_menu, menu);

        SharedPreferences prefs = getSharedPreferences(
                PreferenceManager.getDefaultSharedPreferencesName(this), Context.MODE_PRIVATE);
        updateSyncMenuVisibility(menu, prefs);
        // Registered each time the menu is built. The unregistering in onPause and onDestroy uses
        // the default preferences, which is this same instance because both use the default name.
        prefs.registerOnSharedPreferenceChangeListener(preferenceListener);
        optionsMenu = menu;
        clearNavSelection();
        View view = findViewById(mirario.diary.journal.R.id.toolbar_spinner);
        // With the header shown, the spinner becomes visible only when more than one book is
        // cached; with one or none, its visibility is left as it was.
        if (headerVisible) {
            List<Book> items = FontManager.cachedItems;
            if (items != null && items.size() > 1) {
                view.setVisibility(View.VISIBLE);
            }
        } else {
            view.setVisibility(View.GONE);
        }
        return true;
    }

    @Override
    public void onDestroy() {
        // Detaching the adapter and dropping the pager releases its pages; loadEntries finds the
        // pager again by id.
        if (journalPager != null) {
            journalPager.removeAllViews();
            journalPager.setAdapter(null);
            journalPager = null;
        }
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).unregisterOnSharedPreferenceChangeListener(preferenceListener);
        super.onDestroy();
    }

    /**
     * Only sets the flag; it takes effect the next time onCreate runs.
     */
    public void onEnableOnboarding(MenuItem item) {
        getSharedPreferences(
                PreferenceManager.getDefaultSharedPreferencesName(this), Context.MODE_PRIVATE)
                .edit().putBoolean("ob_prem", true).commit();
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // Every selection is persisted, but only a selection after user interaction that changes
        // the book whose dates the pager holds reloads the pager. This keeps the code's own
        // re-selections of the same book from causing a second load.
        Book b = bookList.get(i);
        saveSelectedBook(this, b.id);
        if (userInteracted && !b.id.equals(loadedBookId)) {
            refreshWithPendingDate();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        if (menu != null) {
            // Opening the menu logs an event and hides the keyboard.
            logAnalyticsEvent("JOURNAL_MENU_OPENED");
            AppUtils.hideKeyboardFrom(this, findViewById(mirario.diary.journal.R.id.drawer_layout));
        }
        return super.onMenuOpened(featureId, menu);
    }

    @Override
    public void onNewIntent(final Intent intent) {
        // The new intent replaces the stored one first, so later reads of its extras in onResume
        // and loadEntries see it.
        setIntent(intent);

        super.onNewIntent(intent);
        String restoredPreviousActivity = intent.getStringExtra("restorePreviousActivity");
        // A missing extra sets previousActivity to null, so back no longer redirects.
        this.previousActivity = restoredPreviousActivity;
        // A recreate request comes from either the static flag or the intent, and both are
        // cleared. The toolbar is themed again and the activity recreated, and loadEntries is
        // still called on this instance when a book is selected.
        if (BaseActivity.recreateRequested || intent.getBooleanExtra("recreate", false)) {
            onboardingStarted = false;
            BaseActivity.recreateRequested = false;
            activityRecreated = true;
            applyToolbarTheme(toolbar);
            recreate();
            if (selectedBookId != null) {
                loadEntries(null, selectedBookId);
            }
        } else {
            long selectedBook = intent.getLongExtra("e_bid", -1L);
            if (selectedBook != -1L) {
                // Reselects only when the intent names a book other than the current one, whose
                // pages then load at the intent's date.
                if (selectedBookId == null || !selectedBookId.equals((selectedBook))) {
                    savedDate = intent.getStringExtra("journalDate");
                    saveSelectedBook(this, selectedBook);
                    selectBookInSpinner();
                }
            }
        }
    }

    public void onOpenDateChooserClicked(MenuItem item) {
        AppUtils.logFirebaseEventName(analytics, "MENU_DATE_CHOOSER_CLICK");
        // With no adapter yet, the click does nothing. The page is looked up by the pager's
        // current position, with the adapter's primary item as the fallback if that lookup throws.
        if (journalPagerAdapter != null) {
            JournalFragment primaryItem;
            try {
                primaryItem = journalPagerAdapter.fragmentAt(journalPagerAdapter.viewPager.getCurrentItem());
            } catch (Exception e) {
                Logger.logError(e, "getCurrentFragment exception");
                primaryItem = journalPagerAdapter.primaryItem;
            }
            primaryItem.openCalendar();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // One-shot navigation extras are removed so a later resume does not jump to the same
        // target again.
        getIntent().removeExtra("journalDate");
        getIntent().removeExtra("templateOrderIndex");
        getIntent().removeExtra("lineItemOrderIndex");

        try {
            // Dropping focus and forcing the soft input hidden keeps the keyboard from showing
            // when the screen returns.
            getWindow().getDecorView().clearFocus();
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        } catch (Exception e) {
            Logger.logError(e, "hideKeyboardBetter %s", this);
        }
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).unregisterOnSharedPreferenceChangeListener(preferenceListener);
    }

    @Override
    public void onResume() {
        super.onResume();

        updateDrawerMenu();
        // All notifications this app has posted are cancelled whenever the screen comes back.
        NotificationManagerCompat.from(getApplicationContext()).cancelAll();

        boolean removedEmptyEntries = false;
        if (pagerAdapter != null) {
            // A non-negative index from insertToday leads to a refresh and a jump to that page; a
            // negative one changes nothing here.
            int todayIndex = pagerAdapter.insertToday(pagerAdapter.journals);
            if (todayIndex >= 0) {
                pagerAdapter.refreshFragments();
                pagerAdapter.viewPager.setCurrentItem(todayIndex);
            }
            // A pending target date takes priority over a reload and over pruning.
            String journalDate = getIntent().getStringExtra("journalDate");
            if(journalDate != null) {
                Book selectedBook = (Book) bookSpinner.getSelectedItem();
                if(selectedBook != null) {
                    // When the spinner's book differs from the stored choice, the date is kept in
                    // savedDate and the spinner is brought back in line, which may reload the
                    // pager.
                    if(!selectedBook.id.equals(selectedBookId)) {
                        savedDate = journalDate;
                        selectBookInSpinner();
                    }
                } else {
                    Logger.log("book is null");
                }

                // The date extra is removed once selected; the card indices are still in the
                // intent and are read afterwards.
                pagerAdapter.selectDate(journalDate);
                getIntent().removeExtra("journalDate");
                Intent startIntent = getIntent();
                int templateOrderIndex = startIntent.getIntExtra("templateOrderIndex", -1);
                int lineItemOrderIndex = startIntent.getIntExtra("lineItemOrderIndex", 0);

                // A templateOrderIndex of -1 means no card; otherwise the primary page scrolls to
                // the given template card and line item.
                if(journalPagerAdapter != null && templateOrderIndex != -1) {
                    JournalFragment f = journalPagerAdapter.primaryItem;
                    if (f != null) {
                        f.scrollToCard(templateOrderIndex, lineItemOrderIndex);
                    }
                }
            } else if (needsReload) {
                loadEntries(null, selectedBookId);
                needsReload = false;
            } else {
                // Here the pager has its pages, and dates that are neither today nor saved are
                // pruned. The first loop only looks for one, so the adapter is detached only when
                // something will change.
                int currentPosition = journalPager.getCurrentItem();
                final JournalPagerAdapter adapter = pagerAdapter;
                Iterator<JournalDateAndSaved> journals = adapter.journals.iterator();
                // The current page's entry is remembered so it can be found again after pruning.
                JournalDateAndSaved currentJournal = adapter.journals.get(currentPosition);
                while (journals.hasNext()) {
                    JournalDateAndSaved e = journals.next();
                    if (!DateUtils.isToday(e.date.getTime()) && !e.saved) {
                        removedEmptyEntries = true;
                        break;
                    }
                }
                if(removedEmptyEntries) {
                    // The adapter is detached while its list shrinks and reattached afterwards.
                    adapter.viewPager.setAdapter(null);
                    journals = adapter.journals.iterator();
                    {
                        while (journals.hasNext()) {
                            JournalDateAndSaved e = journals.next();
                            if (!DateUtils.isToday(e.date.getTime()) && !e.saved) {
                                journals.remove();
                            }
                        }
                    }
                    adapter.viewPager.setAdapter(adapter);
                    adapter.refreshFragments();

                    // Example: with pages for a saved Monday, an unsaved Tuesday and today, and
                    // Tuesday shown, Tuesday is removed. indexOf then gives -1, and the pager
                    // moves to today's position.
                    int pos = adapter.journals.indexOf(currentJournal);
                    if (pos > -1) {
                        adapter.viewPager.setCurrentItem(pos);
                    } else {
                        int todayPosition = adapter.todayPosition();
                        if (todayPosition >= 0) {
                            adapter.viewPager.setCurrentItem(todayPosition);
                        }
                    }
                }
                // Posted so that the current page's state check and card clicks happen after the
                // pager settles.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JournalFragment fragment = pagerAdapter.primaryItem;
                            if (fragment != null) {
                                fragment.checkEntryState();
                                fragment.enableCardClicks();
                            }
                        } catch (Exception e) {
                            Logger.logError(e, "update current fragment");
                        }
                    }
                });
                // Queued results run in order against the primary page, and the queue ends empty.
                // This happens only in this branch, so a pending date or a reload leaves them for
                // a later resume.
                while (!pendingActions.isEmpty()) {
                    pendingActions.remove().onResult(pagerAdapter.primaryItem);
                }
            }
        }

        if (optionsMenu != null) {
            MenuItem syncButton = optionsMenu.findItem(mirario.diary.journal.R.id.menu_sync);
            // A disabled sync button is enabled again on return.
            if (syncButton != null && !syncButton.isEnabled()) {
                syncButton.setEnabled(true);
            }
        }
        // Files in temp_files last changed more than 15 days ago are deleted on each resume.
        File tempDir = new File(getFilesDir(), "temp_files");
        if (tempDir.exists()) {
            long t = OffsetDateTime.now().minusDays(15L).toEpochSecond() * 1000L;
            for (File f : tempDir.listFiles()) {
                if (f.lastModified() < t) {
                    f.delete();
                }
            }
        }
        SharedPreferences prefs = getSharedPreferences(
                PreferenceManager.getDefaultSharedPreferencesName(this), Context.MODE_PRIVATE);
        // The menu may not exist yet, in which case updateSyncMenuVisibility returns at once. The
        // listener is registered again after onPause removed it.
        updateSyncMenuVisibility(optionsMenu, prefs);
        prefs.registerOnSharedPreferenceChangeListener(preferenceListener);
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        // The recreate flag and the previous activity are read back in onCreate.
        state.putBoolean("activity_recreated", activityRecreated);
        state.putString("previous_activity", previousActivity);
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        if (supportFragmentManager != null) {

            // An open feedback dialog's visibility and typed text are saved.
            FeedbackBadDialog feedbackDialog = (FeedbackBadDialog) supportFragmentManager.findFragmentByTag("feedback_bad");
            if (feedbackDialog != null && feedbackDialog.isAdded()) {
                state.putBoolean("feedback_bad_frag_visible", true);
                state.putString("feedback_bad_frag_text", feedbackDialog.feedbackText());
            }
        }

        // The shown page's date is saved as savedDate, which onCreate restores for the next load.
        if (pagerAdapter != null) {
            JournalFragment primaryItem = pagerAdapter.primaryItem;
            if (primaryItem != null) {
                if (primaryItem.date != null) {
                    String journalDate = DateUtils2.formatDate(primaryItem.date);
                    state.putString("savedDate", journalDate);
                }
            }
        }
    }

    public void onSearchClicked(MenuItem item) {
        AppUtils.logFirebaseEventName(analytics, "DRAWER_SEARCH");

        startActivityAnimated(new Intent(this, SearchActivity.class));
    }

    @Override
    public void onStart() {
        super.onStart();
        applyStatusBarSettings();
    }

    public void onSyncButtonClick(MenuItem item) {
        AppUtils.logFirebaseEventName(analytics, "MENU_SYNC_CLICK");
        // save entry to sync
        if (pagerAdapter != null) {
            JournalFragment f = pagerAdapter.primaryItem;
            if (f != null) {
                f.saveEntry(null, true);
            }
        }
        startManualSync();
    }

    public void onToggleHeader(MenuItem item) {
        SharedPreferences prefs = getSharedPreferences(
                PreferenceManager.getDefaultSharedPreferencesName(this), Context.MODE_PRIVATE);
        // The colored header defaults to on. The flip is committed before recreate so the new
        // instance reads it.
        boolean colored = prefs.getBoolean("head_clr", true);

        prefs.edit()
                .putBoolean("head_clr", !colored).commit();
        recreate();
    }

    public void onToggleTheme(MenuItem item) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // theme toggles between 0 and 1: (0 + 1) % 2 = 1 and (1 + 1) % 2 = 0. first_run is set
        // again and the background images are deleted, so onCreate after recreate takes the
        // first-run path and loads the default background.
        int mode = prefs.getInt("theme", 0);
        prefs.edit()
                .putBoolean("first_run", true)
                .putInt("theme", (mode + 1) % 2).commit();
        AppUtils.deleteBackgroundImages(this);
        recreate();
    }

    public void onUserEngaged(MenuItem item) {
        SharedPreferences prefs = getSharedPreferences(
                PreferenceManager.getDefaultSharedPreferencesName(this), Context.MODE_PRIVATE);
        prefs.edit()
                .putBoolean("user_engaged", true)
                .commit();
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Nothing in this class sets it back to false.
        userInteracted = true;
    }

    @Override
    public void onPurchaseStateChanged(boolean hasPurchase, String productId,
                                          String purchaseToken) {
        super.onPurchaseStateChanged(hasPurchase, productId, purchaseToken);
        // On a purchase, the sync account is ensured, and a pending re-login prompt is shown once
        // and then cleared.
        if (hasPurchase) {
            try {
                SyncScheduler.ensureSyncAccount(this);
            } catch (Exception e) {
                Logger.logError(e, "createSyncAccount");
            }


            try {
                SharedPreferences prefs = getSharedPreferences(
                        PreferenceManager.getDefaultSharedPreferencesName(this), Context.MODE_PRIVATE);
                boolean reloginAfterPurchase = prefs.getBoolean("login_again", false);
                if (reloginAfterPurchase) {
                    showReloginDialog();
                    prefs.edit().putBoolean("login_again", false).commit();
                }

            } catch (Exception e) {
                Logger.logError(e, "login again failed");
            }
        }


        // Without a purchase, and only while FontManager.initialized is false, the sync account is
        // removed and the reminder list trimmed; setting the flag afterwards keeps this from
        // repeating.
        if (!FontManager.initialized && !hasPurchase) {

            Context applicationContext = getApplicationContext();

            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(applicationContext).edit();

            try {
                Account account = GenericAccountService.createAccount();
                AccountManager accountManager = (AccountManager) getSystemService(Context.ACCOUNT_SERVICE);
                if(accountManager != null) {
                    accountManager.removeAccountExplicitly(account);
                }
            } catch (Exception e) {
                Logger.logError(e, "remove sync account");
            }

            ArrayList<Triple<Integer, Integer, String>> reminders = (ArrayList) ReminderReceiver.loadReminders(this);
            // Only the first two reminders are kept: with five stored, entries 0 and 1 are written
            // back. With two or fewer, nothing is written.
            if(reminders.size() > 2) {
                ArrayList<Triple<Integer, Integer, String>> subList = new ArrayList<>();
                subList.add(reminders.get(0));
                subList.add(reminders.get(1));
                editor.putString("daily_reminders", ReminderReceiver.serializeReminders(subList));
            }

            // stop reminders for non-paid users except for 2 reminders and sync
            editor.commit();
            FontManager.initialized = true;
        }
    }


    @Override
    public boolean shouldAllowBack() {
        // A stored previous activity is opened with no transition animation in place of going
        // back, and back is refused. The name is cleared only when the class is found; an unknown
        // name is reported and back stays refused.
        if (previousActivity != null) {
            try {
                Class<?> clazz = Class.forName(previousActivity);
                Intent intent = new Intent(this, clazz);
                overridePendingTransition(0, 0);
                startActivity(intent);
                previousActivity = null;
            } catch (ClassNotFoundException e) {
                Logger.reportException(e);
            }
            return false;
        }
        return true;
    }

    @Override
    public boolean useTransparentToolbar() {
        return onboardingStarted;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    public void onDeleteAllData(MenuItem unused) {
        // Runs on AsyncTask's background executor. The tables are emptied one after another, and
        // the default templates, template infos and books are then inserted again.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                JournalScreenActivity activity = JournalScreenActivity.this;
                JournalDao3 dao = AppDatabase.getInstance(activity).journalDao();
                dao.deleteJournalEntries();
                dao.deleteImages();
                dao.deleteTemplates();
                dao.deleteTemplateInfos();
                dao.deleteTemplateLinks();
                dao.deleteBooks();
                dao.insertDefaults(Template.defaultTemplates(activity), TemplateInfo.defaultTemplateInfos(activity), Book.createDefaults(activity));
            }
        });
    }

    public void onLogoutFirebaseTest(MenuItem unused) {
        // Signs out of Firebase Authentication only; local data is left as it is.
        FirebaseAuth.getInstance().signOut();
    }


    /**
     * The screen a remote config answer is handed back to, for the in-app review request.
     */
    public static final class ReviewScreen {
        public final JournalScreenActivity activity;

        public ReviewScreen(JournalScreenActivity activity) {
            this.activity = activity;
        }
    }

    /**
     * The screen that restyles itself once the first background picture is in place.
     */
    public static final class ImageScreen {
        public final JournalScreenActivity activity;

        public ImageScreen(JournalScreenActivity activity) {
            this.activity = activity;
        }
    }

    /**
     * Work queued until the pager's current page exists. One that adds pictures carries the screen
     * and the pictures' uris.
     */
    public abstract static class Callback<T> implements app.crypto.Callback<T> {
        public final JournalScreenActivity activity;
        public final List<Uri> list;

        /**
         * For work that needs no screen and no uris; both fields are then null.
         */
        public Callback() {
            this(null, null);
        }

        public Callback(JournalScreenActivity activity, List<Uri> list) {
            this.activity = activity;
            this.list = list;
        }
    }
}
