/*
 * A FragmentStatePagerAdapter with one JournalFragment page per entry in a list of days. Positions
 * are looked up by binary search on the calendar day, so the list must stay in ascending day
 * order; insertToday and openDate insert new days in place to keep it that way. Pages are built in
 * getItem, which also stores them in an LRU cache keyed by position, and fragmentAt reads that
 * cache before falling back to getItem. setPrimaryItem records the shown page in primaryItem and
 * currentPosition. openDate ends by calling pageListener, so that listener must be set before it
 * is used.
 */
package app.journal.fragment;

import android.os.Bundle;
import android.os.Parcelable;
import android.util.LruCache;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.journal.JournalDateAndSaved;
import app.journal.JournalEntry;
import widget.CardItemView;
import mirario.diary.journal.activity.journal.JournalScreenActivity;
import converters.DateUtils2;
import logging.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public final class JournalPagerAdapter extends FragmentStatePagerAdapter {

    public ViewPager viewPager;

    public JournalFragment primaryItem;

    public ViewPager.OnPageChangeListener pageListener;

    /**
     * The list must stay sorted by day in ascending order for findIndex to give correct positions.
     */
    public List<JournalDateAndSaved> journals;

    /**
     * The cache holds at most 10 pages and is keyed by position, so its entries only match the
     * list while no day is inserted or removed.
     */
    public LruCache<Integer, JournalFragment> fragmentCache = new LruCache(10);

    /**
     * The position last made primary in setPrimaryItem.
     */
    public int currentPosition = 0;

    public JournalPagerAdapter(FragmentManager fm, List dates, ViewPager viewPager) {
        super(fm);
        this.viewPager = viewPager;
        this.journals = dates;
    }

    /**
     * The pages' saved states are dropped, so no page is restored from an earlier state: each
     * page loads its day again.
     */
    @Override
    public final Parcelable saveState() {
        Bundle bundle = (Bundle) super.saveState();
        if (bundle != null) {
            bundle.putParcelableArray("states", null);
        }
        return bundle;
    }

    @Override
    public final void setPrimaryItem(ViewGroup container, int position, Object obj) {
        // The cast runs only when the pager passes a different object from the stored one.
        if (this.primaryItem != obj) {
            this.primaryItem = (JournalFragment) obj;
        }
        this.currentPosition = position;
        super.setPrimaryItem(container, position, obj);
    }

    @Override
    public final Fragment getItem(int i) {
        // The day is formatted as yyyy-MM-dd with Locale.US, giving zero-padded ASCII digits, and
        // the same string is used as the page name and as the "date" argument.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        JournalDateAndSaved entry = this.journals.get(i);
        JournalFragment journalFragment = new JournalFragment();
        journalFragment.dataHelper = this;
        journalFragment.name = dateFormat.format(entry.date);
        // fragmentAt also lands here on a cache miss, so the fragment it returns may be one the
        // pager has not added.
        this.fragmentCache.put(i, journalFragment);

        Bundle bundle = new Bundle();
        bundle.putString("date", dateFormat.format(entry.date));
        // The book selected at creation time is fixed in the page's arguments.
        bundle.putLong("selectedBookId", JournalScreenActivity.selectedBookId);
        journalFragment.setArguments(bundle);
        return journalFragment;
    }

    public final int insertToday(List<JournalDateAndSaved> list) {
        // For an empty list, today is appended and getCount() - 1 is returned. That is the new
        // item's index only when the list passed in is this adapter's journals.
        if (list.isEmpty()) {
            list.add(newEntry(JournalEntry.createToday(), false));
            return getCount() - 1;
        }
        String s = DateUtils2.formatDate(new Date());
        new ArrayList<>();
        new ArrayList<>();
        Date today = DateUtils2.parseDate(s);
        JournalDateAndSaved entry = new JournalDateAndSaved();
        entry.saved = false;
        entry.date = today;

        // The comparator looks only at the day, so the time of day in today's value does not
        // affect the search.
        int index = findIndex(entry, list);
        // Today is already present, so nothing is inserted and -1 is returned.
        if (index >= 0) {
            return -1;
        }
        // binarySearch returns -(insertion point) - 1 for a missing key. For example, -3 means
        // today belongs at index 2, before the first later day.
        int insertIndex = -index - 1;
        list.add(insertIndex, newEntry(JournalEntry.createToday(), false));
        return insertIndex;
    }

    /**
     * Positions shift when a day is added or removed, so the cached pages are dropped and the pager
     * builds every page again from the current list.
     */
    public final void refreshFragments() {
        fragmentCache.evictAll();
        viewPager.setAdapter(null);
        viewPager.setAdapter(this);
    }

    /**
     * Only the date is copied from the entry; the saved flag comes from the argument.
     */
    public final JournalDateAndSaved newEntry(JournalEntry entry, boolean saved) {
        JournalDateAndSaved entry2 = new JournalDateAndSaved();
        entry2.saved = saved;
        entry2.date = entry.date;
        return entry2;
    }

    public final JournalFragment fragmentAt(int i) {
        JournalFragment journalFragment = this.fragmentCache.get(i);
        if (journalFragment != null) {
            return journalFragment;
        }
        return (JournalFragment) getItem(i);
    }

    public final int todayPosition() {
        String s = DateUtils2.formatDate(new Date());
        new ArrayList<>();
        new ArrayList<>();
        Date today = DateUtils2.parseDate(s);
        JournalDateAndSaved entry = new JournalDateAndSaved();
        entry.saved = false;
        entry.date = today;


        // A missing day logs an error and returns the insertion point. For example, with 4 days
        // all before today, the result is -5, which gives 4, one past the last page.
        int index = findIndex(entry, this.journals);
        if (index < 0) {
            Logger.logError("assertion failed: today's date is missing");
            return -index - 1;
        }
        return index;
    }

    public final void disableLongClicks(int i) {
        JournalFragment fragment = fragmentAt(i);
        for (CardItemView cardView : (ArrayList<CardItemView>) (ArrayList) fragment.collectCards(fragment.getView())) {
            cardView.setLongClickable(false);
        }
    }

    /**
     * A known day is shown without animation; an unknown day goes to openDate, which inserts it.
     */
    public final void selectDate(String dateString) {
        new ArrayList<>();
        new ArrayList<>();
        Date date = DateUtils2.parseDate(dateString);
        JournalDateAndSaved entry = new JournalDateAndSaved();
        entry.saved = false;
        entry.date = date;

        int index = findIndex(entry, this.journals);
        if (index < 0) {
            openDate(DateUtils2.parseDate(dateString));
        } else {
            this.viewPager.setCurrentItem(index, false);
        }
    }

    public final void markSaved(JournalEntry journalEntry,boolean saved) {
        if (journalEntry == null) {
            throw new IllegalStateException("setSaved journalEntry null");
        }
        // The saved value given to newEntry does not affect the search, because the comparator
        // compares days only.
        int findIndex = findIndex(newEntry(journalEntry,saved), this.journals);
        // When the day is not in the list, no flag changes.
        if (findIndex < 0) {
           journalEntry.getDateString();
            Long l = JournalScreenActivity.selectedBookId;
            Arrays.toString(this.journals.toArray());
        } else {
            this.journals.get(findIndex).saved = saved;
        }
    }

    /**
     * Returns false when the date is already listed and the pager just jumps to it, and true when
     * a new day was inserted. currentPosition must be a valid index, or get throws. Matching here
     * uses Date.equals, so a date must equal a stored one to the millisecond, whereas findIndex
     * compares days only.
     */
    public final boolean openDate(Date date) {
        if (!journals.get(currentPosition).date.equals(date)) {
            disableLongClicks(currentPosition);
        }

        for (int i = 0; i < this.journals.size(); i++) {
            if (this.journals.get(i).date.equals(date)) {
                viewPager.setCurrentItem(i, false);
                return false;
            }
        }
        JournalDateAndSaved newDate = new JournalDateAndSaved();
        newDate.date = date;
        newDate.saved = false;
        // The adapter is detached while the list is changed and attached again afterwards.
        viewPager.setAdapter(null);
        // Insert the new date before the first later date, keeping the list sorted
        int position = 0;
        // A date equal to a listed one goes after it. For example, with days d1 and d3 and a new
        // d2, position 0 holds d1, which is not after d2, so the loop moves on; at position 1, d3
        // is after d2, so d2 is inserted at index 1.
        while (position <= journals.size()) {
            if (position >= journals.size()) {
                journals.add(newDate);
                break;
            }
            else if (!journals.get(position).date.after(date)) {
                position += 1;
            } else{
                // Inserting at the current index pushes the current page one step right, so
                // currentPosition follows it.
                if(position==currentPosition)
                    currentPosition=position+1;
                journals.add(position, newDate);
                break;
            }
        }
        viewPager.setAdapter(this);
        // Unlike the jumps above, this call uses the default smooth scroll.
        viewPager.setCurrentItem(position);
        notifyDataSetChanged();
        // -2 tells the listener that a date was inserted, so it only arms the keyboard-hiding
        // runnable.
        pageListener.onPageSelected(-2);
        return true;
    }


    @Override
    public final int getCount() {
        return this.journals.size();
    }

    public final int findIndex(JournalDateAndSaved entry, List<JournalDateAndSaved> list) {
        // This follows the binarySearch contract: the list must be sorted by the same comparator,
        // or the result is undefined.
        return Collections.binarySearch(list, entry, new DateComparator());
    }

    // Orders entries by calendar day only.
    public static final class DateComparator implements Comparator {

        public SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

        @Override
        public final int compare(Object obj, Object obj2) {
            JournalDateAndSaved entry = (JournalDateAndSaved) obj;
            JournalDateAndSaved entry2 = (JournalDateAndSaved) obj2;
            // Comparing the zero-padded yyyy-MM-dd strings as text gives calendar order for
            // four-digit years, and ignores the time of day.
            return this.formatter.format(entry.date).compareTo(this.formatter.format(entry2.date));
        }
    }
}
