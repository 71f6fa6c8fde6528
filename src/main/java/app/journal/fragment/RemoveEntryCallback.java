/*
 * A callback that removes the card at a fixed position once it receives the loaded entry. It hides
 * that card's view, drops the same index from the entry's userInputs and from the fragment's
 * entries and cardInputs lists, and then saves the entry through UpdateEntryTask. The task also
 * receives a JournalTemplate describing the removed card and a SavedStateCallback. The three lists
 * are treated as index-aligned, and position must be valid in entries and cardViews, or get
 * throws.
 */
package app.journal.fragment;

import android.view.View;

import app.crypto.Callback;
import app.journal.JournalEntry;
import app.journal.JournalTemplate;
import app.journal.TemplateWithInfo;
import app.journal.viewmodel.JournalViewModel;
import blocks.BlockView;
import com.google.android.material.card.MaterialCardView;
import mirario.diary.journal.activity.journal.JournalScreenActivity;
import inputs.InputData;
import time.TimeUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public final class RemoveEntryCallback implements Callback {

    public final JournalFragment fragment;

    public final int position;

    public final JournalScreenActivity activity;

    public RemoveEntryCallback(JournalFragment fragment, int position, JournalScreenActivity activity) {
        this.fragment = fragment;
        this.position = position;
        this.activity = activity;
    }

    @Override
    public final void onResult(Object o) {
        JournalEntry journalEntry = (JournalEntry) o;

        // cardViews is not shortened; the card is only hidden, so that list keeps the old
        // indexing.
        MaterialCardView materialCardView = (MaterialCardView) this.fragment.cardViews.get(this.position);
        // The template is read before entries is replaced below, so it is the one at the removed
        // index.
        TemplateWithInfo templateWithInfo = this.fragment.entries.get(this.position);
        JournalTemplate journalTemplate = new JournalTemplate();
        journalTemplate.displayOrder = this.position;
        journalTemplate.templateId = templateWithInfo.template.id;
        journalTemplate.journalId = journalEntry.id;
        materialCardView.setVisibility(View.GONE);

        List<List<InputData>> newInputs = journalEntry.userInputs;
        List<List<InputData>> newInputs2 = new ArrayList();

        List<TemplateWithInfo> templates2 = new ArrayList();


        // Each list is rebuilt without the removed index. For example, position 1 in a list of 3
        // keeps items 0 and 2.
        for (int i = 0; i < newInputs.size(); i++) {
            if (position != i) {
                newInputs2.add(newInputs.get(i));
            }
        }
        for (int i = 0; i < this.fragment.entries.size(); i++) {
            if (position != i) {
                templates2.add(this.fragment.entries.get(i));
            }
        }
        // A new list replaces the old one, so any other holder of the old list still sees the
        // removed item.
        fragment.entries = templates2;
        List<List<BlockView>> cardInputs2 = new ArrayList();
        for (int i = 0; i < this.fragment.cardInputs.size(); i++) {
            if (position != i) {
                cardInputs2.add(this.fragment.cardInputs.get(i));
            }
        }
        fragment.cardInputs = cardInputs2;
        this.fragment.entries.size();
        this.fragment.cardInputs.size();
        journalEntry.userInputs = newInputs2;


        // After the update, SavedStateCallback attaches the fragment's entry observer again if the
        // LiveData has no observers.
        SavedStateCallback cb = new SavedStateCallback(this);
        JournalViewModel viewModel = this.activity.bookViewModel;
        JournalTemplate[] templates = {journalTemplate};
        Objects.requireNonNull(viewModel);
        Arrays.toString(templates);
        // The timestamp is set before the task starts, so it is saved with the entry.
        journalEntry.updated = TimeUtils.now();
        JournalViewModel.UpdateEntryTask task = new JournalViewModel.UpdateEntryTask();
        task.entry = journalEntry;
        task.callback = cb;
        task.execute(templates);
        // Once the update has been started, the options menu is rebuilt and the write button is
        // shown again.
        this.activity.invalidateOptionsMenu();
        fragment.writeButton.setVisibility(View.VISIBLE);
    }
}
