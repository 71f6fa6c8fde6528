/*
 * A one-shot LiveData observer that deletes image files whose labels are no longer used. On its
 * first update it detaches itself, then compares the old markers it was given with the latest
 * list.
 */
package app.crypto;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import app.journal.EntryMarker;

import java.util.List;

public final class StaleItemCleaner implements Observer<List<EntryMarker>> {

    public final LiveData<List<EntryMarker>> liveData;
    public final List<EntryMarker> items;
    public final Context context;

    public StaleItemCleaner(LiveData<List<EntryMarker>> liveData, List<EntryMarker> items, Context context) {
        this.liveData = liveData;
        this.items = items;
        this.context = context;
    }

    @Override
    public void onChanged(List<EntryMarker> latest) {
        // Detaching before doing any work makes the cleanup run only once, even if the LiveData
        // emits again.
        liveData.removeObserver(this);

        // An empty old list deletes nothing; an empty latest list deletes the file for every old
        // label.
        for (EntryMarker old : items) {
            // Look for another item that still uses the same label
            String oldLabel = old.label;
            Long oldId = old.markerId;
            boolean found = false;
            for (EntryMarker newItem : latest) {
                Long newId = newItem.markerId;
                // A match needs an equal label under a different id, so an old marker that still
                // appears with its own id does not keep its label. Example: old marker (label a,
                // id 5) with latest list [(a, 5)] finds no match, so a is deleted; with [(a, 7)]
                // the file is kept. A null label or markerId in the latest list throws.
                if (newItem.label.equals(oldLabel) && !newItem.markerId.equals(oldId)) {
                    found = true;
                    break;
                }
            }
            // The label is no longer used by any other item
            if (!found)
                AppUtils.deleteImageFile(context, oldLabel);
        }
    }
}
