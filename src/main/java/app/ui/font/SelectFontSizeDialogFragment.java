/*
 * Lets the user choose one of four text-size multipliers and applies the choice app-wide. onStart
 * first resets the app font scale to 1.0, then sizes each radio button's text as its multiplier
 * times the system font scale times the regular text size, so each option previews its real size.
 * It also checks the option matching the stored value. On a positive close the multiplier is
 * committed to the font_size preference, copied into FontManager and applied with adjustFontScale.
 * JournalScreenActivity is then started with a recreate flag. A cancelled dialog re-applies
 * FontManager's stored size, undoing the reset made in onStart.
 */
package app.ui.font;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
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

import app.settings.export.AnalyticsPreferenceFragment;

import mirario.diary.journal.DiaryApplication;
import mirario.diary.journal.R;
import mirario.diary.journal.activity.journal.JournalScreenActivity;
import mirario.diary.journal.activity.settings.SettingsActivity;
import mirario.diary.journal.activity.settings.font.SetFontSizePreference;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class SelectFontSizeDialogFragment extends PreferenceDialogFragmentCompat {

	@Override
	public void onDialogClosed(boolean positiveResult) {

		// onStart reset the app font scale to 1.0; a cancelled dialog puts the stored size back.
		if(!positiveResult) {
			AppUtils.adjustFontScale(getContext(), FontManager.getInstance(getContext()).fontSize);
			return;
		}

		RadioGroup group = (RadioGroup)getDialog().findViewById(R.id.radioGroup);
		int id = group.getCheckedRadioButtonId();
		RadioButton button = group.findViewById(id);

		// With no button checked the id is -1 and multiplierForId throws, and nothing here catches
		// it.
		float multiplier = multiplierForId(id);

		SetFontSizePreference preference = (SetFontSizePreference)getPreference();

		Objects.requireNonNull(preference);
		try {
			Context prefContext = preference.getContext();
			DiaryApplication app = DiaryApplication.instance;
			// commit writes synchronously, so the value is on disk before the activity restart
			// below.
			PreferenceManager.getDefaultSharedPreferences(prefContext).edit().putFloat("font_size", multiplier).commit();
		} catch(Exception e) {
			Logger.error(e, "error persisting font size");
		}

		Context ctx = getContext();
		FontManager fontManager = FontManager.getInstance(ctx);
		// Updating the shared FontManager makes the next adjustFontScale, and any later cancel of
		// this dialog, use the new size.
		fontManager.fontSize = multiplier;

		AppUtils.adjustFontScale(ctx, FontManager.getInstance(ctx).fontSize);
		if(getActivity() != null) {

			getActivity().runOnUiThread(new Runnable() {

				public void run() {

					Intent i = new Intent(getActivity(), JournalScreenActivity.class);
					// The recreate extra is what JournalScreenActivity receives to tell this
					// restart apart from a normal start.
					i.putExtra("recreate", true);
					startActivity(i);
				}
			});
		} else {

			AnalyticsPreferenceFragment frag = (AnalyticsPreferenceFragment)getTargetFragment();
			// The reloadNeeded flag lets a given target fragment launch this restart only once.
			if(frag != null && !frag.reloadNeeded) {
				frag.reloadNeeded = true;
				Intent i = new Intent(ctx, JournalScreenActivity.class);
				i.putExtra("recreate", true);
				// The restart carries the SettingsActivity class name under
				// restorePreviousActivity.
				i.putExtra("restorePreviousActivity", SettingsActivity.class.getName());
				ctx.startActivity(i);
			}
		}
	}

	@Override
	public void onStart() {

		float appFontScale;
		// Without a context, super.onStart is skipped too, so none of the setup below runs.
		if(getContext() == null) {
			Logger.debug("no context in SelectFontSizeDialogFragment");
			return;
		}

		// The scale is reset before the dialog is shown so the previews below are computed from an
		// unscaled base and are not multiplied by the current choice a second time.
		AppUtils.adjustFontScale(getContext(), 1.0f);

		super.onStart();
		androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog)getDialog();

		DiaryApplication ctx = DiaryApplication.instance;
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getContext().getApplicationContext());
		if(sharedPref.getBoolean("dark_mode", false)) {
			dialog.getWindow().setBackgroundDrawableResource(R.color.card_dark_background);
		} else {
			dialog.getWindow().setBackgroundDrawableResource(R.color.card_background);
		}

		String key = getArguments().getString("key");
		// The size defaults to 1.0 when nothing is stored, which selects Normal.
		float currentFontSize = sharedPref.getFloat(key, 1.0f);

		RadioGroup group = (RadioGroup)getDialog().findViewById(R.id.radioGroup);
		int currentFontSizeId = R.id.font_size_normal;
		// Exact float comparison matches because stored values come from the same literals as
		// multiplierForId. For example, a stored 1.2f selects font_size_large, and any other value
		// keeps Normal checked.
		if(currentFontSize == 0.9f) {
			currentFontSizeId = R.id.font_size_small;
		} else if(currentFontSize == 1.0f) {
			currentFontSizeId = R.id.font_size_normal;
		} else if(currentFontSize == 1.2f) {
			currentFontSizeId = R.id.font_size_large;
		} else if(currentFontSize == 1.4f) {
			currentFontSizeId = R.id.font_size_huge;
		}
		List<RadioButton> buttonsList = new ArrayList<>();
		final int radioGroupSize = group.getChildCount();
		// Only RadioButton children are collected, and other views in the group are ignored. Each
		// collected button's id must be one of the four known to multiplierForId, or it throws.
		for(int x = 0; x < radioGroupSize; ++x) {
			View o = group.getChildAt(x);
			if(o instanceof RadioButton)
				buttonsList.add((RadioButton)o);
		}

		// system-wide font scale
		appFontScale = Settings.System.getFloat(getContext().getContentResolver(), Settings.System.FONT_SCALE, 1.0f);

		for(RadioButton r : buttonsList) {
			float sizeMultiplier = multiplierForId(r.getId());
			float regularSize = getResources().getDimensionPixelSize(R.dimen.regular_text_size);
			// For example, with a regular size of 40px and a system scale of 1.15, Large gets 1.2
			// × 1.15 × 40 = 55.2px.
			float newSize = sizeMultiplier * appFontScale * regularSize;
			r.setTextSize(TypedValue.COMPLEX_UNIT_PX, newSize);
			if(r.getId() == currentFontSizeId)
				r.setChecked(true);

		}

		Button negBtn = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
		negBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_item_size));
		negBtn.setTextColor(AppUtils.getAccentTextColor(getContext()));

		Button posBtn = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		posBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_item_size));

		posBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				SelectFontSizeDialogFragment.this.onClick(dialog, AlertDialog.BUTTON_POSITIVE);
				dismiss();
			}
		});
		posBtn.setTextColor(AppUtils.getAccentTextColor(getContext()));
	}

	/**
	 * The same mapping serves both previewing and saving, so the checked option and the stored
	 * multiplier always agree. Any id outside the four throws rather than returning a default.
	 */
	public float multiplierForId(int id) {

		if(id == R.id.font_size_small) {
			return 0.9f;
		} else if(id == R.id.font_size_normal) {
			return 1.0f;
		} else if(id == R.id.font_size_large) {
			return 1.2f;
		} else if(id == R.id.font_size_huge) {
			return 1.4f;
		}
		throw new RuntimeException("no multiplier for id " + id);
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {

		super.onSaveInstanceState(outState);
	}
}
