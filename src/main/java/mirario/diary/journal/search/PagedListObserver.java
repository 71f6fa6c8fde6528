/*
 * Forwards each non-null paged list from a LiveData to the search activity's results adapter and
 * ignores null values, so the owner's adapter must exist before updates arrive.
 */
package mirario.diary.journal.search;

import androidx.lifecycle.Observer;

import androidx.paging.PagedList;

public final class PagedListObserver implements Observer {
    public final SearchActivity owner;

    @Override
    public final void onChanged(Object value) {
        PagedList pagedList = (PagedList) value;
        if (pagedList != null) {
            owner.resultsAdapter.submitList(pagedList);
        }
    }

    public PagedListObserver(SearchActivity owner) {
        this.owner = owner;
    }
}
