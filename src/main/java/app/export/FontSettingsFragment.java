/*
 * Builds the style settings screen from XML and hides the input font row for Japanese and Chinese
 * locales. That row's summary shows the current input font, drawn in the font itself. Font and
 * font size preferences open their own dialog fragments, which get this fragment as target and the
 * preference key in their arguments.
 */
package app.export;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.Pair;

import androidx.preference.Preference;

import app.crypto.AppUtils;
import app.settings.export.AnalyticsPreferenceFragment;
import app.ui.font.FontSpan;
import app.ui.font.SelectFontDialogFragment;
import app.ui.font.SelectFontSizeDialogFragment;

import com.google.firebase.analytics.FirebaseAnalytics;

import mirario.diary.journal.R;
import mirario.diary.journal.activity.settings.font.SetFontPreference;
import mirario.diary.journal.activity.settings.font.SetFontSizePreference;

import java.util.Locale;

public class FontSettingsFragment extends AnalyticsPreferenceFragment {

    @Override
    public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.settings_menu_style, rootKey);
        String currentLanguage = Locale.getDefault().getLanguage();
        // Both sides go through Locale.getLanguage so they compare in the same normalised form.
        // Japanese and Chinese locales hide input_font.
        if (currentLanguage.equals(new Locale("ja").getLanguage()) ||
                currentLanguage.equals(new Locale("zh").getLanguage())) {
            findPreference("input_font").setVisible(false);
        }
        // Must follow setPreferencesFromResource, since updateFontSummary looks up input_font and
        // only sets a summary when that row exists.
        updateFontSummary(AppUtils.getInputFont(getContext()));
    }

    @Override
    public final void onDisplayPreferenceDialog(Preference preference) {
        if (preference instanceof SetFontPreference) {
            String key = preference.getKey();
            SelectFontDialogFragment f = new SelectFontDialogFragment();
            // The font dialog gets the key both as a field and in its arguments; the font size
            // dialog gets it only through its arguments.
            f.key = key;
            Bundle bundle = new Bundle(1);
            bundle.putString("key", key);
            f.setArguments(bundle);
            f.setTargetFragment(this, 0);
            f.show(getParentFragmentManager(), "a");
        } else if (preference instanceof SetFontSizePreference) {
            String key = preference.getKey();
            SelectFontSizeDialogFragment f = new SelectFontSizeDialogFragment();
            Bundle bundle = new Bundle(1);
            bundle.putString("key", key);
            f.setArguments(bundle);
            f.setTargetFragment(this, 0);
            f.show(getParentFragmentManager(), "b");
        } else {
            // Any other dialog preference shown on this screen ends in a RuntimeException naming
            // that preference.
            throw new RuntimeException("No setting for " + preference);
        }
    }

    /**
     * Expects a non-null pair whose first item is the typeface and second the font name. A null
     * name sets an empty summary. Otherwise the summary is a fixed sample sentence for Russian and
     * Japanese, or the font name itself.
     */
    public final void updateFontSummary(Pair<Typeface, String> typefacePair) {
        Preference f = findPreference("input_font");
        Typeface typeface = typefacePair.first;
        String fontName = typefacePair.second;
        FontSpan fontSpan = new FontSpan(typeface);
        SpannableStringBuilder builder;
        if (fontName == null) {
            if (f != null) {
                f.setSummary("");
            }
            return;
        }
        Locale loc = Locale.getDefault();
        if (loc.getLanguage().equals(new Locale("ru").getLanguage())) {
            builder = new SpannableStringBuilder("Алая вспышка осветила силуэт зазубренного крыла");
            if (f != null) {
                // When getSummary() is non-null and has the same length as the sample, one space is
                // appended so the lengths never match.
                if(f.getSummary() != null && f.getSummary().length() == builder.length()) {
                    builder.append(" ");
                }
            }
        } else if (loc.getLanguage().equals(new Locale("ja").getLanguage())) {
            builder = new SpannableStringBuilder("彼らの機器や装置はすべて生命体だ。");
            if (f != null) {
                if(f.getSummary() != null && f.getSummary().length() == builder.length()) {
                    builder.append(" ");
                }
            }
        } else {
            builder = new SpannableStringBuilder(fontName);
        }
        // The span covers the whole text, including any appended space. EXCLUSIVE_INCLUSIVE lets
        // text added at the end take the font, but text inserted at the start does not.
        builder.setSpan(fontSpan, 0, builder.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        if (f != null) {
            f.setSummary(builder);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The returned instance is not kept; only getInstance is called for this context.
        FirebaseAnalytics.getInstance(context);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go to the superclass with no handling of their own.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
