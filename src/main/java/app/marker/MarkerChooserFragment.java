package app.marker;

import android.app.Dialog;
import android.os.Bundle;
import android.view.ContextThemeWrapper;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.crypto.AppUtils;
import app.journal.JournalEntry;
import app.journal.fragment.JournalFragment;

import mirario.diary.journal.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user tick the mood markers of a day. It offers the markers of ids 0 to 4, then any
 * other marker the entry already carries (argument "markers", ticked). The choice goes back to
 * the target JournalFragment's entry, which is saved; the page then redraws its header.
 */
public class MarkerChooserFragment extends DialogFragment {

    public MarkerChooserFragment() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        List<String> current = getArguments() == null ? null : getArguments().getStringArrayList("markers");
        final List<String> markers = new ArrayList<>();
        for (int markerId = 0; markerId < 5; markerId++) {
            markers.addAll(AppUtils.addMarkerEmoji(null, markerId));
        }
        if (current != null) {
            for (String marker : current) {
                if (!markers.contains(marker)) {
                    markers.add(marker);
                }
            }
        }
        final boolean[] checked = new boolean[markers.size()];
        for (int i = 0; i < checked.length; i++) {
            checked[i] = current != null && current.contains(markers.get(i));
        }
        ContextThemeWrapper wrapper = new ContextThemeWrapper(getActivity(), AppUtils.resolveThemeValue(R.attr.otherAlertDialogTheme, getActivity()));
        return new AlertDialog.Builder(wrapper)
                .setMultiChoiceItems(markers.toArray(new String[0]), checked, (dialog, which, isChecked) -> checked[which] = isChecked)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    List<String> chosen = new ArrayList<>();
                    for (int i = 0; i < checked.length; i++) {
                        if (checked[i]) {
                            chosen.add(markers.get(i));
                        }
                    }
                    storeMarkers((JournalFragment) getTargetFragment(), chosen);
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }

    /**
     * The chosen markers replace the entry's markers and its single marker id, so a marker that
     * was ticked off stays off. A page without an entry keeps nothing.
     */
    public static void storeMarkers(JournalFragment fragment, List<String> markers) {
        JournalEntry entry = fragment == null ? null : fragment.journalEntry;
        if (entry == null) {
            return;
        }
        entry.setTags(markers);
        entry.order = null;
        fragment.dirty.set(true);
        fragment.saveEntry(null, false);
    }
}
