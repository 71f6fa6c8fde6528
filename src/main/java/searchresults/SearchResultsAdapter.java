package searchresults;

import android.content.Intent;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.paging.PagedListAdapter;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Locale;
import java.util.Objects;

import app.journal.JournalEntryGroup;

import mirario.diary.journal.R;
import mirario.diary.journal.activity.journal.JournalScreenActivity;
import mirario.diary.journal.search.SearchActivity;

/**
 * Search results, a page of days at a time: each row shows the day's date and the preview of its
 * first card with the searched word in bold. A click opens that day of its book on the journal
 * screen.
 */
public final class SearchResultsAdapter extends PagedListAdapter<JournalEntryGroup, SearchResultsAdapter.ResultHolder> {
    public static final DiffUtil.ItemCallback<JournalEntryGroup> DIFF = new DiffUtil.ItemCallback<JournalEntryGroup>() {
        @Override
        public boolean areItemsTheSame(@NonNull JournalEntryGroup oldItem, @NonNull JournalEntryGroup newItem) {
            return Objects.equals(oldItem.entry.id, newItem.entry.id);
        }

        @Override
        public boolean areContentsTheSame(@NonNull JournalEntryGroup oldItem, @NonNull JournalEntryGroup newItem) {
            return String.valueOf(oldItem.entry.updated).equals(String.valueOf(newItem.entry.updated));
        }
    };

    public final SearchActivity activity;
    /** The searched word, or null for the list of all entries. */
    public String query;

    public static final class ResultHolder extends RecyclerView.ViewHolder {
        public final TextView date;
        public final TextView text;

        public ResultHolder(View view) {
            super(view);
            date = view.findViewById(R.id.search_result_date);
            text = view.findViewById(R.id.search_result_text);
        }
    }

    public SearchResultsAdapter(SearchActivity activity) {
        super(DIFF);
        this.activity = activity;
    }

    @NonNull
    @Override
    public ResultHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ResultHolder(LayoutInflater.from(activity).inflate(R.layout.search_result_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ResultHolder holder, int position) {
        final JournalEntryGroup group = getItem(position);
        // A row not loaded yet stays blank until its page arrives.
        if (group == null) {
            holder.date.setText(null);
            holder.text.setText(null);
            holder.itemView.setOnClickListener(null);
            return;
        }
        Pair preview = group.buildPreview(activity, false);
        holder.date.setText((CharSequence) preview.first);
        holder.text.setText(highlight(((String) preview.second).trim()));
        holder.itemView.setOnClickListener(v -> openDay(group));
    }

    /** Every occurrence of the query in the text, in bold, whatever its case. */
    public CharSequence highlight(String text) {
        SpannableString span = new SpannableString(text);
        if (query == null || query.isEmpty()) {
            return span;
        }
        String lower = text.toLowerCase(Locale.getDefault());
        String word = query.toLowerCase(Locale.getDefault());
        for (int i = lower.indexOf(word); i >= 0 && i + word.length() <= text.length(); i = lower.indexOf(word, i + word.length())) {
            span.setSpan(new StyleSpan(Typeface.BOLD), i, i + word.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return span;
    }

    /** Brings the journal screen back to the front on the entry's book and date. */
    public void openDay(JournalEntryGroup group) {
        Intent intent = new Intent(activity, JournalScreenActivity.class);
        intent.putExtra("journalDate", group.entry.getDateString());
        intent.putExtra("e_bid", group.entry.bookId);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }
}
