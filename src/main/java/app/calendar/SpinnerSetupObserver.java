/*
 * Waits for the book list in ChooseDateFragment.onViewCreated, then fills the toolbar spinner and
 * loads the default range. These are the same two steps taken when FontManager.cachedItems is
 * already set.
 */
package app.calendar;

import android.widget.Spinner;

import androidx.lifecycle.Observer;

import java.util.List;

public final class SpinnerSetupObserver implements Observer {
    public final ChooseDateFragment fragment;
    public final Spinner spinner;

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object obj) {
        ChooseDateFragment chooseDateFragment = this.fragment;
        Spinner spinner = this.spinner;
        List list = (List) obj;
        // setupSpinner runs first because it may set selectedBookId, which loadEvents then queries
        // by; each new book list repeats both steps.
        chooseDateFragment.setupSpinner(list, spinner);
        chooseDateFragment.loadEvents(chooseDateFragment.calendarView, ChooseDateFragment.defaultMode);
    }

    public SpinnerSetupObserver(ChooseDateFragment fragment, Spinner spinner) {
        this.fragment = fragment;
        this.spinner = spinner;
    }
}
