package helper;

import android.app.Activity;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import mirario.diary.journal.R;

/**
 * Gives a screen the theme the user chose: the light or dark app theme from "dark_mode", with the
 * colour from "theme" (the index of the colour circles on the background settings screen) laid
 * over it. Called before the screen sets its content view.
 */
public final class ActivityHelper {

    /** Colour overlays by the "theme" preference: blue, green, indigo, orange, purple, red, teal. */
    static final int[] THEME_COLORS = {R.style.ThemeColor_Blue, R.style.ThemeColor_Green,
            R.style.ThemeColor_Indigo, R.style.ThemeColor_Orange, R.style.ThemeColor_Purple,
            R.style.ThemeColor_Red, R.style.ThemeColor_Teal};

    private ActivityHelper() {
    }

    public static void prepare(Activity activity) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        activity.setTheme(prefs.getBoolean("dark_mode", false) ? R.style.AppTheme_Dark : R.style.AppTheme);
        activity.getTheme().applyStyle(THEME_COLORS[prefs.getInt("theme", 0)], true);
    }

    public static void prepareActivity(Activity activity) {
        prepare(activity);
    }

    public static void applyTheme(Activity activity) {
        prepare(activity);
    }

    /** Applies the theme again after the first run has written its preferences. */
    public static void setupFirstRun(Activity activity) {
        prepare(activity);
    }

    public static <T> T checkNotNull(T value, String message) {
        if (value == null) {
            throw new NullPointerException(message);
        }
        return value;
    }
}
