package locale;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import org.json.JSONException;

import java.util.Locale;

/**
 * Switches the app to a language: the locale is saved for later starts and set as the default
 * and in the resources' configuration, so strings loaded from then on are in that language.
 */
public final class LocaleHelper {

    private LocaleHelper() {
    }

    public static void setLocale(Context context, String language) throws JSONException {
        Locale locale = new Locale(language);
        new SharedPrefsLocaleProvider(context, Locale.getDefault()).saveLocale(locale);
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
