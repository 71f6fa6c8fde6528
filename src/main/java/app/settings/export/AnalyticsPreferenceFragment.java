/*
 * Base for preference screens that gives subclasses a logEvent helper backed by FirebaseAnalytics,
 * paints the list on the theme background color and, once the view is created, switches the host
 * BaseActivity into navigation mode.
 */
package app.settings.export;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.PreferenceFragmentCompat;

import com.google.firebase.analytics.FirebaseAnalytics;

import app.crypto.AppUtils;
import logging.Logger;
import mirario.diary.journal.R;
import mirario.diary.journal.common.BaseActivity;

public class AnalyticsPreferenceFragment extends PreferenceFragmentCompat {
    /**
     * Set in onAttach, so logEvent only reaches Firebase once the fragment is attached.
     */
    public FirebaseAnalytics analytics;
    public boolean reloadNeeded;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String s) {
    }

    public final void logEvent(String eventName) {
        // Failures, including a null analytics before onAttach, are recorded with Logger instead
        // of reaching the caller; every event carries an empty bundle.
        try {
            Bundle bundle = new Bundle();
            analytics.logEvent(eventName, bundle);
        } catch (Exception ex) {
            Logger.recordException(ex);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        analytics = FirebaseAnalytics.getInstance(context);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        view.setBackgroundColor(AppUtils.resolveThemeColor(R.attr.colorBackground, view.getContext()));
        Handler handler = new Handler();
        // Posted rather than run inline so it runs after onCreateView has returned; the null check
        // covers a fragment already detached by then.
        handler.post(new Runnable() {
            @Override
            public void run() {
                BaseActivity baseActivity = (BaseActivity) getActivity();
                if (baseActivity != null) {
                    baseActivity.setNavigationMode(true);
                }
            }
        });
        return view;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Cleared on each resume.
        reloadNeeded = false;
    }
}
