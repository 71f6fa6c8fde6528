/*
 * Shows journal entries in a paged RecyclerView and filters them by a query typed into the action
 * bar's SearchView. On creation it loads templates once, then starts showing all entries in the
 * saved sort order. Each call to search replaces the observed LiveData: a query builds a paged
 * search over the journal entry DAO, a null query goes back to all entries, and a
 * SearchResultsObserver receives the results. The sort order is kept in the default shared
 * preferences under sort_order and reread on each search, so the sort dialog and the search box
 * share it.
 */
package mirario.diary.journal.search;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.transition.Transition;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import android.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DividerItemDecoration;

import com.google.android.material.transition.platform.MaterialSharedAxis;
import com.google.firebase.analytics.FirebaseAnalytics;

import mirario.diary.journal.DiaryApplication;
import mirario.diary.journal.R;
import mirario.diary.journal.common.BaseActivity;

import java.util.List;
import java.util.concurrent.Executor;

import androidx.paging.DataSource;
import androidx.paging.LivePagedListBuilder;
import androidx.paging.PagedList;

import searchresults.SearchResultsAdapter;
import searchresults.SearchResultsObserver;

import app.crypto.AppUtils;

import app.journal.viewmodel.EntryPagingViewModel;
import app.journal.viewmodel.JournalViewModel;
import app.journal.viewmodel.JournalViewModelFactory;

public class SearchActivity extends BaseActivity {

    /**
     * Filled by PagedListObserver, and attached to the RecyclerView at the end of onCreate.
     */
    public SearchResultsAdapter resultsAdapter;
    public LinearLayoutManager layoutManager;
    /**
     * The LiveData that search last started observing, replaced on each call so that only one
     * search source is watched through it at a time.
     */
    public LiveData searchResults;
    /**
     * Last submitted query, or last typed text of at least three characters. It is null after the
     * search view collapses and is reused when the sort order changes.
     */
    public String currentQuery;
    public JournalViewModelFactory viewModelFactory;
    public EntryPagingViewModel searchRepository;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        getWindow().setAllowEnterTransitionOverlap(true);
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        Transition mEnterTransition = new MaterialSharedAxis(MaterialSharedAxis.Y, true);
        mEnterTransition.addTarget(R.id.search_layout_outer);
        getWindow().setEnterTransition(mEnterTransition);

        Transition mReturnTransition = new MaterialSharedAxis(MaterialSharedAxis.Y, false);
        mReturnTransition.addTarget(R.id.search_layout_outer);
        getWindow().setReturnTransition(mReturnTransition);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.search_layout);

        new Handler().post(() -> applyNavigationMode(true));

        // Opens the default preferences file by name, the same file that search and onSortClicked
        // read sort_order from.
        SharedPreferences prefs = getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(this),
                Context.MODE_PRIVATE);

        // Both view models come from the same application-wide factory and are scoped to this
        // activity.
        viewModelFactory = ((DiaryApplication) getApplication()).appComponents.viewModelFactoryProvider.get();
        JournalViewModel viewModel = ViewModelProviders.of(this, viewModelFactory).get(JournalViewModel.class);
        searchRepository = ViewModelProviders.of(this, viewModelFactory).get(EntryPagingViewModel.class);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
        }

        RecyclerView recyclerView = findViewById(R.id.search_result_pager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(dividerItemDecoration);
        recyclerView.setNestedScrollingEnabled(false);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        resultsAdapter = new SearchResultsAdapter(this);


        // Read once here; later sort changes go through search, which rereads the preference.
        final int sortOrder = prefs.getInt("sort_order", 0);
        final LiveData books = viewModel.getTemplates();
        // One-shot observer that removes itself on the first value, so later template changes
        // never add a second entries observer. A null first list leaves the results empty until a
        // search runs.
        books.observe(this, new Observer() {
            @Override
            public void onChanged(Object value) {
                List list = (List) value;
                books.removeObserver(this);

                if (list != null) {
                    LiveData allEntries = searchRepository.getPagedEntries(sortOrder);
                    // This observer stays registered for the activity's lifetime, because search
                    // only clears observers on searchResults, not on this LiveData.
                    allEntries.observe(SearchActivity.this, new PagedListObserver(SearchActivity.this));
                }
            }
        });

        // Observers are registered before the adapter is attached. LiveData delivers values only
        // once the activity is started, which comes after onCreate.
        recyclerView.setAdapter(resultsAdapter);

        FirebaseAnalytics.getInstance(this);
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_menu, menu);
        AppUtils.tintMenuIcons(this, menu);

        int colorText = AppUtils.getHeaderTextColor(this);
        final MenuItem item = menu.findItem(R.id.menu_item_search);
        final SearchView searchView = (SearchView) item.getActionView();
        searchView.setQueryHint(getString(R.string.nav_search));
        // The SearchView's own text field gets the header text colour for both hint and text, and
        // a pixel size from text_item_size.
        SearchView.SearchAutoComplete searchAutoComplete = searchView.findViewById(R.id.search_src_text);
        searchAutoComplete.setHintTextColor(colorText);
        searchAutoComplete.setTextColor(colorText);
        searchAutoComplete.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimensionPixelSize(R.dimen.text_item_size));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            // A submit runs the search, then hides the keyboard and clears focus. Returning true
            // marks the submit as handled.
            @Override
            public boolean onQueryTextSubmit(String query) {
                currentQuery = query;
                search(currentQuery);
                AppUtils.hideKeyboardFrom(SearchActivity.this, searchView);
                searchView.clearFocus();

                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Short text is ignored: typing "ab" does nothing and "abc" runs a search, while
                // deleting back to "ab" leaves the last results on screen. Returning false lets
                // the view apply its default handling.
                if (newText.length() < 3) {
                    return false;
                }
                currentQuery = newText;
                search(currentQuery);
                return false;
            }
        });

        item.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }

            // Collapsing clears the query and falls back to all entries, while expansion is always
            // allowed.
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                currentQuery = null;
                search(null);
                return true;
            }
        });

        // The base activity's clearNavSelection runs each time the menu is created.
        clearNavSelection();
        return true;
    }

    @Override
    public final void onStart() {
        super.onStart();

        AppUtils.setWindowBackgroundImage(this, getWindow());
    }

    /**
     * Choice index 0 is newest first and index 1 is oldest first, and the index itself is stored
     * as sort_order.
     */
    public void onSortClicked(MenuItem menuItem) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.sort_by);
        SharedPreferences sharedPreferences
                = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        final int currentOrder = sharedPreferences.getInt("sort_order", 0);
        builder.setSingleChoiceItems(new String[]{getString(R.string.newest_first), getString(R.string.oldest_first)},
                currentOrder, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int sortOrderSelected) {
                        // Picking the already selected order only closes the dialog. commit writes
                        // synchronously, so the search right after it reads the new order.
                        if (currentOrder != sortOrderSelected) {
                            sharedPreferences.edit().putInt("sort_order", sortOrderSelected).commit();
                            search(currentQuery);
                        }
                        dialogInterface.dismiss();
                    }
                });
        builder.setNegativeButton(getString(R.string.cancel), new DismissClickListener());

        AlertDialog dialog = builder.create();

        AppUtils.showAlertDialogWithFontSize(this, dialog);
    }

    /**
     * Old observers are removed first so a previous query's results stop reaching the screen once
     * the new LiveData is observed.
     */
    public final void search(String query) {
        if (searchResults != null) {
            searchResults.removeObservers(this);
        }
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        final int sortOrder = sharedPreferences.getInt("sort_order", 0);
        if (query != null) {
            // Paged search results: pages of 20, prefetch 20, initial load 60
            DataSource.Factory dataSourceFactory = EntryPagingViewModel.database.journalEntryDao.getPagedSearchResults(query, query, sortOrder);
            PagedList.Config config = new PagedList.Config.Builder().setPageSize(20).setPrefetchDistance(20).setInitialLoadSizeHint(60).build();
            // The list is built with an initial load key of 20, together with the 60-item first
            // load from the config.
            Integer initialKey = 20;
            searchResults = new LivePagedListBuilder<>(dataSourceFactory, config).setInitialLoadKey(initialKey).build();
        } else {
            // A null query shows all entries in the current sort order, from the same source
            // onCreate uses.
            searchResults = searchRepository.getPagedEntries(sortOrder);
        }
        // Each search creates a new SearchResultsObserver, which receives the query even when it
        // is null.
        searchResults.observe(this, new SearchResultsObserver(this, query));
    }


    @Override
    public final void onBackPressed() {
        // Finishes after the return transition so the shared-axis exit animation plays.
        finishAfterTransition();
    }
}
