/*
 * Waits for a template value from LiveData and then starts the entry editor with it, exactly once.
 * On the first value it removes itself as an observer, then puts the fragment's formatted date,
 * its selected book id and the template into an Intent. It starts EditEntryActivity for a result,
 * using a scene transition from the same activity.
 */
package app.journal.fragment;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import mirario.diary.journal.activity.editor.EditEntryActivity;

import app.journal.TemplateWithInfo;
import converters.DateUtils2;

public final class EditEntryObserver implements Observer {
    public final JournalFragment fragment;
    public final LiveData entryLiveData;
    public final FragmentActivity activity;

    public EditEntryObserver(JournalFragment parent, LiveData liveData, FragmentActivity activity) {
        this.fragment = parent;
        this.entryLiveData = liveData;
        this.activity = activity;
    }

    @Override
    public final void onChanged(Object o) {
        final TemplateWithInfo info = (TemplateWithInfo) o;
        // The observer is removed before anything else, so a later emission cannot open the editor
        // a second time.
        entryLiveData.removeObserver(this);
        final Intent i = new Intent(activity, EditEntryActivity.class);
        i.putExtra("ee_d", DateUtils2.formatDate(fragment.date));
        i.putExtra("ee_b", fragment.selectedBookId);
        i.putExtra("templateWithInfo", info);
        Bundle options = ActivityOptions.makeSceneTransitionAnimation(activity).toBundle();
        // The result comes back to this activity under request code 9814, not to the fragment.
        activity.startActivityForResult(i, 9814, options);
    }
}
