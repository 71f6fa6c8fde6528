package searchresults;

import androidx.lifecycle.Observer;
import androidx.paging.PagedList;

import mirario.diary.journal.search.SearchActivity;

/**
 * Hands each page list of one search to the results adapter, with the word that was searched.
 */
public final class SearchResultsObserver implements Observer {
    public final SearchActivity owner;
    public final String query;

    public SearchResultsObserver(SearchActivity owner, String query) {
        this.owner = owner;
        this.query = query;
    }

    @Override
    public final void onChanged(Object value) {
        PagedList pagedList = (PagedList) value;
        if (pagedList != null) {
            owner.resultsAdapter.query = query;
            owner.resultsAdapter.submitList(pagedList);
        }
    }
}
