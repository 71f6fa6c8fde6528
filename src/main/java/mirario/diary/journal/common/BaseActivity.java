/*
 * Base activity for the app's drawer screens. It wraps each subclass layout in a navigation drawer
 * with a toolbar, and switches the toolbar between drawer mode and back-arrow mode. While the
 * activity is resumed, it reacts to sync broadcasts. onCreate sets up window flags, preferences
 * and the Firebase clients, and subclasses then call setContentView, which builds the drawer,
 * toolbar and navigation menu from the purchase state and the cached books. onPostCreate then puts
 * the toolbar into drawer mode. onResume registers syncReceiver and onPause unregisters it; the
 * receiver drives syncDialog, toasts and the re-login flow. State is shared through the static
 * recreateRequested and statusBarHeight, BillingActivity.hasPurchase and FontManager.cachedItems,
 * and subclasses hook in through onSyncStart, onSyncDone, onBeforeContentAdded,
 * useTransparentToolbar and shouldAllowBack.
 */
package mirario.diary.journal.common;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.ActivityOptions;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.customview.widget.ViewDragHelper;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;

import app.crypto.AppUtils;
import app.crypto.BackButtonListener;
import app.crypto.DrawerButtonListener;
import app.crypto.DrawerItemSelectedListener;
import app.crypto.FontManager;
import app.crypto.RatingDrawerCallback;

import app.journal.Book;

import app.sync.drive.SyncScheduler;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;

import mirario.diary.journal.DiaryApplication;
import mirario.diary.journal.R;
import mirario.diary.journal.activity.journal.JournalScreenActivity;
import mirario.diary.journal.activity.settings.SettingsActivity;
import mirario.diary.journal.activity.settings.submenus.BackupSettingsActivity;

import records.PreferenceRecord;

import feedback.FeedbackBadDialog;


import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.WeakHashMap;

import com.google.firebase.database.FirebaseDatabase;

import logging.Logger;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import settings.SyncSettings;

import helper.ActivityHelper;

import store.KeyValueStore;
import store.StoreException;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

public abstract class BaseActivity extends BillingActivity {
   /**
    * Created by setupDrawerToggle and replaced each time the toolbar returns to drawer mode.
    * onConfigurationChanged, onOptionsItemSelected and setNavigationMode dereference it, so they
    * rely on setContentView having run first.
    */
   public ActionBarDrawerToggle drawerToggle;
   public DrawerLayout drawerLayout;
   public Toolbar toolbar;
   public FrameLayout contentFrame;
   public NavigationView navigationView;
   /**
    * Captured from the activity title in setContentView, and restored whenever the drawer closes
    * or drawer mode is reapplied.
    */
   public String defaultTitle;
   /**
    * Static, so it is shared by every instance; ToolbarInsetListener writes the latest top
    * system-window inset here.
    */
   public static int statusBarHeight;
   /**
    * True while the toolbar shows the back arrow; onBackPressed checks it first, so Back leaves
    * back-arrow mode instead of leaving the screen.
    */
   public boolean backArrowShown = false;
   /**
    * Registered with syncReceiver in onResume; only broadcasts carrying this action reach the
    * receiver.
    */
   public static IntentFilter syncFilter = new IntentFilter("mirario.diary.journal.ACTION_SYNC_NOTIFICATION");
   /**
    * The most recent dialog built by showSyncDialog; it stays null until the first sync dialog,
    * which is why every user checks for null before dismissing.
    */
   public AlertDialog syncDialog;
   /**
    * Static, so a request made on any instance makes every later openJournalScreen call add the
    * recreate extra; nothing in this class resets it.
    */
   public static boolean recreateRequested = false;
   public FirebaseAnalytics firebaseAnalytics;
   public FirebaseDatabase feedbackDatabase;
   public FirebaseRemoteConfig remoteConfig;
   /**
    * Set from outside this class and run once, posted after the drawer finishes closing, then
    * cleared in onDrawerClosed.
    */
   public Runnable pendingDrawerAction;
   /**
    * Dispatches on the sync_event extra; an unknown or missing event only runs the onSyncStart
    * hook. When sync_trigger_local is true, toasts, the status dialog and the re-login dialog are
    * suppressed, but dialogs are still dismissed.
    */
   public BroadcastReceiver syncReceiver = new BroadcastReceiver() {
      @Override
      @SuppressLint("ApplySharedPref")
      public final void onReceive(Context context, Intent intent) {
         try {
            BaseActivity.this.onSyncStart();
            // A broadcast without this extra counts as not local, so the user gets visible
            // feedback.
            boolean triggeredLocally = intent.getBooleanExtra("sync_trigger_local", false);
            String syncEvent = intent.getStringExtra("sync_event");
            String statusMessage = intent.getStringExtra("sync_status_message");
            if ("sync_event_done".equals(syncEvent)) {
               BaseActivity.this.onSyncDone(intent);
               // commit writes the refresh flag at once, rather than in the background as apply
               // would.
               PreferenceManager.getDefaultSharedPreferences(BaseActivity.this).edit().putBoolean("key_refresh_after_sync", false).commit();
               AlertDialog dialog = syncDialog;
               if (dialog != null) {
                  dialog.dismiss();
               }

               if (!triggeredLocally) {
                  Toast.makeText(context, BaseActivity.this.getString(R.string.sync_completed) + "\n\n" + statusMessage, 1).show();
               }
            } else if ("sync_event_status".equals(syncEvent)) {
               // Repeated status broadcasts reuse one showing dialog and only replace its text.
               // The first one opens the dialog, which also stops the ten-second start timeout in
               // showSyncDialog from dismissing it, because the text no longer equals
               // starting_sync.
               if (!triggeredLocally) {
                  Dialog dialog = syncDialog;
                  if (dialog == null || !dialog.isShowing()) {
                     showSyncDialog();
                  }

                  // The text goes both into the custom layout's loading_message view and into the
                  // dialog's own message.
                  TextView loadingMessage = (TextView) syncDialog.findViewById(R.id.loading_message);
                  if (loadingMessage != null) {
                     loadingMessage.setText(statusMessage);
                  }

                  syncDialog.setMessage(statusMessage);
               }
            } else if ("sync_event_exception_retry".equals(syncEvent)) {
               String messageDetail = intent.getStringExtra("sync_status_message_detail");
               // A status code of 4 additionally shows the out-of-space dialog; a missing code
               // reads as -1 and skips it.
               if (intent.getIntExtra("sync_status_code", -1) == 4) {
                  showOutOfSpaceDialog();
               }

               logSyncException(BaseActivity.this, statusMessage, messageDetail);
               if (!triggeredLocally) {
                  Toast.makeText(context, context.getString(R.string.sync_exception_retry) + "\n\n" + statusMessage, 1).show();
               }

               AlertDialog dialog = syncDialog;
               if (dialog != null) {
                  dialog.dismiss();
               }
            } else if ("sync_event_exception".equals(syncEvent)) {
               // Handled like the retry case, except that no status code is checked.
               String messageDetail = intent.getStringExtra("sync_status_message_detail");
               logSyncException(BaseActivity.this, statusMessage, messageDetail);
               if (!triggeredLocally) {
                  Toast.makeText(context, context.getString(R.string.sync_exception_retry) + "\n\n" + statusMessage, 1).show();
               }

               AlertDialog dialog = syncDialog;
               if (dialog != null) {
                  dialog.dismiss();
               }
            } else if ("sync_event_signin_required".equals(syncEvent)) {
               // Signing out of the client built with the Drive scopes and turning enable_sync off
               // means the user has to sign in again from the backup settings.
               if (GoogleSignIn.getLastSignedInAccount(BaseActivity.this.getApplicationContext()) != null) {
                  GoogleSignInOptions.Builder builder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);
                  builder.requestScopes(new Scope("https://www.googleapis.com/auth/drive.file"));
                  builder.requestScopes(new Scope("https://www.googleapis.com/auth/drive.appdata"));
                  builder.requestEmail();
                  GoogleSignInOptions options = builder.build();
                  Context applicationContext = BaseActivity.this.getApplicationContext();
                  GoogleSignIn.getClient(applicationContext, options).signOut();
               }

               // Sync is disabled even when no account was signed in.
               PreferenceManager.getDefaultSharedPreferences(BaseActivity.this.getApplicationContext()).edit().putBoolean("enable_sync", false).commit();
               AlertDialog dialog = syncDialog;
               if (dialog != null) {
                  dialog.dismiss();
               }

               if (!triggeredLocally) {
                  showReloginDialog();
               }
            }
         } catch (Exception e) {
            Logger.logException(e, "error on sync onReceive");
         }

      }
   };

   /**
    * Both strings are cut to at most 100 characters: a 250-character message keeps its first 100
    * and a 40-character one is kept whole. A null message, or analytics not yet set by onCreate,
    * throws inside the try and goes to logFailure.
    */
   public static void logSyncException(BaseActivity activity, String message, String messageDetail) {
      try {
         Bundle bundle = new Bundle();
         bundle.putString("exception", message.substring(0, Math.min(message.length(), 100)));
         if (messageDetail != null) {
            bundle.putString("messageDetail", messageDetail.substring(0, Math.min(messageDetail.length(), 100)));
         }

         activity.firebaseAnalytics.logEvent("SYNC_EXCEPTION", bundle);
      } catch (Exception e) {
         Logger.logFailure(e);
      }

   }

   public void goToPremium(View view) {
      AppUtils.openPremiumScreen(this);
   }

   /**
    * Tries the store app's market URI first and falls back to the web store page when no activity
    * handles it.
    */
   public void goToRate(View view) {
      String packageName = this.getApplicationContext().getPackageName();
      Uri uri = Uri.parse("market://details?id=" + packageName);
      Intent intent = new Intent("android.intent.action.VIEW", uri);
      intent.addFlags(1208483840);

      try {
         this.startActivity(intent);
      } catch (ActivityNotFoundException e) {
         this.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
      }

   }

   /**
    * CLEAR_TOP brings an existing settings activity forward and removes the activities above it,
    * instead of stacking a second copy.
    */
   public void goToSettings(View view) {
      Intent intent = new Intent(this.getApplicationContext(), SettingsActivity.class);
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      this.startActivity(intent);
   }

   /**
    * Logs the event with an empty parameter bundle; failures, for example before onCreate set
    * firebaseAnalytics, are only logged.
    */
   public final void logAnalyticsEvent(String eventName) {
      try {
         Bundle bundle = new Bundle();
         this.firebaseAnalytics.logEvent(eventName, bundle);
      } catch (Exception e) {
         Logger.logFailure(e);
      }

   }

   @Override
   public void onBackPressed() {
      // Priority order: back-arrow mode returns to drawer mode, then an open drawer is closed, and
      // only then may the subclass let Back proceed.
      if (this.backArrowShown) {
         this.applyNavigationMode(false);
      } else if (this.drawerLayout.isDrawerOpen(8388611)) {
         this.drawerLayout.closeDrawer(8388611);
      } else if (this.shouldAllowBack()) {
         super.onBackPressed();
      }

   }

   /**
    * Hook called from setContentView after the subclass layout is inflated into the frame and
    * before the toolbar is added over it.
    */
   public void onBeforeContentAdded() {
   }

   @Override
   public void onConfigurationChanged(Configuration configuration) {
      super.onConfigurationChanged(configuration);
      ActionBarDrawerToggle toggle = this.drawerToggle;
      // The toggle must exist, so configuration changes are only handled after setContentView.
      toggle.onConfigurationChanged(configuration);
      int orientation = configuration.orientation;
      // Both orientation values take the same path and reapply the window background image; any
      // other value skips it.
      if (orientation == 2) {
         this.applyStatusBarSettings();
      } else if (orientation == 1) {
         this.applyStatusBarSettings();
      }
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      AppUtils.adjustFontScale(this, FontManager.getInstance(this.getApplicationContext()).fontSize);
      ActivityHelper.prepare(this);
      this.getWindow().setAllowEnterTransitionOverlap(true);
      this.getWindow().requestFeature(13);

      // The flag and the black navigation bar colour are best effort; any failure is ignored.
      try {
         this.getWindow().addFlags(Integer.MIN_VALUE);
         this.getWindow().setNavigationBarColor(this.getResources().getColor(android.R.color.black));
      } catch (Exception e) {
      }

      super.onCreate(savedInstanceState);

      try {
         if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("screen_on", false)) {
            // The keep-screen-on window flag is set or cleared from the screen_on preference
            // (default false) on every create.
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
         } else {
            this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
         }
      } catch (Exception e) {
         Logger.logException(e, "screen on");
      }

      this.firebaseAnalytics = FirebaseAnalytics.getInstance(this);
      // Looked up only once per instance. If getInstance throws, the field stays null and the
      // failure is ignored.
      if (this.feedbackDatabase == null) {
         try {
            (this.feedbackDatabase = FirebaseDatabase.getInstance()).getReference();
         } catch (Exception e) {
         }
      }

      try {
         this.remoteConfig = FirebaseRemoteConfig.getInstance();
         FirebaseRemoteConfigSettings.Builder settingsBuilder = new FirebaseRemoteConfigSettings.Builder();
         // Fetched values are reused for 14400 s, which is 4 hours, before another fetch is
         // allowed.
         long minimumFetchInterval = 14400L;
         if (minimumFetchInterval < 0L) {
            throw new IllegalArgumentException("Minimum interval between fetches has to be a non-negative number. " + minimumFetchInterval + " is an invalid argument");
         }

         settingsBuilder.setMinimumFetchIntervalInSeconds(minimumFetchInterval);
         FirebaseRemoteConfigSettings settings = settingsBuilder.build();
         FirebaseRemoteConfig config = this.remoteConfig;
         config.setConfigSettingsAsync(settings);
         this.remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);

         try {
            FirebaseRemoteConfig activatedConfig = this.remoteConfig;
            // The completion listener is tied to this activity, so RatingDrawerCallback handles
            // the fetched and activated values only while the activity is live.
            activatedConfig.fetchAndActivate().addOnCompleteListener(this, new RatingDrawerCallback(activatedConfig));
         } catch (Exception e) {
            Logger.logException(e, "fetchAllowLifetime");
         }
      } catch (Exception e) {
         Logger.logException(e, "firebase remote config");
      }

   }

   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      // No menu is inflated; each invalidateOptionsMenu call, such as those on drawer open and
      // close, just unchecks every drawer item.
      this.clearNavSelection();
      return true;
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      // Let the drawer toggle handle the home button first
      ActionBarDrawerToggle toggle = this.drawerToggle;
      boolean handledByToggle;
      // The toggle consumes the home button only while its own indicator is enabled.
      // setNavigationMode always disables it, so in practice home falls through to openDrawer
      // below.
      if (item != null && toggle.onOptionsItemSelected(item)) {
         handledByToggle = true;
      } else {
         handledByToggle = false;
      }

      if (handledByToggle) {
         return true;
      } else if (item.getItemId() == android.R.id.home) {
         this.drawerLayout.openDrawer(8388611);
         return true;
      } else {
         return super.onOptionsItemSelected(item);
      }
   }

   @Override
   public void onPause() {
      super.onPause();

      try {
         // Pairs with the registration in onResume; the IllegalArgumentException thrown when the
         // receiver is not registered is ignored.
         this.unregisterReceiver(this.syncReceiver);
      } catch (IllegalArgumentException e) {
      }

   }

   @Override
   public final void onPostCreate(Bundle savedInstanceState) {
      super.onPostCreate(savedInstanceState);
      // Every screen starts in drawer mode once creation completes, whatever mode a subclass set
      // earlier.
      this.applyNavigationMode(false);
   }

   @Override
   public void onResume() {
      super.onResume();
      // A dialog left showing from before the pause is dismissed, because broadcasts that would
      // have closed it were missed while unregistered.
      Dialog dialog = this.syncDialog;
      if (dialog != null && dialog.isShowing()) {
         this.syncDialog.dismiss();
      }

      try {
         KeyValueStore<PreferenceRecord> syncPreferences = new SyncSettings(this);
         boolean storageExceeded = false;
         try {
            // The stored string is parsed as a boolean: "true" shows the dialog, and a missing or
            // other value counts as false. A StoreException leaves it false.
            storageExceeded = Boolean.parseBoolean(syncPreferences.get("storage_exceeded"));
         } catch (StoreException e) {
         }

         if (storageExceeded) {
            this.showOutOfSpaceDialog();
         }
      } catch (Exception e) {
         Logger.logError(e);
      }

      if (Build.VERSION.SDK_INT >= 33) {
         // On API 33 and above, the receiver is registered as not exported, so only broadcasts
         // from this app are delivered.
         this.registerReceiver(this.syncReceiver, syncFilter, Context.RECEIVER_NOT_EXPORTED);
      } else {
         this.registerReceiver(this.syncReceiver, syncFilter);
      }
      DiaryApplication.skipLifecycleActions = false;
      int primaryColor = AppUtils.resolveThemeColor(R.attr.colorPrimary, this);
      // The recents entry takes the theme's primary colour.
      this.setTaskDescription(new ActivityManager.TaskDescription(null, null, primaryColor));
   }

   /**
    * Hook run only for done events, before the refresh flag is cleared and the dialog dismissed.
    */
   public void onSyncDone(Intent intent) {
   }

   /**
    * Hook run at the start of every sync broadcast, whatever its event.
    */
   public void onSyncStart() {
   }

   @Override
   public final void setContentView(int layoutResId) {
      super.setContentView(this.drawerLayout = (DrawerLayout) this.getLayoutInflater().inflate(R.layout.drawer_layout, null));
      this.contentFrame = (FrameLayout) this.drawerLayout.findViewById(R.id.frame_layout);
      this.getLayoutInflater().inflate(layoutResId, this.contentFrame, true);
      ViewGroup frame = this.contentFrame;
      if (frame != null) {
         LayoutInflater inflater = LayoutInflater.from(this);
         this.onBeforeContentAdded();
         // Added as the frame's last child, so the toolbar is drawn above the subclass content.
         frame.addView(inflater.inflate(R.layout.toolbar_white, this.contentFrame, false));
      }

      this.applyToolbarTheme(this.toolbar = (Toolbar) this.drawerLayout.findViewById(R.id.toolbar));
      Toolbar actionBarToolbar = this.toolbar;
      this.getDelegate().setSupportActionBar(actionBarToolbar);
      this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      this.setupDrawerToggle();
      this.defaultTitle = this.getTitle().toString();
      if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean("left_nav_bar", false)) {
         // Disable opening the drawer by swiping from the screen edge
         try {
            // An edge size of 0 leaves no touch zone for edge drags, while the toolbar button
            // still opens the drawer. If these library fields are not found, the exception is
            // logged and edge swiping stays enabled.
            Field leftDraggerField = this.drawerLayout.getClass().getDeclaredField("mLeftDragger");
            leftDraggerField.setAccessible(true);
            ViewDragHelper leftDragger = (ViewDragHelper) leftDraggerField.get(this.drawerLayout);
            Field edgeSizeField = leftDragger.getClass().getDeclaredField("mEdgeSize");
            edgeSizeField.setAccessible(true);
            edgeSizeField.setInt(leftDragger, 0);
         } catch (NoSuchFieldException e) {
            Logger.logException(e, "No mLeftDragger field");
         } catch (IllegalAccessException e) {
            Logger.logException(e, "Error getting mDrawerLayout");
         }
      }

      NavigationView navView = (NavigationView) this.findViewById(R.id.nvView);
      this.navigationView = navView;
      // Checked and unchecked items both map to colorText.
      int[][] states = {{android.R.attr.state_checked}, {-android.R.attr.state_checked}};
      int primaryColor = AppUtils.getPrimaryColor(this);
      int[] colors = AppUtils.isLightColor(primaryColor)
            ? new int[]{AppUtils.resolveThemeColor(R.attr.colorText, this), AppUtils.resolveThemeColor(R.attr.colorText, this)}
            : new int[]{AppUtils.resolveThemeColor(R.attr.colorText, this), AppUtils.resolveThemeColor(R.attr.colorText, this)};
      navView.setItemTextColor(new ColorStateList(states, colors));
      // Must follow the navigationView assignment above, since updateDrawerMenu returns early when
      // the field is null.
      this.updateDrawerMenu();
      TextView premiumLabel = (TextView) navView.findViewById(R.id.nav_premium);
      // With a purchase, the premium and books items are shown, backup is titled as device sync,
      // and the premium label is shown, using the dark primary colour when the primary colour is
      // light.
      if (BillingActivity.hasPurchase) {
         MenuItem premiumItem = navView.getMenu().findItem(R.id.nav_drawer_premium);
         PreferenceManager.getDefaultSharedPreferences(this);
         premiumItem.setVisible(true);
         navView.getMenu().findItem(R.id.nav_books).setVisible(true);
         navView.getMenu().findItem(R.id.nav_backup).setTitle(R.string.sync_devices);
         if (AppUtils.isLightColor(primaryColor)) {
            premiumLabel.setTextColor(AppUtils.resolveThemeColor(R.attr.colorPrimaryDark, this));
         }

         premiumLabel.setVisibility(0);
      } else {
         List<Book> books = FontManager.cachedItems;
         // Without a purchase, the books item is made visible only with more than one cached book:
         // 2 books shows it, while 0, 1 or a null list leaves the menu's default.
         if (books != null && books.size() > 1) {
            MenuItem booksItem = this.navigationView.getMenu().findItem(R.id.nav_books);
            if (booksItem != null) {
               booksItem.setVisible(true);
            }
         }

         navView.getMenu().findItem(R.id.nav_backup).setTitle(R.string.backup_database);
         premiumLabel.setVisibility(8);
      }

      navView.setNavigationItemSelectedListener(new DrawerItemSelectedListener(this));

      try {
         // Shows the footer as "<app name> - <version>"; a failed package lookup is only logged.
         String versionName = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
         ((TextView) navView.findViewById(R.id.nav_version)).setText(String.format("%s - %s", this.getString(R.string.app_name), versionName));
      } catch (Exception e) {
         Logger.logException(e, "unable to get package version");
      }

      // Uses getBackgroundFile(1, ...) as the header image only when that file exists; otherwise
      // the layout's own image stays.
      View header = LayoutInflater.from(this).inflate(R.layout.nav_drawer_header, navView, false);
      navView.addHeaderView(header);
      ImageView drawerImage = (ImageView) header.findViewById(R.id.drawer_image);
      File backgroundFile = AppUtils.getBackgroundFile(1, this);
      if (backgroundFile.exists()) {
         drawerImage.setImageDrawable(Drawable.createFromPath(backgroundFile.getPath()));
      }

   }

   @Override
   public void onPurchaseStateChanged(boolean purchased, String firstValue, String secondValue) {
      MenuItem premiumItem = this.navigationView.getMenu().findItem(R.id.nav_drawer_premium);
      if (premiumItem != null) {
         PreferenceManager.getDefaultSharedPreferences(this);
         premiumItem.setVisible(true);
      }

      TextView premiumLabel = (TextView) this.navigationView.findViewById(R.id.nav_premium);
      if (purchased) {
         if (AppUtils.isLightColor(AppUtils.getPrimaryColor(this))) {
            premiumLabel.setTextColor(AppUtils.resolveThemeColor(R.attr.colorPrimaryDark, this));
         }

         premiumLabel.setVisibility(0);
      } else {
         premiumLabel.setVisibility(8);
      }

      // Brings the books lock and the backup title in line with the new purchase state.
      this.updateDrawerPremiumItems(purchased);
   }

   /**
    * The old toggle is removed as a listener before the new one is added, so repeated returns to
    * drawer mode do not stack listeners.
    */
   public final void setupDrawerToggle() {
      ActionBarDrawerToggle previousToggle = this.drawerToggle;
      if (previousToggle != null) {
         try {
            this.drawerLayout.removeDrawerListener(previousToggle);
         } catch (Exception e) {
            Logger.logException(e, "Error removing previous listener");
         }
      }

      ActionBarDrawerToggle toggle = this.drawerToggle = new ActionBarDrawerToggle(this, this.drawerLayout, this.toolbar, R.string.drawer_open, R.string.drawer_close) {
         @Override
         public final void onDrawerOpened(View drawerView) {
            AppUtils.logFirebaseEventName(BaseActivity.this.firebaseAnalytics, "DRAWER_OPENED");
            super.onDrawerOpened(drawerView);

            // Invalidating the menu reruns onCreateOptionsMenu, which clears the drawer selection.
            BaseActivity.this.invalidateOptionsMenu();
         }

         @Override
         public final void onDrawerClosed(View drawerView) {
            BaseActivity activity = BaseActivity.this;
            Runnable pendingAction = activity.pendingDrawerAction;
            AppUtils.logFirebaseEventName(activity.firebaseAnalytics, "DRAWER_CLOSED");
            super.onDrawerClosed(drawerView);

            BaseActivity.this.getSupportActionBar().setTitle(BaseActivity.this.defaultTitle);
            BaseActivity.this.invalidateOptionsMenu();
            // The pending action is posted to this thread's queue after the close completes and
            // then cleared, so it runs once.
            if (BaseActivity.this.pendingDrawerAction != null) {
               (new Handler()).post(BaseActivity.this.pendingDrawerAction);
               BaseActivity.this.pendingDrawerAction = null;
            }

         }

         @Override
         public final void onDrawerStateChanged(int newState) {
            // When the reported state is 2, the keyboard is hidden.
            if (newState == 2) {
               BaseActivity activity = BaseActivity.this;
               AppUtils.hideKeyboardFrom(activity, activity.drawerLayout);
            }

         }
      };
      this.drawerLayout.addDrawerListener(toggle);
   }

   /**
    * Given a purchase, the books item loses its lock view and shows. Otherwise the lock view is
    * kept unless more than one book is cached: 3 books means no lock, while 1 or a null list gets
    * drawer_lock_menu_item. The backup title switches between device sync and database backup.
    */
   public final void updateDrawerPremiumItems(boolean purchased) {
      if (purchased) {
         MenuItem booksItem = this.navigationView.getMenu().findItem(R.id.nav_books);
         if (booksItem != null) {
            booksItem.setActionView(null);
            booksItem.setVisible(true);
         }

         MenuItem backupItem = this.navigationView.getMenu().findItem(R.id.nav_backup);
         if (backupItem != null) {
            backupItem.setTitle(R.string.sync_devices);
         }
      } else {
         MenuItem booksItem = this.navigationView.getMenu().findItem(R.id.nav_books);
         if (booksItem != null) {
            PreferenceManager.getDefaultSharedPreferences(this);
            List<Book> books = FontManager.cachedItems;
            if (books != null && books.size() > 1) {
               booksItem.setActionView(null);
            } else {
               booksItem.setActionView(R.layout.drawer_lock_menu_item);
            }

            booksItem.setVisible(true);
         }

         MenuItem backupItem = this.navigationView.getMenu().findItem(R.id.nav_backup);
         if (backupItem != null) {
            backupItem.setTitle(R.string.backup_database);
         }
      }

   }

   /**
    * Hook: returning true makes applyToolbarTheme use a transparent toolbar and status bar even
    * without a background image.
    */
   public boolean useTransparentToolbar() {
      return false;
   }

   /**
    * Does nothing beyond logging before setContentView has assigned navigationView.
    */
   public final void clearNavSelection() {
      NavigationView navView = this.navigationView;
      if (navView == null) {
         Logger.log("Could not select item in navigation drawer as NavigationView null");
      } else {
         Menu menu = navView.getMenu();

         for(int i = 0; i < menu.size(); ++i) {
            menu.getItem(i).setChecked(false);
         }

      }
   }

   public final void applyNavigationMode(boolean showBackArrow) {
      AppUtils.getHeaderTextColor(this);
      this.setNavigationMode(showBackArrow);
   }

   /**
    * The true branch locks the drawer, shows the back drawable and installs BackButtonListener
    * only on the first switch, because of the backArrowShown guard. The false branch rebuilds the
    * toggle, unlocks the drawer, restores the title and installs DrawerButtonListener.
    */
   public final void setNavigationMode(boolean showBackArrow) {
      if (showBackArrow) {
         this.drawerLayout.setDrawerLockMode(1);
         Resources resources = this.getResources();
         Drawable backDrawable = ResourcesCompat.getDrawable(resources, R.drawable.menu_back_back, null);
         this.getSupportActionBar().setHomeAsUpIndicator(backDrawable);
         this.drawerToggle.setDrawerIndicatorEnabled(false);
         this.getSupportActionBar().setDisplayShowHomeEnabled(true);
         this.getSupportActionBar().setHomeButtonEnabled(true);
         if (!this.backArrowShown) {
            this.toolbar.setNavigationOnClickListener(new BackButtonListener(this));
            this.backArrowShown = true;
         }
      } else {
         // Set before the new toggle is built, because the toggle records the toolbar's current
         // navigation icon and shows it while its indicator is disabled.
         this.toolbar.setNavigationIcon(R.drawable.menu_menu_back);
         this.setupDrawerToggle();
         this.drawerLayout.setDrawerLockMode(0);
         this.getSupportActionBar().setTitle(this.defaultTitle);
         this.getSupportActionBar().setDisplayShowHomeEnabled(true);
         this.getSupportActionBar().setHomeButtonEnabled(true);
         this.toolbar.setNavigationOnClickListener(new DrawerButtonListener(this));
         this.backArrowShown = false;
         ActionBarDrawerToggle toggle = this.drawerToggle;
         if (toggle != null) {
            toggle.setDrawerIndicatorEnabled(false);
            this.drawerToggle.setToolbarNavigationClickListener(null);
            int headerTextColor = AppUtils.getHeaderTextColor(this);
            DrawerArrowDrawable arrowDrawable = this.drawerToggle.getDrawerArrowDrawable();
            // The arrow drawable is recoloured and redrawn only when its colour differs from the
            // header text colour.
            if (headerTextColor != arrowDrawable.getColor()) {
               arrowDrawable.setColor(headerTextColor);
               arrowDrawable.invalidateSelf();
            }

            this.drawerToggle.syncState();
         }

      }
   }

   /**
    * The opaque style is used only when the subclass keeps the default and no background file
    * exists for the current orientation. Otherwise toolbar and status bar go transparent and the
    * status-bar icon styling follows the header text colour. In both cases the title colours and
    * the inset listener are applied afterward.
    */
   public void applyToolbarTheme(Toolbar toolbar) {
      if (toolbar == null) {
         Logger.log("update toolbar no toolbar!");
      } else {
         int primaryColor = AppUtils.resolveThemeColor(R.attr.colorPrimary, this);
         int darkPrimaryColor = this.getResources().getColor(R.color.theme_dark_primary);
         AppUtils.toHexString(primaryColor);
         AppUtils.toHexString(darkPrimaryColor);
         int orientation = this.getResources().getConfiguration().orientation;
         if (!this.useTransparentToolbar() && !AppUtils.getBackgroundFile(orientation, this).exists()) {
            toolbar.setBackgroundColor(primaryColor);
            this.getWindow().setStatusBarColor(AppUtils.resolveThemeColor(R.attr.colorPrimaryDark, this));
         } else {
            Color.argb(Math.round((float) Color.alpha(darkPrimaryColor) * 0.1F), Color.red(darkPrimaryColor), Color.green(darkPrimaryColor), Color.blue(darkPrimaryColor));
            toolbar.setBackgroundColor(this.getResources().getColor(android.R.color.transparent, null));
            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(this.getResources().getColor(android.R.color.transparent, null));
            // Dark header text needs light status bar icons styling and vice versa
            if (AppUtils.getHeaderTextColor(this) == Color.BLACK) {
               // Above API 30, WindowInsetsControllerCompat sets the light status-bar appearance.
               // Older versions instead set bit 0x2000 in the decor view's system UI visibility,
               // and the non-black branch below clears it.
               if (Build.VERSION.SDK_INT > 30) {
                  Window currentWindow = this.getWindow();
                  View decorView = window.getDecorView();
                  int sdkInt = Build.VERSION.SDK_INT;
                  new WindowInsetsControllerCompat(currentWindow, decorView).setAppearanceLightStatusBars(true);
               } else {
                  View decorView = this.getWindow().getDecorView();
                  decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | 0x2000);
               }
            } else if (Build.VERSION.SDK_INT > 30) {
               Window currentWindow = this.getWindow();
               View decorView = window.getDecorView();
               int sdkInt = Build.VERSION.SDK_INT;
               new WindowInsetsControllerCompat(currentWindow, decorView).setAppearanceLightStatusBars(false);
            } else {
               View decorView = this.getWindow().getDecorView();
               decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & ~0x2000);
            }
         }

         toolbar.setTitleTextColor(AppUtils.getHeaderTextColor(this));
         toolbar.setSubtitleTextColor(AppUtils.getHeaderTextColor(this));
         this.getWindow().getDecorView();
         View toolbarHolder = this.findViewById(R.id.toolbar_holder);
         // Pads toolbar_holder by the status-bar inset, which matters most when the status bar is
         // transparent and the content draws beneath it.
         ToolbarInsetListener insetListener = new ToolbarInsetListener(toolbarHolder);
         ViewCompat.setOnApplyWindowInsetsListener(toolbarHolder, insetListener);
      }
   }

   public final void applyStatusBarSettings() {
      // Delegates to AppUtils to set the window background image; it is rerun on orientation
      // changes.
      AppUtils.setWindowBackgroundImage(this, this.getWindow());
   }

   public void markRecreateRequested() {
      // Writes the static flag, so it affects later journal launches from every instance.
      recreateRequested = true;
   }

   /**
    * Opens a mail app addressed to the feedback address. With no mail app installed, or on any
    * other error (which is also logged), the in-app feedback dialog is shown.
    */
   public final void sendFeedbackEmail() {
      try {
         String email = this.getString(R.string.email);
         this.getString(R.string.app_name);
         this.startActivity(new Intent("android.intent.action.SENDTO", Uri.fromParts("mailto", email, null)));
      } catch (ActivityNotFoundException e) {
         this.showFeedbackDialog();
      } catch (Exception e) {
         Logger.logException(e, "cant send email");
         this.showFeedbackDialog();
      }

   }

   public final void showFeedbackDialog() {
      FragmentManager fragmentManager = this.getSupportFragmentManager();
      // An existing dialog is reused by its tag; its arguments are reset to empty text and a null
      // email, and it is shown only when not already added, so repeated calls show at most one
      // copy.
      FeedbackBadDialog dialog = (FeedbackBadDialog) fragmentManager.findFragmentByTag("feedback_bad");
      if (dialog == null) {
         dialog = new FeedbackBadDialog();
      }

      Bundle arguments = new Bundle();
      arguments.putString("feedback_bad_frag_text", "");
      arguments.putString("feedback_bad_frag_email", null);
      dialog.setArguments(arguments);
      if (!dialog.isAdded()) {
         dialog.show(fragmentManager, "feedback_bad");
      }

   }

   /**
    * The dialog cannot be cancelled; pressing OK clears the stored storage-exceeded flag, which
    * stops onResume from showing it again.
    */
   public final void showOutOfSpaceDialog() {
      AlertDialog dialog = (new AlertDialog.Builder(new ContextThemeWrapper(this, AppUtils.resolveThemeValue(R.attr.otherAlertDialogTheme, this)))).setIcon(android.R.drawable.ic_dialog_alert).setCancelable(false).setMessage(this.getString(R.string.google_out_of_space)).setPositiveButton(this.getString(R.string.ok), new DialogInterface.OnClickListener() {
         @Override
         public final void onClick(DialogInterface dialogInterface, int which) {
            new SyncSettings(BaseActivity.this).setStorageExceeded(false);
         }
      }).create();
      AppUtils.showAlertDialogWithFontSize(this, dialog);
   }

   /**
    * Go to settings opens BackupSettingsActivity, where the user can sign in again; Later just
    * closes the dialog.
    */
   public final void showReloginDialog() {
      AlertDialog dialog = (new AlertDialog.Builder(new ContextThemeWrapper(this, AppUtils.resolveThemeValue(R.attr.otherAlertDialogTheme, this)))).setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.login_required).setMessage(this.getString(R.string.sync_relogin)).setPositiveButton(this.getString(R.string.go_to_settings), new DialogInterface.OnClickListener() {
         @Override
         public final void onClick(DialogInterface dialogInterface, int which) {
            Intent intent = new Intent(BaseActivity.this.getApplicationContext(), BackupSettingsActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            BaseActivity.this.startActivity(intent);
         }
      }).setNegativeButton(this.getString(R.string.later), null).create();
      AppUtils.showAlertDialogWithFontSize(this, dialog);
   }

   public final void startActivityAnimated(Intent intent) {
      // A null intent is ignored; otherwise the start carries a scene-transition animation bundle.
      if (intent != null) {
         this.startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(this).toBundle());
      }

   }

   public final void openJournalScreen() {
      AppUtils.logFirebaseEventName(this.firebaseAnalytics, "DRAWER_JOURNAL");
      Intent intent = new Intent(this, JournalScreenActivity.class);
      if (recreateRequested) {
         intent.putExtra("recreate", true);
      }

      this.startActivityAnimated(intent);
   }

   /**
    * The wifi_only preference defaults to true: with no stored value and the phone on mobile data,
    * only the not_on_wifi toast appears. Next, an active, available and connected network is
    * required; only then is the dialog shown, a sync triggered and MANUAL_SYNC logged.
    */
   public void startManualSync() {
      boolean wifiOnly = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext()).getBoolean("sync_wifi_only", true);
      AppUtils.isOnWifi(this.getApplicationContext());
      if (wifiOnly && !AppUtils.isOnWifi(this.getApplicationContext())) {
         Toast.makeText(this, this.getString(R.string.not_on_wifi), 1).show();
         return;
      }

      ConnectivityManager connectivityManager = (ConnectivityManager) this.getApplicationContext().getSystemService("connectivity");
      boolean connected = connectivityManager.getActiveNetworkInfo() != null
            && connectivityManager.getActiveNetworkInfo().isAvailable()
            && connectivityManager.getActiveNetworkInfo().isConnected();
      if (!connected) {
         Toast.makeText(this, this.getString(R.string.connection_exception), 1).show();
         return;
      }

      this.showSyncDialog();
      SyncScheduler.triggerSync(this, true, false);
      this.logAnalyticsEvent("MANUAL_SYNC");
   }

   public final void showSyncDialog() {
      // Each call builds a new dialog and overwrites syncDialog. The loading_message view is
      // looked up only after the dialog has been handed to showAlertDialogWithFontSize.
      AppUtils.showAlertDialogWithFontSize(this, this.syncDialog = (new AlertDialog.Builder(new ContextThemeWrapper(this, AppUtils.resolveThemeValue(R.attr.otherAlertDialogTheme, this)))).setIcon(android.R.drawable.stat_notify_sync).setView(R.layout.waiting_alert).setCancelable(false).setTitle(R.string.syncing_data).create());
      final TextView loadingMessage = (TextView) this.syncDialog.findViewById(R.id.loading_message);
      if (loadingMessage != null) {
         loadingMessage.setText(R.string.starting_sync);
      }

      // Give up if the sync has not reported any progress after 10 seconds
      AsyncTask.execute(new Runnable() {
         @Override
         public final void run() {
            try {
               // The check runs on the main looper 10000 ms later. If the text still equals
               // starting_sync, no status broadcast arrived, so syncDialog is dismissed and the
               // retry toast shown.
               new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                  @Override
                  public final void run() {
                     try {
                        TextView messageView = loadingMessage;
                        if (messageView != null) {
                           CharSequence text = messageView.getText();
                           if (BaseActivity.this.getString(R.string.starting_sync).equals(text.toString())) {
                              BaseActivity.this.syncDialog.dismiss();
                              Toast.makeText(BaseActivity.this, R.string.sync_exception_retry, 1).show();
                           }
                        }
                     } catch (Exception e) {
                        Logger.logException(e, "sync took too long to start");
                     }

                  }
               }, 10000L);
            } catch (Exception e) {
               Logger.logException(e, "enableSyncDialog");
            }

         }
      });
   }

   /**
    * The books item gets the lock view only without a purchase and with a cached list of at most
    * one book. A null list, or a purchase, leaves it unlocked.
    */
   public final void updateDrawerMenu() {
      NavigationView navView = this.navigationView;
      if (navView == null) {
         Logger.log("nvDrawer is null");
         return;
      }

      try {
         MenuItem booksItem = navView.getMenu().findItem(R.id.nav_books);
         if (booksItem != null) {
            List<Book> books = FontManager.cachedItems;
            if (books != null) {
               books.size();
            }

            if (!BillingActivity.hasPurchase) {
               List<Book> cachedBooks = FontManager.cachedItems;
               if (cachedBooks != null && cachedBooks.size() <= 1) {
                  booksItem.setActionView(R.layout.drawer_lock_menu_item);
               } else {
                  booksItem.setActionView(null);
               }
            } else {
               booksItem.setActionView(null);
            }
         }

         MenuItem feedbackItem = this.navigationView.getMenu().findItem(R.id.nav_feedback);
         MenuItem rateItem = this.navigationView.getMenu().findItem(R.id.nav_rate);
         PreferenceManager.getDefaultSharedPreferences(this);
         // Feedback is offered only for an English locale, and rating additionally needs analytics
         // enabled. Any failure, such as a missing menu item, is logged.
         if (AppUtils.isEnglishLocale()) {
            feedbackItem.setVisible(true);
            if (BillingActivity.analyticsEnabled) {
               rateItem.setVisible(true);
            }
         }
      } catch (Exception e) {
         Logger.logException(e, "drawer");
      }

   }

   /**
    * Hook consulted by onBackPressed after the back-arrow and open-drawer cases; returning false
    * swallows Back.
    */
   public boolean shouldAllowBack() {
      return true;
   }
}
