/*
 * Static helpers for an Android journal app: theme attribute lookups, colours and flags kept in
 * the default preferences, views for cards and entry headers built in code, image loading through
 * Glide, file copying and a zip backup, keyboard and dialog handling, analytics logging, and
 * wrappers that run exports. Many public methods only forward to one implementation
 * (resolveThemeColor, setAlertDialogFontSizeAndShow, getHeaderTextColor, loadGlideImage), so a
 * change there reaches every alias. State shared between methods lives in the default
 * SharedPreferences file: saveBackgroundImage and deleteBackgroundImages change
 * "key_background_key", which setWindowBackgroundImage uses as the Glide signature, and
 * setHeadColorPref writes the "head_clr" flag that getHeaderTextColor reads. The class holds no
 * instance state; its one field is the chunk size used by writeBackup.
 */
package app.crypto;

import timber.log.Timber;
import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.SpannableStringBuilder;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.activity.result.ActivityResultLauncher;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.google.android.material.card.MaterialCardView;
import com.google.firebase.analytics.FirebaseAnalytics;

import mirario.diary.journal.R;
import mirario.diary.journal.db.AppDatabase;
import mirario.diary.journal.premium.PremiumActivity;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import blocks.TemplateBlockView;
import converters.DateUtils2;
import app.settings.export.EntryExporter;
import app.settings.export.PagedEntryExporter;
import app.settings.export.PdfPageExporter;
import app.settings.export.TextExporter;
import functions.Mapper;
import loader.ResourceCallback;
import callback.ResultCallback;
import app.journal.fragment.JournalFragment;
import app.journal.fragment.SpinnerAdapter;
import app.journal.Book;
import app.journal.JournalEntryGroup;
import app.pdf.PdfDocument;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.signature.ObjectKey;

import org.json.JSONArray;
import org.threeten.bp.OffsetDateTime;
import org.threeten.bp.temporal.ChronoUnit;
import org.json.JSONException;
import org.json.JSONObject;
import widget.CardItemView;

import androidx.room.RoomDatabase;
import androidx.sqlite.db.SimpleSQLiteQuery;

/**
 * Holds static members only; nothing here reads or writes instance state.
 */
public final class AppUtils {
	/**
	 * The name is the prefix, an underscore, a random UUID and ".jpg", e.g. "entry_<uuid>.jpg", so
	 * repeated calls with the same prefix practically never collide in the images directory. The
	 * extension is fixed whatever format the caller later writes.
	 */
	public static String makeImageFileName(String subfix) {
		return subfix + "_" + UUID.randomUUID().toString() + ".jpg";
	}

	/**
	 * Same name scheme as makeImageFileName, kept as a second entry point.
	 */
	public static String createImageFileName(String subfix) {
		return makeImageFileName(subfix);
	}
	
	/**
	 * Resolves the theme's actionBarSize and converts the complex dimension to pixels with the
	 * current display metrics. A theme without the attribute falls back to 48dp, e.g. 144 px at
	 * density 3.0.
	 */
	public static int getActionBarSize(Context context) {
		TypedValue tv = new TypedValue();
		if (context.getTheme().resolveAttribute(R.attr.actionBarSize, tv, true)) {
			return TypedValue.complexToDimensionPixelSize(tv.data, context.getResources().getDisplayMetrics());
		} else {
			Timber.d("actionbar size not found");
			return AppUtils.dpToPx(48, context);
		}
	}
	
	/**
	 * Each orientation has its own file in the private "background" directory: portrait reads
	 * background.jpg and every other value, landscape or undefined, reads bg-horiz.jpg.
	 * deleteBackgroundImages and setWindowBackgroundImage rely on these same two names.
	 */
	public static File getBackgroundFile(int orientation, Context context) {
		ContextWrapper cw = new ContextWrapper(context);
		File directory = cw.getDir("background", Context.MODE_PRIVATE);
		if (orientation == Configuration.ORIENTATION_PORTRAIT) return new File(directory, "background.jpg");
		else return new File(directory, "bg-horiz.jpg");
	}
	
	/**
	 * The width comes from the group but the height from its first child, so for a scrolling
	 * container the whole content is captured, not only the visible part. The view must already be
	 * measured and have at least one child; a zero width or height makes createBitmap throw.
	 */
	public static Bitmap captureViewBitmap(ViewGroup view) {
		int height = view.getChildAt(0).getMeasuredHeight();
		Bitmap image = Bitmap.createBitmap(view.getMeasuredWidth(), height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(image);
		Drawable bgDrawable = view.getBackground();
		// The background is painted before the content so the content draws on top; without a
		// background drawable the theme's canvas colour fills the bitmap, which would otherwise
		// start fully transparent.
		if (bgDrawable != null) bgDrawable.draw(canvas);   
		else canvas.drawColor(AppUtils.resolveThemeColor(R.attr.colorCanvasBackground, view.getContext()));   
		view.draw(canvas);   
		return image;
	}
	
	/**
	 * resolveAttribute follows references (third argument true) and the raw data word is returned:
	 * for a colour attribute that is the ARGB value. When the attribute is absent the boolean
	 * result is ignored and the untouched TypedValue gives 0.
	 */
	public static int resolveThemeColor(int attributeColor, Context context) {
		TypedValue themeTypedValue = new TypedValue();
		context.getTheme().resolveAttribute(attributeColor, themeTypedValue, true);
		return themeTypedValue.data;
	}

	// The theme attribute's value: a colour, or the id of the style it names.
	public static int resolveColor(int attribute, Context context) {
		return resolveThemeColor(attribute, context);
	}
	
	/**
	 * This and the five lookups after it forward unchanged to resolveThemeColor; only the name
	 * differs, so the comment on resolveColor applies to all of them.
	 */
	public static int getAttrColor(int attribute, Context context) {
		return resolveThemeColor(attribute, context);
	}
	
	public static int getThemeColor(int attribute, Context context) {
		return resolveThemeColor(attribute, context);
	}
	
	public static int resolveResourceId(int attribute, Context context) {
		return resolveThemeColor(attribute, context);
	}
	
	public static int resolveThemeAttr(int attribute, Context context) {
		return resolveThemeColor(attribute, context);
	}
	
	public static int resolveThemeAttribute(int attribute, Context context) {
		return resolveThemeColor(attribute, context);
	}
	
	public static int resolveThemeResId(int attribute, Context context) {
		return resolveThemeColor(attribute, context);
	}

	// Text and icons over the background image take the header colour; dialog buttons the accent.
	public static int getTextColor(Context context) {
		return getHeaderTextColor(context);
	}
	
	public static int getIconColor(Context context) {
		return getHeaderTextColor(context);
	}
	
	public static int getButtonTextColor(Context context) {
		return getAccentTextColor(context);
	}

	/** Sets the window's background image; true when there is one, so text must contrast with it. */
	public static boolean isDarkTheme(Activity activity, Window window) {
		return setWindowBackgroundImage(activity, window);
	}

	/**
	 * Both this and showDialog forward to setAlertDialogFontSizeAndShow with the same arguments.
	 */
	public static void showAlertDialogWithFontSize(Context context, AlertDialog alertDialog) {
		setAlertDialogFontSizeAndShow(context, alertDialog);
	}
	
	public static void showDialog(Context context, AlertDialog alertDialog) {
		setAlertDialogFontSizeAndShow(context, alertDialog);
	}
	
	/**
	 * Forwards to setDrawableColor, which picks fill colour or tint by drawable type.
	 */
	public static void tintDrawable(Drawable drawable, int color) {
		setDrawableColor(drawable, color);
	}
	
	/**
	 * Forwards to logFirebaseEventName, which sends the event with an empty parameter bundle.
	 */
	public static void logEvent(FirebaseAnalytics analytics, String eventName) {
		logFirebaseEventName(analytics, eventName);
	}
	
	/**
	 * A null context returns before anything is shown, so the dialog never appears. Button styling
	 * waits for the OnShowListener because an AlertDialog creates its buttons only when shown;
	 * setting this listener replaces any OnShowListener the caller set earlier. Positive and
	 * negative buttons are used without a null check, so the dialog must have both, while the
	 * neutral one is optional.
	 */
	public static void setAlertDialogFontSizeAndShow(Context context, AlertDialog alertDialog) {
		if (context == null) {
			Timber.d("appcompat setAlertDialogFontSizeAndShow no context");
			return;
		}
		// One pixel size from item_header_size serves the buttons and the message text alike.
		int textSz = context.getResources().getDimensionPixelSize(R.dimen.item_header_size);
		alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface a) {
				TextView dialogButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
				dialogButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSz);
				int accentColor = AppUtils.getAccentTextColor(context);
				dialogButton.setTextColor(accentColor);
				dialogButton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
				dialogButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSz);
				dialogButton.setTextColor(accentColor);
				dialogButton = alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL);
				if (dialogButton != null) {
					dialogButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSz);
					dialogButton.setTextColor(accentColor);
				}
			}
		});
		// The message size is set after show() because the dialog's content views are installed
		// then; before that findViewById finds nothing and the null check skips the step.
		alertDialog.show();
		TextView textView = alertDialog.findViewById(android.R.id.message);
		if (textView != null) textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSz);
	}
	
	/**
	 * Reads the font name stored under "input_font" and looks it up in FontManager's fontMap. The
	 * pair is (null, null) when no font is stored and (null, name) when the stored name is not in
	 * the map, so callers can tell a missing setting from an unknown font.
	 */
	public static Pair<Typeface, String> getInputFont (Context context) {
		String inputFont = context.getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(context), Context.MODE_PRIVATE).getString("input_font", null);
		FontManager fontManager = FontManager.getInstance(context);
		Typeface tf = null;
		if (inputFont != null) tf = (Typeface) fontManager.fontMap.get(inputFont);
		return new Pair<>(tf, inputFont);
	}
	
	/**
	 * Fills fresh metrics from the default display of the activity's window manager, rather than
	 * the resources' metrics used by getScreenWidth and getScreenHeight.
	 */
	public static DisplayMetrics getDisplayMetrics2(Activity activity) {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		return displayMetrics;
	}
	
	/**
	 * Formats the package's first install time with DateUtils2; any failure, such as the package
	 * lookup throwing, is logged and gives an empty string instead of an exception.
	 */
	public static String getInstallDate(Application application) {
		try  {
			PackageManager packageManager = application.getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(application.getPackageName(),0);
			long firstInstallTime = packInfo.firstInstallTime;
			Date d = new Date(firstInstallTime);
			return DateUtils2.formatDate(d);
		} catch (Exception e) {
			Timber.e(e);
			return "";
		}
	}
	
	/**
	 * The stored "input_color" wins; without one the theme's colorSecondaryText is the default.
	 */
	public static int getInputColor (Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(context), Context.MODE_PRIVATE);
		return sharedPreferences.getInt("input_color", AppUtils.resolveThemeColor(R.attr.colorSecondaryText, context));
	}
	
	// adds the emoji of the marker id when no markers are set
	public static List<String> getMarkers(List<String> markers, Integer markerId) {
		// A null list is replaced by a new one, so the result is never null.
		if (markers == null) markers = new ArrayList<>();
		// Only a null or empty list gains an entry; a list that already holds markers comes back
		// unchanged. An empty list passed in is itself modified, not copied.
		if (markerId != null && markers.isEmpty()) {
			String marker;
			// Each id from 0 to 4 maps to one fixed emoji string.
			switch (markerId) {
				case 0:
					marker = "\u2b50";
					break;
				case 1:
					marker = "\u2764\ufe0f";
					break;
				case 2:
					marker = "\ud83d\udca1";
					break;
				case 3:
					marker = "\u26a0\ufe0f";
					break;
				case 4:
					marker = "\ud83c\udf88";
					break;
				default:
					// An id outside 0 to 4 throws only when the emoji would be added, e.g.
					// markerId 5 with an empty list throws, but with a non-empty list the list is
					// returned.
					throw new IllegalStateException("no marker id found: " + markerId);
			}
			markers.add(marker);
		}
		return markers;
	}

	/**
	 * Alias of getMarkers with the same mutation and exception rules.
	 */
	public static List<String> addMarkerEmoji(List<String> markers, Integer markerId) {
		return getMarkers(markers, markerId);
	}
	
	/**
	 * The stored "primary_color" wins over the theme's colorPrimary.
	 */
	public static int getPrimaryColor (Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(context), Context.MODE_PRIVATE);
		return sharedPreferences.getInt("primary_color", AppUtils.resolveThemeColor(R.attr.colorPrimary, context));
	}
	
	/**
	 * When the chosen primary colour counts as light under isLightColor, the theme's
	 * colorPrimaryDark is used so accent text contrasts with it; otherwise colorAccent. Dialog
	 * buttons and getButtonTextColor take their colour from here.
	 */
	public static int getAccentTextColor(Context context) {
		if (isLightColor(getPrimaryColor(context))) {
			return AppUtils.resolveThemeColor(R.attr.colorPrimaryDark, context);
		} else return AppUtils.resolveThemeColor(R.attr.colorAccent, context);
	}
	
	/**
	 * Uses the first and last groups' entry dates, so the list must be non-empty and ordered; an
	 * empty list throws IndexOutOfBoundsException. Dates are compared with equals, i.e. to the
	 * millisecond, so two entries on the same day at different times give "A to B" even if both
	 * format alike.
	 */
	public static String formatDateRange(List<JournalEntryGroup> days) {
		Date secondDate = days.get(days.size() -1).entry.date;
		Date firstDate = days.get(0).entry.date;
		String dateText = DateUtils2.formatDate(firstDate);
		if (!firstDate.equals(secondDate)) dateText += " to " + DateUtils2.formatDate(secondDate);
		return dateText;
	}
	
	public static int getScreenHeight(Context context) {
		// A null context falls back to the system resources, which report the whole display
		// without app-specific configuration.
		if (context == null) return Resources.getSystem().getDisplayMetrics().heightPixels;
		return context.getResources().getDisplayMetrics().heightPixels;
	}
	
	public static int getScreenWidth(Context context) {
		// Same null fallback as getScreenHeight, for the width.
		if (context == null) return Resources.getSystem().getDisplayMetrics().widthPixels;
		return context.getResources().getDisplayMetrics().widthPixels;
	}
	
	/**
	 * Same lookup as resolveThemeColor; ensureNotificationPermission uses it to get the dialog
	 * theme resource for a ContextThemeWrapper.
	 */
	public static int resolveThemeValue(int type, Context context) {
		TypedValue value = new TypedValue();
		context.getTheme().resolveAttribute(type, value, true);
		return value.data;
	}
	
	/**
	 * Returns the versionName of the named package, or null both when it is not installed and when
	 * the lookup fails for any other reason; only the second case is logged.
	 */
	public static String getGoogleDriveVersion(Context context) {
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo("com.google.android.apps.docs", PackageManager.GET_ACTIVITIES);
			return pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		} catch (Exception e) {
			Timber.e(e, "can't get package info for %s", "com.google.android.apps.docs");
			return null;
		}
	}
	
	/**
	 * The intent targets PremiumActivity from the application context. CLEAR_TOP reuses an
	 * existing instance in the task, finishing activities above it, and NEW_TASK lets the start
	 * work with a non-activity context.
	 */
	public static void openPremiumScreen(Activity activity) {
		Intent intent = new Intent(activity.getApplicationContext(), PremiumActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(intent);
	}

	public static void showPremium(Activity activity) {
		openPremiumScreen(activity);
	}
	
	/**
	 * Null arguments or a missing input method service return silently. Focus is cleared from the
	 * whole decor view before hiding, so no field keeps focus and reopens the keyboard; any
	 * exception is logged, not thrown.
	 */
	public static void hideKeyboardFrom(Activity activity, View view) {
		if (activity == null || view == null) return;
		try {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
			if (imm == null) {
				Timber.i("hideKeyboardFrom no imm %s", view);
				return;
			}
			activity.getWindow().getDecorView().clearFocus();
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		} catch (Exception e) {
			Timber.w(e, "hideKeyboardFrom failed: %s", view);
		}
	}
	
	/**
	 * Uses the EditText's window token; a missing input method service surfaces as an exception
	 * that is caught and logged.
	 */
	public static void hideKeyboard(Context context, EditText edittext) {
		if (edittext == null || context == null) return;
		try {
			InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(edittext.getWindowToken(), 0);
		} catch (Exception e) {
			Timber.w(e, "hideKeyboardFrom failed: %s", edittext);
		}
	}
	
	/**
	 * A vertical layout filling its parent with the same padding on every side. Being clickable
	 * and focusable in touch mode lets it take focus away from text fields and consume taps that
	 * would otherwise reach views behind it.
	 */
	public static LinearLayout createLayout (Context context, int padding) {
		LinearLayout.LayoutParams layoutParms = new LinearLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(padding, padding, padding, padding);
		layout.setFocusableInTouchMode(true);
		layout.setClickable(true);
		layout.setLayoutParams(layoutParms);
		return layout;
	}
	
	/**
	 * Light when green alone exceeds 210 or the integer mean of red, green and blue exceeds 210;
	 * alpha is ignored. E.g. 0xFF00D700 is light through green 215 although its mean is 71, while
	 * 0xFFD0D0D0 has mean 208 and is not light.
	 */
	public static boolean isLightColor(int color) {
		if (	Color.green(color) > 210 ||
			(Color.red(color) + Color.green(color) + Color.blue(color)) / 3 > 210) {
			return true;
		}
		return false;
	}
	
	/**
	 * Reads the "dark_mode" flag, false when never set, from the application context's default
	 * preferences.
	 */
	public static boolean isDarkMode(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).getBoolean("dark_mode", false);
	}
	
	/**
	 * Vivid means saturation and value both at least 0.8. Pure red (1.0, 1.0) passes; 0xFFCC3333
	 * has value 0.8 but saturation (204-51)/204 = 0.75 and fails.
	 */
	public static boolean isVividColor(int color) {
		float[] hsv = new float[3];
		Color.colorToHSV(color, hsv);
		return (hsv[1] >= 0.8f && hsv[2] >= 0.8f);
	}
	
	/**
	 * The product is truncated toward zero, e.g. 3dp at density 2.625 is 7.875 and gives 7 px.
	 */
	public static int dpToPx(int dp, Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		return (int)((float)dp * density);
	}
	
	/**
	 * Compares only the language of the default locale, so "en_GB" and "en_US" both count as
	 * English.
	 */
	public static boolean isEnglishLocale() {
		boolean ret;
		Locale l = Locale.getDefault();
		Locale en = new Locale("en");
		ret = l.getLanguage().equals(en.getLanguage());
		return ret;
	}

	/**
	 * Checks the Wi-Fi network info's connected state. Any exception, including a null NetworkInfo
	 * when the device has no Wi-Fi, returns true, so callers treat an unknown state as being on
	 * Wi-Fi.
	 */
	public static boolean isOnWifi(Context context) {
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			return netInfo.isConnected();
		} catch (Exception e) {
			Timber.w(e, "isOnWifi");
			// in case of exception return true
			return true;
		}
	}
	
	/**
	 * Only builds the path inside the private "images" directory; whether the file exists is not
	 * checked.
	 */
	public static File getImageFile(String fileName, Context context) {
		ContextWrapper cw = new ContextWrapper(context);
		File directory = cw.getDir("images", Context.MODE_PRIVATE);
		File imagePath = new File(directory, fileName);
		return imagePath;
	}
	
	/**
	 * A GradientDrawable gets its fill colour replaced, keeping its shape and corners; every other
	 * drawable type is tinted through DrawableCompat.
	 */
	public static void setDrawableColor(Drawable bg, int color) {
		if (bg instanceof GradientDrawable) {
			GradientDrawable gradientDrawable = (GradientDrawable) bg;
			gradientDrawable.setColor(color);
		} else {
			DrawableCompat.setTint(bg, color);
		}
	}
	
	/**
	 * A null bundle becomes an empty one; failures, including getting the analytics instance, are
	 * logged and never reach the caller.
	 */
	public static void logFirebaseEvent (Context context, String eventName, Bundle params) {
		try {
			FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
			if (params == null) params = new Bundle();
			logFirebaseEventBundle(mFirebaseAnalytics, eventName, params);	
		} catch (Exception e) {
			Timber.w(e, "exception logging firebase event: %s", eventName);
		}
	}
	
	/**
	 * Logging errors are swallowed so analytics never interrupts the calling flow.
	 */
	public static void logFirebaseEventBundle (FirebaseAnalytics mFirebaseAnalytics, String eventName, Bundle params) {
		try {
			mFirebaseAnalytics.logEvent(eventName, params);	
		} catch (Exception e) {
			Timber.w(e);
		}
	}
	
	/**
	 * Sends the event with a fresh empty bundle; errors are logged only.
	 */
	public static void logFirebaseEventName (FirebaseAnalytics mFirebaseAnalytics, String eventName) {
		try {
			Bundle params = new Bundle();
			mFirebaseAnalytics.logEvent(eventName, params);	
		} catch (Exception e) {
			Timber.w(e);
		}
	}
	
	/**
	 * Each icon is mutated before filtering because icons loaded from resources share state, and
	 * an unmutated filter would recolour the same icon in other menus. The colour is the header
	 * text colour, black or white.
	 */
	public static void tintMenuIcons(Context context, Menu menu) {
		int textColor = AppUtils.getHeaderTextColor(context);
		for (int i = 0; i < menu.size(); i++) {
			MenuItem mi = menu.getItem(i);
			Drawable drawable = mi.getIcon();
			if (drawable != null) {
				drawable.mutate();
				drawable.setColorFilter(textColor, PorterDuff.Mode.SRC_ATOP);
			}
		}
	}
	
	/**
	 * "head_clr" true gives black text and false or missing gives white. setHeadColorPref stores
	 * the negation of its argument.
	 */
	public static int getHeaderTextColor(Context context) {
		if (PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).getBoolean("head_clr", false)) {
			return Color.BLACK;
		} else {
			return Color.WHITE;
		}
	}
	
	/**
	 * Scales the HSV value (brightness) by amount, e.g. 0.5 halves it. toRgbTriple keeps only the
	 * low 24 bits and HSVToColor returns an opaque colour, so any alpha is lost.
	 */
	public static int brightenColor(int color, float amount) {
        Triple<Integer, Integer, Integer> triple = toRgbTriple(color);
		
        float[] hsv = new float[3];
        Color.RGBToHSV(triple.first, triple.second, triple.third, hsv);
        hsv[2] *= amount;
        color = Color.HSVToColor(hsv);
		return color;
    }
	
	
	/**
	 * Scales the HSV saturation by amount while value and hue stay, e.g. amount 0.5 turns
	 * saturation 0.8 into 0.4, moving the colour toward grey. Alpha is lost as in brightenColor.
	 */
	public static int darkenColor(int color, float amount) {
        Triple<Integer, Integer, Integer> triple = toRgbTriple(color);
		 
        float[] hsv = new float[3];
        Color.RGBToHSV(triple.first, triple.second, triple.third, hsv);
        hsv[1] *= amount;
        
        color = Color.HSVToColor(hsv);
		return color;
    }
	
	/**
	 * Replaces the HSV value with the given one, which is expected in 0 to 1; the result is
	 * opaque.
	 */
	public static int setHsvValue(int color, float value) {
        Triple<Integer, Integer, Integer> triple = toRgbTriple(color);
		 
        float[] hsv = new float[3];
        Color.RGBToHSV(triple.first, triple.second, triple.third, hsv);
        hsv[2] = value;
        
        color = Color.HSVToColor(hsv);
		return color;
    }
	
	/**
	 * Formats the low 24 bits as six hex digits and parses each pair, e.g. 0x80FF8040 becomes
	 * "FF8040" and then (255, 128, 64); alpha is dropped.
	 */
	public static Triple<Integer, Integer, Integer> toRgbTriple(int color) {
		String hexColor = String.format("%06X",(0xFFFFFF & color));
		int r = (int) Long.parseLong(hexColor.substring(0, 2), 16);
		int g = (int) Long.parseLong(hexColor.substring(2, 4), 16);
		int b = (int) Long.parseLong(hexColor.substring(4, 6), 16);
		return new Triple<>(r, g, b);
	}
	
	/**
	 * The whole int is formatted, so a colour with alpha keeps it: 0xFFFF0000 gives "#FFFF0000",
	 * and only a zero alpha gives six digits such as "#FF0000".
	 */
	public static String toHexString(int value) {
		return String.format("#%06X", value);
	}
	
	/**
	 * Broadcasts a media scanner request so the file at this Uri is indexed for other apps.
	 */
	public static void scanMediaFile(Uri fileUri, Context context) {
		Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		mediaScanIntent.setData(fileUri);
		context.sendBroadcast(mediaScanIntent);
	}
	
	/**
	 * The whole input is read into memory and written as one fixed-name zip entry, and the
	 * returned stream reads the finished compressed bytes. The input is not closed here, so the
	 * caller still owns it.
	 */
	public static InputStream zipStream(InputStream input) throws IOException {
		byte[] buffer = new byte[2048];
		ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();	
		ZipOutputStream output = new ZipOutputStream(byteOutput);
		output.putNextEntry(new ZipEntry("dailydiary_sync.json"));
		int read;
		while ((read = input.read(buffer)) >= 0) output.write(buffer, 0, read);
		output.closeEntry();
		output.close();
		InputStream zipInputStream = new ByteArrayInputStream(byteOutput.toByteArray());
		return zipInputStream;
	}

	/**
	 * Removes cache files whose names start with "cropped" and end with ".jpg". If listing fails,
	 * listFiles returns null and the resulting exception is caught and logged like any other
	 * failure.
	 */
	public static void clearCroppedCache(Context context) {
		try {
			File cache = context.getCacheDir();
			if (cache == null || !cache.isDirectory()) return;
			File[] cacheFiles = cache.listFiles(new FilenameFilter() {
				@Override
				public boolean accept(File dir, String name) {
					return name.startsWith("cropped") &&  (name.endsWith(".jpg"));
				}
			});
			for (File cacheFile :cacheFiles) {
				if (cacheFile.exists()) cacheFile.delete();
			}	
		} catch (Exception e) {
			Timber.w(e, "removing cropped files from cache");
		}
	}
		
	/**
	 * Writes the bitmap as JPEG at quality 100 into the private "background" directory; the stream
	 * is closed in finally even when compress throws.
	 */
	public static void saveBackgroundImage(Context context, Bitmap bitmap, String fileName) throws IOException {
		File directory = context.getDir("background", Context.MODE_PRIVATE);
		File imagePath = new File(directory, fileName);
		FileOutputStream fileOutputStream = new FileOutputStream(imagePath);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
			fileOutputStream.flush();
		} finally {
			fileOutputStream.close();
		}
		SharedPreferences sharedPref = context.getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(context), Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sharedPref.edit();
		// A new timestamp under "key_background_key" changes the Glide signature that
		// setWindowBackgroundImage uses, so an image cached under the old key is not shown again;
		// commit writes it before this method returns.
		edit.putString("key_background_key", String.valueOf(System.currentTimeMillis()));
		edit.commit();
	}
	
	
	/*
	 * Load glide image
	 */
	public static void loadGlideImage(Context mContext, Uri imageUri, final int imageWidth, final Target<Bitmap> callback) {
		// A width of -1 selects the branch that passes no size. Both branches use a darker-gray
		// ColorDrawable. The source is read once and written out by the callback, so it is not
		// kept in Glide's disk cache.
		if (imageWidth != -1) {
			// override(w, w) with CENTER_INSIDE fits the image inside a square while keeping its
			// aspect ratio, e.g. 4000x3000 with width 1000 comes out about 1000x750. This branch
			// still uses Glide's memory cache.
			RequestBuilder<Bitmap> request = Glide.with(mContext).asBitmap().load(imageUri)
					.placeholder(new ColorDrawable(mContext.getResources().getColor(android.R.color.darker_gray)))
					.apply(new RequestOptions().override(imageWidth, imageWidth).downsample(DownsampleStrategy.CENTER_INSIDE).diskCacheStrategy(DiskCacheStrategy.NONE));
			request.into(callback);
		} else {
			// Without a size the image is requested at its own size, and the memory cache is
			// skipped as well, so each call reads the Uri again and sees its current content.
			RequestBuilder<Bitmap> placeholderRequest = Glide.with(mContext).asBitmap()
				.load(imageUri)
				.placeholder(new ColorDrawable(mContext.getResources().getColor(android.R.color.darker_gray)));
			RequestBuilder<Bitmap> request = placeholderRequest.diskCacheStrategy(DiskCacheStrategy.NONE)
				.skipMemoryCache(true);
			request.into(callback);
		}
	}

	/*
	 * Load an image of at most size pixels a side into the given target
	 */
	public static void loadImage(Context context, Uri imageUri, int size, ResourceCallback<Bitmap> callback) {
		// The ResourceCallback is passed on directly as the Glide target.
		loadGlideImage(context, imageUri, size, callback);
	}

	/*
	 * Load a bitmap, at its own size when size is -1, and hand it to the callback
	 */
	public static void loadBitmap(Context context, Uri imageUri, int size, final ResultCallback<Bitmap> callback) {
		// Adapts the result callback to a ResourceCallback target: only a loaded bitmap is
		// forwarded, through onResourceReady.
		loadGlideImage(context, imageUri, size, new ResourceCallback<Bitmap>() {
			@Override
			public void onLoaded(Bitmap resource) {
				callback.onResourceReady(resource);
			}
		});
	}

	/*
	 * After a picture changed: the cropper's files in the cache are no longer needed
	 */
	public static void onImagesChanged(Context context) {
		clearCroppedCache(context);
	}
		
	
	/**
	 * "transparency_bar" is a percentage from 0 to 100 turned into alpha by 2.55 × value, e.g. 60
	 * gives 153 and 100 gives 255. Only the default 100 keeps a 3dp shadow; any other value
	 * removes the elevation.
	 */
	public static void makeCardTransparent(CardView view, Context context) {
		if (view == null) {
			Timber.d("makeCardTransparent view is null");
			return;
		}
		SharedPreferences settings = context.getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(context), 0);
		int transparency = settings.getInt("transparency_bar", 100);
		boolean isTransparent = transparency != 100;
		TypedValue value = new TypedValue();
		context.getTheme().resolveAttribute(R.attr.colorCardBackground, value, true);
		view.setCardBackgroundColor(ColorUtils.setAlphaComponent(value.data, (int) (2.55 * transparency)));
		if (isTransparent) view.setCardElevation(0f);
		else view.setCardElevation(AppUtils.dpToPx(3, context));
	}
	
	/**
	 * Builds the card as a CardItemView with margins from dimens, centred, with clipping off so
	 * children may draw past the edges, and a transparent ripple so taps show no ripple.
	 */
	public static MaterialCardView createCardView(Context context) {
		MaterialCardView cardView;
		Resources r = context.getResources();
		int margin = r.getDimensionPixelSize(R.dimen.card_view_margin);
		int marginTopBottom = r.getDimensionPixelSize(R.dimen.card_view_margin_top_bottom);
		LinearLayout.LayoutParams cardLayout = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
		cardLayout.setMargins(margin, marginTopBottom, margin, marginTopBottom);
		cardLayout.gravity = Gravity.CENTER;
		cardView = new CardItemView(context);
		cardView.setLayoutParams(cardLayout);
		cardView.setClipToPadding(false);
		cardView.setClipChildren(false);
		cardView.setRippleColorResource(android.R.color.transparent);
		// makeCardTransparent sets the colour and a 3dp elevation first; the lines below raise an
		// opaque card to 4dp, and the maximum elevation is 4dp in both cases.
		AppUtils.makeCardTransparent(cardView, context);
		cardView.setPreventCornerOverlap(false);
		int elevation = AppUtils.dpToPx(4, context);
		SharedPreferences settings = context.getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(context), 0);
		int transparency = settings.getInt("transparency_bar", 100);
		boolean isTransparent = transparency != 100;
		if (!isTransparent) cardView.setCardElevation(elevation);
		cardView.setMaxCardElevation(elevation);
		return cardView;
	}
		
	/**
	 * The fixed id journal_view_card_inner lets other code find this layout inside a card; the
	 * padding is 8dp on every side.
	 */
	public static LinearLayout createCardInnerLayout(Context context) {
		LinearLayout.LayoutParams card_inner_layout = new LinearLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT);
		LinearLayout layout = new LinearLayout(context);
		layout.setId(R.id.journal_view_card_inner);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setLayoutParams(card_inner_layout);
		int padding = AppUtils.dpToPx(8, context);
		layout.setPadding(padding, padding, padding, padding);
		return layout;
	}
	
	/**
	 * No bottom padding, so whatever follows the container sits directly under its content.
	 */
	public static LinearLayout createJournalContainer(Context context) {
		Resources r = context.getResources();
		int padding = r.getDimensionPixelSize(R.dimen.journal_container_padding);
		int paddingTop = r.getDimensionPixelSize(R.dimen.journal_container_padding_top);
		LinearLayout.LayoutParams container = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
		LinearLayout journal_container = new LinearLayout(context);
		journal_container.setLayoutParams(container);
		journal_container.setPadding(padding, paddingTop, padding, 0);
		journal_container.setOrientation(LinearLayout.VERTICAL);
		return journal_container;
	}
	
	/**
	 * The height is fixed to cardHeaderSize rather than wrapping the content; spacer_medium
	 * dividers go between children and after the last one, giving the spacing.
	 */
	public static LinearLayout createInnerCard(Context context, int cardHeaderSize) {
		Resources r = context.getResources();
		int paddingTop = r.getDimensionPixelSize(R.dimen.journal_container_padding_top);
		LinearLayout.LayoutParams linearLayout = new LinearLayout.LayoutParams(MATCH_PARENT, cardHeaderSize);
		LinearLayout innerCard = new LinearLayout(context);
		innerCard.setId(R.id.inner_card);
		innerCard.setPadding(0, paddingTop, 0, 0);
		innerCard.setGravity(Gravity.TOP | Gravity.CENTER);
		innerCard.setOrientation(LinearLayout.VERTICAL);
		innerCard.setLayoutParams(linearLayout);
		innerCard.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE | LinearLayout.SHOW_DIVIDER_END);
		innerCard.setDividerDrawable(r.getDrawable(R.drawable.spacer_medium));
		return innerCard;
	}
	
	/**
	 * Appends an emoji icon and then the marker text after whatever firstLine already holds, e.g.
	 * the year in createHeaderView. markers must be non-null since it is iterated; a null row only
	 * logs and returns.
	 */
	public static void addMarkerViews(Context context, List<String> markers, ViewGroup firstLine, JournalFragment journalFragment, boolean isJournalView, boolean isEmojiVisible) {
		if (firstLine == null) {
			Timber.d("no firstLine found!");
			return;
		}
		ViewGroup.MarginLayoutParams llileft = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
		llileft.setMargins(context.getResources().getDimensionPixelSize(R.dimen.spacing_smaller), 0, 0, 0);

		TextView journal_markers = null;
		try {
			journal_markers = new TextView(context);
		} catch(Exception e) {
			Timber.e(e, "createMarker");
			journal_markers = new TextView(context);
		}
		journal_markers.setTextColor(Color.BLACK);
		journal_markers.setId(R.id.journal_markers);
		TextView addMarker = journal_markers;
		addMarker.setLayoutParams(llileft);
		addMarker.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.text_header_size));
		StringBuilder markerSb = new StringBuilder();
		String prefix = "";
		// Markers are joined by single spaces with none leading, e.g. ["a", "b"] becomes "a b".
		for (String marker : markers) {
			markerSb.append(prefix);
			markerSb.append(marker);
			prefix = " ";
		}
		addMarker.setText(markerSb);
		
		// Both the marker text and the icon open the marker chooser; with a null fragment taps do
		// nothing.
		View.OnClickListener showMarkerChooser = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (journalFragment != null) journalFragment.showMarkerChooser();
			}
		};
		addMarker.setOnClickListener(showMarkerChooser);
		
		// icon to add markers
		ImageView addMarkerImage = new ImageView(context);
		Drawable imageDrawable = ContextCompat.getDrawable(context, R.drawable.ic_baseline_insert_emoticon_24);
		if (imageDrawable != null) {
			imageDrawable.mutate();
			imageDrawable.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
		}
		addMarkerImage.setImageDrawable(imageDrawable);
		addMarkerImage.setId(R.id.menu_marker);
		addMarkerImage.setOnClickListener(showMarkerChooser);
		// The add-marker icon shows only when emoji are enabled, this is not the journal list
		// view, and no marker is set yet; otherwise it is GONE and takes no space.
		if (isEmojiVisible && !isJournalView && markers.isEmpty()) {
			addMarkerImage.setVisibility(View.VISIBLE);
		} else {
			addMarkerImage.setVisibility(View.GONE);
		}
		firstLine.addView(addMarkerImage);
		firstLine.addView(addMarker);
	}
	
	/**
	 * Builds the header as a container with id journal_header holding a first row (year, marker
	 * icon, markers) and a date line below it. The year and date texts are not set here; callers
	 * fill them through the ids journal_year and journal_date.
	 */
	public static LinearLayout createHeaderView(Context context, List<String> markers, JournalFragment journalFragment, boolean isJournalView, boolean isEmojiVisible) {
		Resources r = context.getResources();
		int yearSize = r.getDimensionPixelSize(R.dimen.year_text_size);
		int dateSize = r.getDimensionPixelSize(R.dimen.date_text_size);
		
		LinearLayout journal_header = createJournalContainer(context);
		journal_header.setId(R.id.journal_header);
		
		// first line
		LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
		LinearLayout firstLine = new LinearLayout(context);
		firstLine.setId(R.id.header_first_row);
		firstLine.setOrientation(LinearLayout.HORIZONTAL);
		TextView journal_year = new TextView(context);
		journal_year.setId(R.id.journal_year);
		// Year and date colours come from "year_color" and "date_color" when stored, otherwise
		// from the color resource and the theme's colorDate.
		int year_color = context.getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(context), Context.MODE_PRIVATE).getInt("year_color", context.getResources().getColor(R.color.color_year));
		journal_year.setTextColor(year_color);
		Typeface tfr = null;
		try {
			// A font that fails to load is ignored, leaving tfr null; setTypeface(null, BOLD) on
			// the date then uses the default family in bold.
			Typeface tf = ResourcesCompat.getFont(context, R.font.varelaround);
			tfr = tf;
			journal_year.setTypeface(tf);
		} catch (Exception e) {
		}
		journal_year.setTextSize(TypedValue.COMPLEX_UNIT_PX, yearSize);
		journal_year.setLayoutParams(ll);
		firstLine.addView(journal_year);
		
		AppUtils.addMarkerViews(context, markers, firstLine, journalFragment, isJournalView, isEmojiVisible);
		
		LinearLayout.LayoutParams dateLayout = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
		TextView journal_date = new TextView(context);
		journal_date.setId(R.id.journal_date);
		int date_color = context.getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(context), Context.MODE_PRIVATE).getInt("date_color", AppUtils.resolveThemeColor(R.attr.colorDate, context));
		journal_date.setTextColor(date_color);
		journal_date.setTextSize(TypedValue.COMPLEX_UNIT_PX, dateSize);
		journal_date.setTypeface(tfr, Typeface.BOLD);
		journal_date.setLayoutParams(dateLayout);
		
		journal_header.addView(firstLine);
		journal_header.addView(journal_date);
		return journal_header;
	}

	/**
	 * Plain strings go straight to Color.parseColor, which throws on an unparseable value, and a
	 * null string throws before that. Strings starting with "!" are palette codes; each code has a
	 * light and a dark variant chosen by FontManager's darkMode.
	 */
	public static int parseColorName(String color) {
		if (!color.startsWith("!")) return Color.parseColor(color);
		boolean darkColor = false;
		// Any failure reading the mode leaves darkColor false, so the light variants are used.
		try {
			FontManager fontManager = FontManager.getInstance(null);
			darkColor = fontManager.darkMode;
		} catch (Exception e) {
			Timber.e(e, "convert");
		}
		String colorFinal = "#0a84ff";
		String colorFound = null;
		// Palette codes are a letter plus a shade digit, 0 to 3, with yellow only 0 to 2; "!y0"
		// gives one value in both modes.
		if (color.equals("!i0")) { if (!darkColor) {colorFound = "#5A68BA";} else {colorFound = "#5C6BC0";} }
		if (color.equals("!i1")) { if (!darkColor) {colorFound = "#485395";} else {colorFound = "#7D89CD";} }
		if (color.equals("!i2")) { if (!darkColor) {colorFound = "#363E70";} else {colorFound = "#9DA6D9";} }
		if (color.equals("!i3")) { if (!darkColor) {colorFound = "#242A4A";} else {colorFound = "#BEC4E6";} }
		if (color.equals("!p0")) { if (!darkColor) {colorFound = "#9C27B0";} else {colorFound = "#AB47BC";} }
		if (color.equals("!p1")) { if (!darkColor) {colorFound = "#7D1F8D";} else {colorFound = "#BC6CC9";} }
		if (color.equals("!p2")) { if (!darkColor) {colorFound = "#5E176A";} else {colorFound = "#CD91D7";} }
		if (color.equals("!p3")) { if (!darkColor) {colorFound = "#3E1046";} else {colorFound = "#DDB5E4";} }
		if (color.equals("!o0")) { if (!darkColor) {colorFound = "#F98600";} else {colorFound = "#FF9F2D";} }
		if (color.equals("!o1")) { if (!darkColor) {colorFound = "#C76B00";} else {colorFound = "#FFB257";} }
		if (color.equals("!o2")) { if (!darkColor) {colorFound = "#955000";} else {colorFound = "#FFC581";} }
		if (color.equals("!o3")) { if (!darkColor) {colorFound = "#643600";} else {colorFound = "#FFD9AB";} }
		if (color.equals("!y0")) { colorFound = "#FFEE58"; }
		if (color.equals("!y1")) { if (!darkColor) {colorFound = "#CCBE46";} else {colorFound = "#FFF179";} }
		if (color.equals("!y2")) { if (!darkColor) {colorFound = "#998F35";} else {colorFound = "#FFF59B";} }
		if (color.equals("!b0")) { if (!darkColor) {colorFound = "#0085FF";} else {colorFound = "#168FFF";} }
		if (color.equals("!b1")) { if (!darkColor) {colorFound = "#006ACC";} else {colorFound = "#45A5FF";} }
		if (color.equals("!b2")) { if (!darkColor) {colorFound = "#005099";} else {colorFound = "#73BCFF";} }
		if (color.equals("!b3")) { if (!darkColor) {colorFound = "#003566";} else {colorFound = "#A2D2FF";} }
		if (color.equals("!g0")) { if (!darkColor) {colorFound = "#00BA34";} else {colorFound = "#17CB49";} }
		if (color.equals("!g1")) { if (!darkColor) {colorFound = "#00952A";} else {colorFound = "#45D56D";} }
		if (color.equals("!g2")) { if (!darkColor) {colorFound = "#00701F";} else {colorFound = "#74E092";} }
		if (color.equals("!g3")) { if (!darkColor) {colorFound = "#004A15";} else {colorFound = "#A2EAB6";} }
		if (color.equals("!r0")) { if (!darkColor) {colorFound = "#E92C2C";} else {colorFound = "#F74141";} }
		if (color.equals("!r1")) { if (!darkColor) {colorFound = "#BA2323";} else {colorFound = "#F96767";} }
		if (color.equals("!r2")) { if (!darkColor) {colorFound = "#8C1A1A";} else {colorFound = "#FA8D8D";} }
		if (color.equals("!r3")) { if (!darkColor) {colorFound = "#5D1212";} else {colorFound = "#FCB3B3";} }
		// A palette match wins; otherwise the single-letter codes below are tried.
		if (colorFound != null) {
			colorFinal = colorFound;
		} else {
			// local colors
			switch (color) {
				case "!1":
					if (!darkColor) {colorFinal = "#000000";} else {colorFinal = "#ffffff";}
					break;
				case "!2":
					if (!darkColor) {colorFinal = "#454545";} else {colorFinal = "#B3B3B3";}
					break;
				case "!l":
					if (!darkColor) {colorFinal = "#007aff";} else {colorFinal = "#0a84ff";}
					break;
				case "!t":
					if (!darkColor) {colorFinal = "#5ac8fa";} else {colorFinal = "#64d2ff";}
					break;
				case "!o":
					if (!darkColor) {colorFinal = "#ff9500";} else {colorFinal = "#ff9f0a";}
					break;
				case "!p":
					// "!p" has the same value in both modes.
					colorFinal = "#ff2d55";
					break;
				case "!g":
					if (!darkColor) {colorFinal = "#34c759";} else {colorFinal = "#30d159";}
					break;
				case "!r":
					if (!darkColor) {colorFinal = "#ff3b30";} else {colorFinal = "#ff453a";}
					break;
				case "!y":
					if (!darkColor) {colorFinal = "#ffcc00";} else {colorFinal = "#ffd60a";}
					break;
				case "!u":
					if (!darkColor) {colorFinal = "#af52de";} else {colorFinal = "#bf5af2";}
					break;
				case "!i":
					if (!darkColor) {colorFinal = "#5856d6";} else {colorFinal = "#5e5cd6";}
					break;
				default:
					// An unknown code is logged and falls back to the initial colorFinal value.
					Timber.d("color not found %s", color);
			}
		}
		return Color.parseColor(colorFinal);
	}
		
	/**
	 * Replaces whatever fragment sits in fragment_frame. Adding to the back stack lets Back
	 * restore the previous fragment; commit is asynchronous and, as with any FragmentTransaction,
	 * throws if called after the host saved its state.
	 */
	public static void replaceFragment(FragmentManager childFragmentManager, Fragment fragment, String tag) {
		FragmentTransaction transaction = childFragmentManager.beginTransaction();
		transaction.replace(R.id.fragment_frame, fragment, tag);
		// add to back stack without a name
		transaction.addToBackStack(null);
		transaction.commit();
	}
	
	/**
	 * Alias of setupSpinner with the same arguments.
	 */
	public static void setupBookSpinner(Spinner spinner, List<Book> commonData, Context context, boolean isToolbarBook, int itemColor) {
		setupSpinner(spinner, commonData, context, isToolbarBook, itemColor);
	}

	/**
	 * Builds a colour array parallel to the book list, index i holding book i's colour int, and
	 * hands it with the books to SpinnerAdapter. The spinner's background is tinted with
	 * itemColor, and the layout depends on whether the spinner sits in the toolbar.
	 */
	public static void setupSpinner(Spinner spinner, List<Book> commonData, Context context, boolean isToolbarBook, int itemColor) {
		Integer[] imageIds = new Integer[commonData.size()];
		for (int i = 0; i < imageIds.length; i++) {
			imageIds[i] = commonData.get(i).getColorInt(); 
		}
		int resID = isToolbarBook ? R.layout.toolbar_spinner_layout : R.layout.spinner_item;
		Drawable d = spinner.getBackground();
		d.setColorFilter(itemColor, PorterDuff.Mode.SRC_ATOP);
		ArrayAdapter adapter = new SpinnerAdapter<Book>(context, spinner, resID, itemColor, (Book[]) commonData.toArray(new Book[0]), new Mapper<Book, CharSequence>() {
			@Override
			public CharSequence map(Book book) {
				SpannableStringBuilder b = new SpannableStringBuilder();
				b.append(" ");
				b.append(book.name);
				return b.toString();
			}
		}, imageIds);
		adapter.setDropDownViewResource(R.layout.spinner_dropdown);
		spinner.setAdapter(adapter);
	}
	
	/**
	 * The app factor multiplies the system font scale read from Settings each time, not the
	 * current configuration.fontScale, so repeated calls do not compound: 1.2 × 1.15 gives 1.38
	 * however often it runs. Null context, resources or configuration return early; any exception
	 * is logged.
	 */
	public static void adjustFontScale(Context context, float scale) {
		try {
			if (context == null) {
				Timber.d("context is null adjustFontScale");
				return;
			}
			Resources resources = context.getResources();
			if (resources == null) {
				Timber.d("resources is null adjustFontScale");
				return;
			}
			Configuration configuration = resources.getConfiguration();
			if (configuration == null) {
				Timber.d("config is null adjustFontScale");
				return;
			}
			float currentFontScale = Settings.System.getFloat(context.getContentResolver(), Settings.System.FONT_SCALE, 1f);
			configuration.fontScale = scale * currentFontScale;
			DisplayMetrics metrics = resources.getDisplayMetrics();
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			Display d = wm.getDefaultDisplay();
			// getMetrics overwrites the metrics with the display's values before scaledDensity is
			// derived, e.g. 1.38 × density 2.0 gives 2.76, which changes how sp sizes convert to
			// pixels.
			d.getMetrics(metrics);
			metrics.scaledDensity = configuration.fontScale * metrics.density;
			// updateConfiguration applies only to this context's Resources, so other contexts keep
			// their scale until this is called on them.
			resources.updateConfiguration(configuration, metrics);
		} catch (Exception e) {
			Timber.e(e, "adjustfontscale");
		}
	}
		
	/**
	 * Returns true when a background file exists for the current orientation and a load was
	 * started; the drawable arrives later, asynchronously. Without a file the window drawable is
	 * cleared, the decor view gets the theme's colorBackground, and false is returned, as on any
	 * exception.
	 */
	public static boolean setWindowBackgroundImage(Activity activity, Window window) {	
		try {
			SharedPreferences sharedPref = activity.getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(activity), Context.MODE_PRIVATE);
			File imagePath = getBackgroundFile(activity.getResources().getConfiguration().orientation, activity);
			if (imagePath.exists()) {
				// the key changes whenever a new background is saved and is used as image signature
				String signatureKey;
				try {
					signatureKey =	sharedPref.getString("key_background_key", null);
					// A missing key is created and saved so the same signature is used on later
					// calls until a new image is saved.
					if (signatureKey == null) {
						signatureKey = String.valueOf(System.currentTimeMillis());
						sharedPref.edit().putString("key_background_key", signatureKey).commit();
					}
				} catch (ClassCastException e) {
					Timber.w(e, "class cast exception KEY_BACKGROUND_KEY");
					signatureKey = String.valueOf(System.currentTimeMillis());
					sharedPref.edit().putString("key_background_key", signatureKey).commit();

				}
				// Glide.with throws for a destroyed activity, so a destroyed activity returns
				// false before the request.
				if (activity.isDestroyed()) return false;
				RequestManager mGlideRequestManager = Glide.with(activity);
				RequestBuilder<Drawable> request = mGlideRequestManager.asDrawable().load(imagePath).signature(new ObjectKey(signatureKey));
				request.into(new CustomTarget<Drawable>() {
					@Override
					public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
						window.setBackgroundDrawable(resource);
					}

					// Nothing is done on clear; the window keeps the drawable it was last given.
					@Override
					public void onLoadCleared(Drawable placeholder) {
					}});
				return true;
			} else {
				window.setBackgroundDrawable(null);
				window.getDecorView().setBackgroundColor(AppUtils.resolveThemeColor(R.attr.colorBackground, activity));
			}
		} catch (Exception e) {
			Timber.e(e, "exception setting background image");
		}
		return false;
	}
	
	/**
	 * try-with-resources closes both streams even on failure; an existing target is overwritten.
	 * The loop stops on a read of zero or -1.
	 */
	public static void copyFile(File source, File target) throws IOException {
		try (InputStream input = new FileInputStream(source); OutputStream output = new FileOutputStream(target)) {
			byte[] buffer = new byte[1024];
			int read;
			while ((read = input.read(buffer)) > 0) {
				output.write(buffer, 0, read);
			}
		}
	}
	
	/**
	 * Any failure is logged and rethrown as a RuntimeException with the cause attached. The input
	 * is always closed in finally, so the caller must not reuse it; the output is closed by the
	 * try-with-resources.
	 */
	public static void copyToFile(final InputStream input, final File outputFile) {
		try {
			try (OutputStream output = new FileOutputStream(outputFile)) {
				byte[] buffer = new byte[4 * 1024]; // or other buffer size
				int read;
				while ((read = input.read(buffer)) != -1) {
					output.write(buffer, 0, read);
				}
				output.flush();
			}
		} catch (FileNotFoundException e) {
			Timber.e(e, "Error. File Not Found.");
			throw new RuntimeException("Error while restoring db", e);
		} catch (Exception e) {
			Timber.e(e, "Error during file writing");

			throw new RuntimeException("Error while restoring db", e);
		} finally {
			try {
				input.close();
			} catch (IOException e) {
				Timber.w(e, "Error closing input");
			}
		}
	}
	
	/**
	 * Deletes the named file from the private "images" directory if present; failures are only
	 * logged.
	 */
	public static void deleteImageFile(Context context, String imageFile) {
		try {
			ContextWrapper cw = new ContextWrapper(context);
			File directory = cw.getDir("images", Context.MODE_PRIVATE);
			File imagePath = new File(directory, imageFile);
			if (imagePath.exists()) imagePath.delete();
		} catch (Exception e) {
			Timber.e(e, "deleteImageFileHelper");
		}
	}

	/**
	 * Deletes the background files for both orientations, then changes "key_background_key" so a
	 * later background is not matched to a cached image under the old key.
	 */
	public static void deleteBackgroundImages(Context context) {
		ContextWrapper cw = new ContextWrapper(context);
		File directory = cw.getDir("background", Context.MODE_PRIVATE);
		File file = new File(directory, "background.jpg");
		if (file.exists()) file.delete();
		file = new File(directory, "bg-horiz.jpg");
		if (file.exists()) file.delete();
		SharedPreferences sharedPref = context.getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(context), Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sharedPref.edit();
		edit.putString("key_background_key", String.valueOf(System.currentTimeMillis()));
		edit.commit();
	}
	
	/**
	 * Stores 2 under "show_feedback" on each call, since value is a non-null constant; commit
	 * writes synchronously.
	 */
	public static void setFeedbackPref(Context context) {
		Boolean value = Boolean.FALSE;
		SharedPreferences settings = context.getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(context), Context.MODE_PRIVATE);
		int defaultValue = -1;
		if (value != null) defaultValue = 2;
		settings.edit().putInt("show_feedback", defaultValue).commit();
	}
	
	/**
	 * The feedback dialog's buttons set "show_feedback" the same way.
	 */
	public static void resetFeedbackPref(Context context) {
		setFeedbackPref(context);
	}
	
	/**
	 * Null removes "head_clr", so getHeaderTextColor falls back to white. Otherwise the negation
	 * is stored: true gives head_clr false and white text, false gives black text.
	 */
	public static void setHeadColorPref(Context context, Boolean value) {
		if (value == null) {
			PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).edit().remove("head_clr").commit();
		}
		else {
			PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).edit().putBoolean("head_clr", !value).commit();
		}
	}
	
	/**
	 * Writes the ten default flags in one editor; commit makes them visible before this returns.
	 */
	public static void setTutorialDefaults(Context context) {
		SharedPreferences sharedPref = context.getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(context), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putBoolean("tutorial_start", true);
		editor.putBoolean("tutorial_select", true);
		editor.putBoolean("auto_save", true);
		editor.putBoolean("tutorial_edit", true);
		editor.putBoolean("tutorial_share", true);
		editor.putBoolean("tutorial_long_press_template", true);
		editor.putBoolean("tutorial_setting_sync", true);
		editor.putBoolean("search_instr_dismiss", false);
		editor.putBoolean("edit_instr_dismiss", false);
		editor.putBoolean("daily_reminder_sound", true);
		editor.commit();
	}
	
	/*
	 * Convert a JSONObject into a Map, keeping the keys
	 */
	public static Object jsonToMap(Object json) throws JSONException  {
		if(json instanceof JSONObject) {
			JSONObject jObject = (JSONObject) json;
			Iterator<String> keysItr = jObject.keys();
			HashMap map = new HashMap();
			while(keysItr.hasNext()) {
				String key = keysItr.next();
				Object value = jObject.get(key);
				map.put(key, jsonToMap(value));
			}
			return map;
		} else if(json instanceof JSONArray) {
			JSONArray jArray = (JSONArray) json;
			ArrayList list = new ArrayList();
			for(int i = 0; i < jArray.length(); i++) {
				list.add(jsonToMap(jArray.get(i)));
			}
			return list;
		}
		return json;
	}
	
	/**
	 * The exporter must be a TextExporter. On success the callback receives (result,
	 * formatDateRange(days), activity). An ErrorCodeException shows a long memory toast and is
	 * rethrown; an AbortException returns without calling the callback; any other exception shows
	 * a short generic toast and is rethrown. Toasts go through runOnUiThread, so this may run on a
	 * background thread.
	 */
	public static <T> void runPdfTask(final Callback<Triple<T, String, Activity>> callback, EntryExporter<T> exporter, final Activity activity, final List<JournalEntryGroup> days) {
		T result;
		try {
			result = (T) ((TextExporter) exporter).exportEntries(activity, days);
		} catch (ErrorCodeException e) {
			Timber.e(e, "low mem %s", e.code);
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(activity, activity.getString(R.string.pdf_memory_exception), 1).show();
				}
			});
			throw e;
		} catch (Exception e) {
			if (!(e instanceof AbortException)) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(activity, R.string.generic_exception, 0).show();
					}
				});
				throw e;
			}
			return;
		}
		callback.onResult(new Triple<>(result, formatDateRange(days), activity));
	}
		
	public static <T> void runPdfTaskAsync(	final Callback<Triple<T, String, Activity>> callback, 
										PagedEntryExporter<T> exporter,
										final Activity activity, 
										final List<JournalEntryGroup> days) {
		// The exporter reports its result later; this wrapper adds the date range and activity
		// just as runPdfTask does.
		Callback resultCallback = new Callback<T>() {
			@Override
			public void onResult(T result) {
				callback.onResult(new Triple<>(result, formatDateRange(days), activity));
			}
		};
		// The exporter must be a PdfPageExporter, and the result callback is typed for
		// PdfDocument, so T must be PdfDocument here. Exceptions thrown while starting the export
		// follow the same toast and rethrow rules as runPdfTask, and an AbortException is dropped.
		try {
			((PdfPageExporter) exporter).exportPages(activity, days, (Callback<PdfDocument>) resultCallback);
		} catch (ErrorCodeException e) {
			Timber.e(e, "low mem %s", e.code);
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(activity, activity.getString(R.string.pdf_memory_exception), 1).show();
				}
			});
			throw e;
		} catch (Exception e) {
			if (!(e instanceof AbortException)) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(activity, R.string.generic_exception, 0).show();
					}
				});
				throw e;
			}
		}
	}

	/**
	 * Writes every file in the private "images" directory, then "mirario.db", into one zip on the
	 * given stream. The stream is wrapped and closed here. A read or write error is thrown on to
	 * the caller.
	 */
	public static void writeBackup (OutputStream out, Context context) throws IOException {
		// force checkpoint
		RoomDatabase db = AppDatabase.getInstance(context);
		// A full WAL checkpoint copies committed pages from the write-ahead log into the main
		// database file, so zipping only that file captures recent writes. getCount forces the
		// query to run, since the cursor is otherwise lazy.
		Cursor c = db.getOpenHelper().getWritableDatabase().query(new SimpleSQLiteQuery("pragma wal_checkpoint(full)", new Object[0]));
		c.getCount();
		c.close();

		ContextWrapper cw = new ContextWrapper(context);
		File directory = cw.getDir("images", Context.MODE_PRIVATE);
		ArrayList fileList = new ArrayList<>();
		// Every file in the images directory is taken; subdirectories would fail to open as
		// streams.
		for (File file : directory.listFiles()) {
			fileList.add(file.getPath());
		}
		// add db
		fileList.add(context.getDatabasePath("mirario.db").getPath());
		String files[] = (String[])fileList.toArray(new String[0]);
		BufferedInputStream origin = null;
		ZipOutputStream dest = null;
		try {
			dest = new ZipOutputStream(new BufferedOutputStream(out));
			byte data[] = new byte[BUFFER];
			for (int i = 0; i < files.length; i++) {
				FileInputStream fi = new FileInputStream(files[i]);
				origin = new BufferedInputStream(fi, BUFFER);
				// Entries are named by the last path segment only, so the archive is flat.
				ZipEntry entry = new ZipEntry(files[i].substring(files[i].lastIndexOf("/") + 1));
				dest.putNextEntry(entry);
				int count;
				while((count = origin.read(data, 0, BUFFER)) != -1) {
					dest.write(data, 0, count);
					dest.flush();
				}
				dest.closeEntry();
				origin.close();
			}
			dest.close();
		}catch(Exception e) {
			Timber.e(e, "zip");
			throw e;
		} finally {
			// These closes matter when an error stopped the loop; after success both streams were
			// already closed and closing again has no further effect.
			if (origin != null) origin.close();
			if (dest != null) dest.close();
		}
	}

	/**
	 * Chunk size in bytes for the buffered input and the read array in writeBackup.
	 */
	private final static int BUFFER = 2048;

	/**
	 * Keeps the document the last backup was written to in the default preferences.
	 */
	public static void recordBackupLocation(Uri uri, Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(context), Context.MODE_PRIVATE);
		// apply writes asynchronously, unlike the commit calls elsewhere in this class.
		sharedPreferences.edit().putString("backup_location", uri.toString()).apply();
	}
	
	/**
	 * SHOW_IMPLICIT asks for the keyboard as if the user had not explicitly requested it; any
	 * failure is logged.
	 */
	public static void showKeyboard(Context context, EditText editText) {
		try {
			InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
		} catch (Exception e) {
			Timber.e(e, "showKeyboard context,editText");
		}
	}
	
	/**
	 * Opens a tapped card for writing: the field of its first prompt takes the focus and the keyboard
	 * shows. A card with a single prompt goes on to the editor through that field's focus listener.
	 */
	public static void openCard(Context context, MaterialCardView cardView) {
		// Only the first view tagged "line_item" found in the card is used, and only when it is a
		// TemplateBlockView; otherwise nothing happens.
		View item = cardView.findViewWithTag("line_item");
		if (item instanceof TemplateBlockView) {
			EditText editor = ((TemplateBlockView) item).editor;
			editor.requestFocus();
			showKeyboard(context, editor);
		}
	}

	/**
	 * Returns true below API 33, where notifications need no runtime permission, or when it is
	 * already granted. Otherwise it returns false and the outcome arrives later through the
	 * launcher: either after a rationale dialog whose OK launches the request, or from an
	 * immediate request. Any exception is logged and gives false.
	 */
	public static boolean ensureNotificationPermission(final Activity activity, final ActivityResultLauncher<String> requestPermissionLauncher, final String message) {
		try {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return true;
			boolean granted = ContextCompat.checkSelfPermission(activity, "android.permission.POST_NOTIFICATIONS") == PackageManager.PERMISSION_GRANTED;
			if (granted) return true;
			if (activity.shouldShowRequestPermissionRationale("android.permission.POST_NOTIFICATIONS")) {
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(activity, AppUtils.resolveThemeValue(R.attr.otherAlertDialogTheme, activity)));
				alertDialog.setIcon(android.R.drawable.ic_dialog_info);
				alertDialog.setMessage(message);
				alertDialog.setPositiveButton(activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						requestPermissionLauncher.launch("android.permission.POST_NOTIFICATIONS");
					}});
				AppUtils.setAlertDialogFontSizeAndShow(activity, alertDialog.create());
				return false;
			}
			requestPermissionLauncher.launch("android.permission.POST_NOTIFICATIONS");
		} catch (Exception e) {
			Timber.e(e, "ensureNotificationsPermission");
		}
		return false;
	}
	
	public static String formatTime(Context context, int hour, int minute) {
		// Takes the current date and offset, zeroes seconds by truncation and sets the given
		// minute and hour; hour must be 0 to 23 and minute 0 to 59, else the with methods throw.
		OffsetDateTime time = OffsetDateTime
			.now()
			.truncatedTo(ChronoUnit.MINUTES)
			.withMinute(minute)
			.withHour(hour);
		// The device's 24-hour setting picks the pattern, e.g. hour 14, minute 5 gives "14:05" or
		// "2:05 PM".
		String timeText = DateFormat.is24HourFormat(context) ?
			DateFormat.format("HH:mm", DateUtils2.toDate(time.toInstant()))
				.toString() :
			DateFormat.format("h:mm a", DateUtils2.toDate(time.toInstant()))
				.toString();
		return timeText;
	}
}
