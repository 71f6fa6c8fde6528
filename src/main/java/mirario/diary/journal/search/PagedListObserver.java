package mirario.diary.journal.search;

import androidx.lifecycle.Observer;

import m1.a0_2;

public final class PagedListObserver implements Observer {
    public final SearchActivity owner;

    @Override
    public final void onChanged(Object value) {
        // A null value is ignored, so the adapter keeps showing the list it already has.
        a0_2 pagedList = (a0_2) value;
        if (pagedList != null) {
            pagedList.size();
            owner.resultsAdapter.submitList(pagedList);
        }
    }

    public PagedListObserver(SearchActivity owner) {
        this.owner = owner;
    }
}
