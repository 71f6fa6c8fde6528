/*
 * Keeps a locale in the lingver_preference store as a JSON object with language, country and
 * variant, under language_key. saveLocale writes the locale and getLocale reads it back, falling
 * back to the locale passed to the constructor while nothing non-blank is stored.
 */
package locale;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/** Simple shared preference based implemntation of {@link LocaleProvider} with default */
public final class SharedPrefsLocaleProvider implements LocaleProvider {

  public final SharedPreferences prefs;
  public final Locale locale;

  public SharedPrefsLocaleProvider(Context context, Locale locale) {
    this.locale = locale;
    prefs = context.getSharedPreferences("lingver_preference", Context.MODE_PRIVATE);
  }

  @Override
  public final Locale getLocale() {
    boolean notSet = isNullOrBlank(prefs.getString("language_key", null));
    Locale lastLocale;
    if (notSet) {
      lastLocale = locale;
    } else {
      try {
        // All three keys must be present, or getString throws.
        JSONObject json = new JSONObject(prefs.getString("language_key", null));
        String language = json.getString("language");
        String country = json.getString("country");
        String variant = json.getString("variant");
        lastLocale = new Locale(language, country, variant);
      } catch (JSONException e) {
        // rethrown unchecked, the interface declares no checked exceptions
        throw sneakyThrow(e);
      }
    }
    return lastLocale;
  }

  public final void saveLocale(Locale locale) throws JSONException {
    JSONObject json = new JSONObject();
    json.put("language", locale.getLanguage());
    json.put("country", locale.getCountry());
    json.put("variant", locale.getVariant());

    prefs.edit().putString("language_key", json.toString()).apply();
  }

  /**
   * Null, empty or all-whitespace strings count as blank; for example, a stored value of two
   * spaces falls back to the default locale.
   */
  private static boolean isNullOrBlank(CharSequence value) {
    if (value == null) {
      return true;
    }
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      if (!Character.isWhitespace(c) && !Character.isSpaceChar(c)) {
        return false;
      }
    }
    return true;
  }

  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
