/*
 * Keeps one shared instance that holds the font choices and two display preferences, plus static
 * fields that other classes share. getInstance builds the instance lazily through loadFonts. The
 * constructor reads the preferences, and loadFonts then fills fontMap with a system-default entry
 * followed by asset typefaces picked by the locale's language. The static fields runningPdfExport,
 * cachedIndex, cachedItems and initialized are not changed here.
 */
package app.crypto;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.preference.PreferenceManager;

import mirario.diary.journal.DiaryApplication;
import mirario.diary.journal.R;
import app.settings.export.PdfExportTask;
import app.journal.Book;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

public final class FontManager {

    public static PdfExportTask runningPdfExport;
    /**
     * Starts at -1; nothing in this class assigns it.
     */
    public static int cachedIndex = -1;
    /**
     * NavigationAction reads this list and opens the books screen when it holds more than one
     * book.
     */
    public static List<Book> cachedItems;
    public static boolean initialized;
    public static FontManager instance;
    /**
     * The map is keyed by display name. LinkedHashMap keeps insertion order, so the system default
     * entry is first and the asset fonts follow in the order they were put.
     */
    public LinkedHashMap<String, Typeface> fontMap;
    public float fontSize;
    public boolean darkMode;

    public FontManager(Context context) {
        fontMap = new LinkedHashMap<>();
        fontMap.clear();
        Context appContext = context.getApplicationContext();
        DiaryApplication app = DiaryApplication.application;
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(appContext);
        // Missing preferences fall back to a size of 1.0 and dark mode off.
        fontSize = sharedPref.getFloat("font_size", 1.0f);
        darkMode = sharedPref.getBoolean("dark_mode", false);
    }

    /**
     * The first call builds the instance. Later calls return that same instance, even when passed
     * a different context.
     */
    public static FontManager getInstance(Context context) {
        if (instance == null)
            loadFonts(context);
        return instance;
    }

    /**
     * Always replaces any existing instance, so calling it again rereads the preferences and
     * reloads every typeface from the assets.
     */
    public static void loadFonts(Context context) {
        instance = new FontManager(context);
        Locale locale = Locale.getDefault();
        instance.fontMap.clear();
        // A null typeface stands for the system default font, listed under its localized label.
        instance.fontMap.put(context.getString(R.string.system_default), null);
        Locale locale_ru = new Locale("ru");
        // Only the language is compared, so a Russian locale from any country takes this branch
        // and gets three fonts. Every other locale gets six fonts, which include the same three.
        if (locale.getLanguage().equals(locale_ru.getLanguage())) {
            Typeface font1 = Typeface.createFromAsset(context.getAssets(), "fonts/ru/MarckScript-Regular.ttf");
            instance.fontMap.put("Marck Script", font1);
            Typeface font2 = Typeface.createFromAsset(context.getAssets(), "fonts/ru/Merriweather-Regular.ttf");
            instance.fontMap.put("Merriweather", font2);
            Typeface font3 = Typeface.createFromAsset(context.getAssets(), "fonts/ru/Nunito-Regular.ttf");
            instance.fontMap.put("Nunito", font3);
        } else {
            Typeface font1 = Typeface.createFromAsset(context.getAssets(), "fonts/ArchitectsDaughter-Regular.ttf");
            instance.fontMap.put("Architects Daughter", font1);
            Typeface font2 = Typeface.createFromAsset(context.getAssets(), "fonts/BilboSwashCaps-Regular.ttf");
            instance.fontMap.put("Bilbo Swash Caps", font2);
            Typeface font3 = Typeface.createFromAsset(context.getAssets(), "fonts/ShadowsIntoLight-Regular.ttf");
            instance.fontMap.put("Shadows Into Light", font3);
            Typeface font4 = Typeface.createFromAsset(context.getAssets(), "fonts/ru/MarckScript-Regular.ttf");
            instance.fontMap.put("Marck Script", font4);
            Typeface font5 = Typeface.createFromAsset(context.getAssets(), "fonts/ru/Merriweather-Regular.ttf");
            instance.fontMap.put("Merriweather", font5);
            Typeface font6 = Typeface.createFromAsset(context.getAssets(), "fonts/ru/Nunito-Regular.ttf");
            instance.fontMap.put("Nunito", font6);
        }
    }
}
