/*
 * A listener that reacts to page changes in the journal pager. Each selection arms a runnable that
 * hides the keyboard once scrolling has settled. For real positions it also logs an analytics
 * event, moves card click handling from the adapter's current page to the new one, saves the
 * current page's entry, scrolls that page back to its top and refreshes the adapter. The adapter's
 * openDate calls it with -2; in that case only the keyboard runnable is armed.
 */
package app.journal.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.core.widget.NestedScrollView;
import androidx.viewpager.widget.ViewPager;

import app.crypto.AppUtils;
import app.journal.JournalEntry;
import mirario.diary.journal.activity.journal.JournalScreenActivity;

import java.util.Objects;

public final class JournalPageChangeListener implements ViewPager.OnPageChangeListener {

    public final JournalScreenActivity activity;

    // Runs once the pager has settled after a page change.
    public Runnable pendingScroll;

    public JournalPageChangeListener(JournalScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public final void onPageScrollStateChanged(int state) {
        // The runnable runs only when the pager reaches the idle state, and it is cleared
        // afterwards so each selection hides the keyboard at most once.
        if (pendingScroll != null && state == ViewPager.SCROLL_STATE_IDLE) {
            pendingScroll.run();
            pendingScroll = null;
        }
    }

    @Override
    public final void onPageSelected(int position) {
        // Every selection replaces the runnable, so only the latest one runs.
        pendingScroll = new Runnable() {
            @Override
            public void run() {
                View view = activity.getCurrentFocus();
                if(view!=null)
                    AppUtils.hideKeyboardFrom(activity, view);
            }
        };
        // -2 is sent by the adapter after it has inserted a new date
        if(position==-2)
        {
            Objects.requireNonNull(activity);
        }
        else {

            // On a cache miss, fragmentAt builds a new fragment through getItem.
            JournalFragment f = activity.pagerAdapter.fragmentAt(position);
            Bundle journalBundle = new Bundle();
            journalBundle.putInt("pos", position);
            journalBundle.putString("n", f.name);
            // "s" is true when the selected page has no loaded entry.
            journalBundle.putBoolean("s", f.journalEntry == null);
            AppUtils.logFirebaseEventBundle(activity.analytics, "JOURNAL_PAGE_CHANGE", journalBundle);

            JournalPagerAdapter adapter = activity.pagerAdapter;
            int currentPosition = adapter.currentPosition;
            // currentPosition is the position the adapter last made primary. Long clicks on that
            // page are turned off only when it differs from the new one.
            if (position != currentPosition) {
                adapter.disableLongClicks(currentPosition);
            }

            adapter.fragmentAt(position).enableCardClicks();
            // This guards against a stale position. For example, with currentPosition 5 and only 5
            // pages, the save and the scroll are skipped.
            if (adapter.currentPosition < adapter.getCount()) {
                JournalFragment fragment = adapter.fragmentAt(adapter.currentPosition);
                fragment.saveEntry(null, true);

                if (fragment.scrollView != null && fragment.scrollView.getScrollY() != 0) {
                    NestedScrollView sv = fragment.scrollView;
                    // Scrolling by the negative of both offsets returns the view to the top left.
                    // For example, a scrollY of 300 gives smoothScrollBy(-scrollX, -300).
                    sv.smoothScrollBy(0 - sv.getScrollX(), 0 - sv.getScrollY());
                }
            }
            adapter.notifyDataSetChanged();

            JournalScreenActivity dateBookActivity = activity;
            JournalEntry entry = f.journalEntry;
            if (entry != null) {
                entry.getSortedTags().isEmpty();
            }
            Objects.requireNonNull(dateBookActivity);
        }
    }

}
