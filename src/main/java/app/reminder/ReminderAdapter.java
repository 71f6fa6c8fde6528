package app.reminder;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.crypto.AppUtils;
import app.crypto.PairComparator;
import app.crypto.Triple;

import mirario.diary.journal.R;

import java.util.Collections;
import java.util.List;

/**
 * The rows of the reminders list, each with a reminder's time and its message (the default
 * reminder text when it has none). A row's foreground (rowFG) lies over its background (rowBG),
 * which holds the delete and edit buttons that SwipeActionHelper uncovers.
 */
public class ReminderAdapter extends RecyclerView.Adapter<ReminderAdapter.ReminderHolder> {
    public final Activity activity;
    public final List<Triple<Integer, Integer, String>> items;

    public ReminderAdapter(Activity activity, List<Triple<Integer, Integer, String>> items) {
        this.activity = activity;
        this.items = items;
        // The stored reminders come back in no fixed order; the list keeps them by time, as the
        // fragment does after each change.
        Collections.sort(items, new PairComparator());
    }

    @NonNull
    @Override
    public ReminderHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ReminderHolder(LayoutInflater.from(activity).inflate(R.layout.reminder_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ReminderHolder holder, int position) {
        Triple<Integer, Integer, String> reminder = items.get(position);
        holder.time.setText(AppUtils.formatTime(activity, reminder.first, reminder.second));
        holder.message.setText(reminder.third != null ? reminder.third : activity.getString(R.string.reminder_text));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The time and message views of one row.
     */
    public static class ReminderHolder extends RecyclerView.ViewHolder {
        public final TextView time;
        public final TextView message;

        public ReminderHolder(View itemView) {
            super(itemView);
            time = itemView.findViewById(R.id.reminder_time);
            message = itemView.findViewById(R.id.reminder_message);
        }
    }
}
