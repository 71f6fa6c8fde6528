/*
 * Lets the user pick a typeface for a font preference from a radio list built in onStart, with one
 * button per entry of FontManager's fontMap. Each button draws its label in that typeface. The
 * font name travels in a view tag, so the label can be a sample sentence instead. The positive
 * button records a positive result and dismisses. onDialogClosed then reads the checked button's
 * tag, stores it through SetFontPreference and, when a target FontSettingsFragment exists, calls
 * markRecreateRequested on its activity and refreshes the input-font summary. The dialog is also
 * dismissed whenever the fragment pauses.
 */
package app.ui.font;

import app.export.FontSettingsFragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Pair;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.Nullable;
import androidx.preference.PreferenceDialogFragmentCompat;

import app.crypto.FontManager;
import app.crypto.AppUtils;

import logging.Logger;

import mirario.diary.journal.DiaryApplication;
import mirario.diary.journal.R;
import mirario.diary.journal.activity.settings.font.SetFontPreference;
import mirario.diary.journal.activity.settings.submenus.FontSettingsActivity;
import mirario.diary.journal.common.BaseActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SelectFontDialogFragment extends PreferenceDialogFragmentCompat {

	/**
	 * This field is separate from the local key read from the arguments in onStart; onDialogClosed
	 * reads only this field.
	 */
	public String key;

	@Override
	public void onStart() {

		// super.onStart shows the dialog, and dialog.getButton below returns the buttons only
		// after that.
		super.onStart();
		androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog)getDialog();

		Locale systemLocale = Locale.getDefault();
		FontSettingsActivity activity = (FontSettingsActivity)getActivity();
		if(activity == null) {
			Logger.debug("null activity selectFontDialogFragment");
			return;
		}
		if(dialog == null) {
			Logger.debug("null dialog selectFontDialogFragment");
			return;
		}

		// set dialog's background to dark or light mode
		DiaryApplication app = DiaryApplication.instance;
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
		if(dialog.getWindow() != null) {
			if(sharedPref.getBoolean("dark_mode", false)) {
				dialog.getWindow().setBackgroundDrawableResource(R.color.card_dark_background);
			} else {
				dialog.getWindow().setBackgroundDrawableResource(R.color.card_background);
			}
		} else {
			Logger.debug("dialg window is null");
		}

		// This is the key of the preference this dialog edits. Its stored value decides which
		// button starts checked.
		String key = getArguments().getString("key");

		Context context = getContext();
		SharedPreferences pref = context.getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(context), Context.MODE_PRIVATE);
		// The value is null when nothing is stored yet, and then no button starts checked.
		String currentFontName = pref.getString(key, null);

		RadioGroup group = (RadioGroup)dialog.findViewById(R.id.radioGroup);
		// Clearing first keeps a second onStart, for example after returning from the background,
		// from adding a second copy of every button.
		group.removeAllViews();
		FontManager fontManager = FontManager.getInstance(getContext());
		LinkedHashMap<String, Typeface> fontMap = fontManager.fontMap;
		List<RadioButton> buttons = new ArrayList<>();

		// LinkedHashMap iterates in insertion order, so the buttons appear in the order
		// FontManager filled the map.
		for(Map.Entry<String, Typeface> map : fontMap.entrySet()) {

			String fontName = map.getKey();

			RadioButton button = new RadioButton(getContext());
			button.setTextColor(AppUtils.resolveThemeColor(R.attr.colorText, activity));

			String systemDefault = getString(R.string.system_default);
			// For Russian and Japanese system languages every button shows the same fixed sample
			// sentence in its own typeface. In all other languages it shows the font name.
			if(systemLocale.getLanguage().equals(new Locale("ru").getLanguage())) {
				button.setText("Алая вспышка осветила силуэт зазубренного крыла");
			} else if(systemLocale.getLanguage().equals(new Locale("ja").getLanguage())) {
				button.setText("彼らの機器や装置はすべて生命体だ。");
			} else {
				button.setText(fontName);
			}
			button.setTypeface(map.getValue());

			// The font name travels in the tag because the visible text may be a sample sentence.
			// onDialogClosed reads it back from here.
			button.setTag(R.id.font_tag, fontName);
			buttons.add(button);

			button.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_item_size));

			RadioGroup.LayoutParams layout = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);
			layout.setMargins(0, 0, 0, getResources().getDimensionPixelOffset(R.dimen.spacing_medium));
			button.setLayoutParams(layout);
			group.addView(button);

			// Only the entry whose name equals the stored value is checked. Because the names are
			// map keys, at most one can match.
			if(fontName.equals(currentFontName)) {
				button.setChecked(true);
			}

		}

		getContext();
		Button negBtn = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
		negBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_item_size));
		negBtn.setTextColor(AppUtils.getAccentTextColor(getContext()));

		Button posBtn = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		posBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_item_size));
		// The click is routed through onClick(dialog, BUTTON_POSITIVE), and
		// the dialog is then dismissed explicitly.
		posBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Recording the positive button here is what makes the following dismiss deliver
				// positiveResult true to onDialogClosed.
				SelectFontDialogFragment.this.onClick(dialog, AlertDialog.BUTTON_POSITIVE);
				dismiss();
			}

		});
		posBtn.setTextColor(AppUtils.getAccentTextColor(getContext()));
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {

		super.onSaveInstanceState(outState);

		// The id is written only when set and is stored as a string. onCreate parses it back with
		// Integer.valueOf.
		if(selectedFontId != null) {
			outState.putString("customFontSelected", String.valueOf(selectedFontId));
		}
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		String customFontString = null;
		if(savedInstanceState != null) {
			customFontString = savedInstanceState.getString("customFontSelected");
			if(customFontString != null) {
				selectedFontId = Integer.valueOf(customFontString);
			}
		}
	}

	public Integer selectedFontId = null;

	// dismisses the dialog when paused; failures are only logged
	@Override
	public void onPause() {

		// Any pause closes the dialog. Exceptions from super or dismiss are logged and not
		// rethrown.
		try {
			super.onPause();
			dismiss();
		} catch(Exception e) {
			Logger.error(e, "exception pausing fragment");
		}
	}

	@Override
	public void onDialogClosed(boolean positiveResult) {

		if(positiveResult) {
			RadioGroup group = (RadioGroup)getDialog().findViewById(R.id.radioGroup);
			int id = group.getCheckedRadioButtonId();
			// When nothing is checked the id is -1 (View.NO_ID), findViewById returns null, and
			// the method returns without saving anything.
			RadioButton button = group.findViewById(id);
			if(button == null)
				return;
			// The tag holds the font name even when the visible text is a sample sentence.
			String newName = (String)button.getTag(R.id.font_tag);

			getContext();
			SetFontPreference preference = (SetFontPreference)getPreference();
			preference.setFont(newName);

			// Without a target fragment only the preference is updated. No recreation is requested
			// and no summary is refreshed.
			FontSettingsFragment frag = (FontSettingsFragment)getTargetFragment();
			if(frag != null) {
				if(key == null) {
					Logger.debug("null mkey, lets see if key is different %s ", getArguments().getString("key"));
				}
				String mkey = key;

				try {
					Context context = frag.getContext();
					BaseActivity activity = (BaseActivity)frag.getActivity();
					if(activity != null) {
						activity.markRecreateRequested();
					} else {
						Logger.debug("no activity settings setJSARestart ");
					}

					Bundle bundle = new Bundle();
					bundle.putString("n", newName);
					// Only the input_font key refreshes the summary and logs an analytics event;
					// other keys are just logged. If the key field was never set, mkey.equals
					// throws, and the catch below logs it.
					if(mkey.equals("input_font")) {
						// The input font is read back after setFont as a typeface paired with its
						// name, which the summary displays.
						Pair<Typeface, String> name = AppUtils.getInputFont(context);
						frag.updateFontSummary(name);
						AppUtils.logFirebaseEvent(context, "change_input_font", bundle);
					} else {
						Logger.debug("font selected key %s", mkey);
					}
				} catch(Exception e) {
					Logger.error(e, "error on font selected, key %s", mkey);
				}
			}
		}

	}
}
