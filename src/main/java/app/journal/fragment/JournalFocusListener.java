/*
 * Loads the first entry when a view gains focus, throttled to at most one load per second.
 */
package app.journal.fragment;

import android.os.SystemClock;
import android.view.View;

public final class JournalFocusListener implements View.OnFocusChangeListener {

    public final JournalFragment fragment;

    public JournalFocusListener(JournalFragment parent) {
        this.fragment = parent;
    }


    @Override
    public final void onFocusChange(View view, boolean focused) {
        if (focused) {
            // The window check shares fragment.lastClickTime with the card menu's click throttle,
            // so a recent menu click also suppresses a load here.
            final long currentTime = SystemClock.elapsedRealtime();
            final long interval = currentTime - fragment.lastClickTime;
            if (interval < 1000) {
                return;
            }
            fragment.lastClickTime = SystemClock.elapsedRealtime();

            // Only a gain of focus triggers the load; losing focus does nothing.
            JournalFragment.loadFirstEntry(fragment);
        }
    }
}
