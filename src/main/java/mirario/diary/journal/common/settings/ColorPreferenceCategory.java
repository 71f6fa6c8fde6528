/*
 * Preference category whose title is recolored with the app's accent text color each time its view
 * is bound.
 */
package mirario.diary.journal.common.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.preference.PreferenceCategory;

import app.crypto.AppUtils;

import androidx.preference.PreferenceViewHolder;

import logging.Logger;

public class ColorPreferenceCategory extends PreferenceCategory {
	/**
	 * These four constructors match PreferenceCategory's, so the class can be inflated from
	 * preference XML with or without style attributes.
	 */
	public ColorPreferenceCategory(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	public ColorPreferenceCategory(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public ColorPreferenceCategory(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ColorPreferenceCategory(Context context) {
		super(context);
	}

	@Override
	public final void onBindViewHolder(PreferenceViewHolder holder) {
		super.onBindViewHolder(holder);
		// If the title view is missing or not a TextView, the exception is logged and the title
		// keeps its default color.
		try {
			TextView title = (TextView) holder.findViewById(android.R.id.title);
			title.setTextColor(AppUtils.getAccentTextColor(getContext()));
		} catch (Exception e) {
			Logger.error(e, "setting pref cat title");
		}
	}
}
