/*
 * A runnable that moves the journal pager to a requested day. When the adapter exists and a date
 * is given, with journalDate taking priority over fallbackDate, it selects that day now and again
 * on a later handler pass. On that later pass it optionally scrolls the primary page to a card,
 * enables card clicks and drains the activity's pending actions. Otherwise it jumps to pageIndex.
 * Exceptions on either path are caught and logged.
 */
package app.journal.fragment;

import android.os.Handler;

import androidx.viewpager.widget.ViewPager;

import mirario.diary.journal.activity.journal.JournalScreenActivity;
import logging.Logger;

public final class ScrollToPageRunnable implements Runnable {

    public final JournalScreenActivity activity;

    public final String journalDate;

    public final String fallbackDate;

    public final int position;

    public final int subPosition;

    public final int pageIndex;

    public final ViewPager.OnPageChangeListener pageListener;

    public ScrollToPageRunnable(JournalScreenActivity activity, String journalDate, String fallbackDate, int position, int subPosition, int pageIndex, ViewPager.OnPageChangeListener pageListener) {
        this.activity = activity;
        this.journalDate = journalDate;
        this.fallbackDate = fallbackDate;
        this.position = position;
        this.subPosition = subPosition;
        this.pageIndex = pageIndex;
        this.pageListener = pageListener;
    }

    @Override
    public final void run() {
        try {
            if (this.activity.pagerAdapter != null && (this.journalDate != null || this.fallbackDate != null)) {
                final String journalDate = this.journalDate;
                String date;
                if (journalDate != null) {
                    // The extra is removed from the intent, so code that reads the intent later
                    // does not find this date again.
                    this.activity.getIntent().removeExtra("journalDate");
                    date = journalDate;
                }
                else {
                    date = this.fallbackDate;
                }
                this.activity.pagerAdapter.selectDate(date);
                final String selectedDate = date;
                // The same day is selected again after the work already queued on this thread's
                // looper, which gives the pager a chance to make a page primary. The Handler binds
                // to the calling thread's looper, so the calling thread must have one.
                new Handler().post(new Runnable() {
                    @Override
                    public final void run() {
                        try {
                            ScrollToPageRunnable.this.activity.pagerAdapter.selectDate(selectedDate);
                            // A position of -1 means no card is to be scrolled to.
                            if (ScrollToPageRunnable.this.position != -1) {
                                JournalPagerAdapter adapter = ScrollToPageRunnable.this.activity.pagerAdapter;
                                int position = ScrollToPageRunnable.this.position;
                                int subPosition = ScrollToPageRunnable.this.subPosition;
                                // primaryItem is set in the adapter's setPrimaryItem and stays null until a
                                // page has been made primary.
                                JournalFragment fragment = adapter.primaryItem;
                                if (fragment != null) {
                                    fragment.scrollToCard(position, subPosition);
                                }
                            }
                            JournalFragment primaryFragment = ScrollToPageRunnable.this.activity.pagerAdapter.primaryItem;
                            if (primaryFragment != null) {
                                primaryFragment.enableCardClicks();
                            }
                            // Pending actions are taken from the head of the queue in order, and
                            // each receives the primary fragment, which may be null.
                            while (!ScrollToPageRunnable.this.activity.pendingActions.isEmpty()) {
                                ScrollToPageRunnable.this.activity.pendingActions.remove().onResult(primaryFragment);
                            }
                        }
                        catch (Exception e) {
                            Logger.logException(e, "inner runnable");
                        }
                    }
                });
                return;
            }
            // This path runs when there is no adapter or no date, and jumps straight to pageIndex.
            final ViewPager viewPager = this.activity.journalPager;
            if (viewPager == null) {
                return;
            }
            viewPager.setCurrentItem(this.pageIndex, false);
            // With a single page, the pager is already on it, and setCurrentItem onto the shown
            // page does not report a selection, so the listener is called directly.
            if (this.activity.pagerAdapter.getCount() == 1) {
                this.pageListener.onPageSelected(this.activity.journalPager.getCurrentItem());
            }
            JournalFragment primaryFragment = this.activity.pagerAdapter.primaryItem;
            if (primaryFragment != null) {
                primaryFragment.enableCardClicks();
            }
        }
        catch (Exception e) {
            Logger.logException(e, "outer runnable");
        }
    }
}
