/*
 * Writes the chosen language code under "lang" in the shared preferences file named after the
 * package with "_preferences" appended.
 */
package app.settings.export;

import android.content.Context;
import android.content.SharedPreferences;

public final class LanguagePrefs {
    public static void setLanguage(final Context context, final String lang) {
        final String defaultPreferencesName = context.getPackageName() + "_preferences";
        final SharedPreferences pref = context.getSharedPreferences(defaultPreferencesName, Context.MODE_PRIVATE);
        // commit writes synchronously, so the value is stored before the caller shows the restart
        // dialog.
        pref.edit().putString("lang", lang).commit();
    }
}
