package app.export;

import timber.log.Timber;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import app.crypto.Callback;
import app.crypto.Triple;

import java.io.File;
import java.io.FileOutputStream;

/*
 * The consumer for the export data to text operation. The exported string is written
 * to a file and then shared to the user chosen app.
 */
public final class TextShareConsumer implements Callback {
    public final ExportSettingsFragment fragment;

    public TextShareConsumer(ExportSettingsFragment fragment) {
        this.fragment = fragment;
    }

    /*
     * The returned result has three items
     *      - The string with the journal contents
     *      - The name used for the file and the subject
     *      - The activity used to write and share the file
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onResult(Object result) {
        // The result must be a Triple of (contents, name, activity); any other type throws
        // ClassCastException before anything is written.
        Triple<String, String, Activity> settings = (Triple<String, String, Activity>) result;

        Activity activity = settings.third;
        // The book title "Diary" and name "2024" give "Diary - 2024.txt"; the same name becomes
        // the share subject.
        String fileName =
                fragment.book.name + " - " + settings.second + ".txt";

        File dir = new File(activity.getFilesDir(), "temp_files");
        File output = new File(dir, fileName);
        // Creates temp_files on first use, because FileOutputStream cannot create missing
        // directories.
        output.getParentFile().mkdirs();

        try (FileOutputStream fos = new FileOutputStream(output)) {
            // getBytes() uses the platform default charset, which is UTF-8 on Android.
            fos.write(settings.first.getBytes());
            fos.flush();
            fos.close();

            Uri fileUri = FileProvider.getUriForFile(activity, "mirario.diary.journal.fileprovider", output);

            Intent shareFile = new Intent(Intent.ACTION_SEND);
            shareFile.setType("text/plain");
            // The read grant lets the receiving app open the file Uri, and NEW_TASK allows
            // starting from a non-UI context.
            shareFile.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION |
                    Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_NEW_TASK);
            shareFile.putExtra(Intent.EXTRA_STREAM, fileUri);
            shareFile.putExtra(Intent.EXTRA_SUBJECT, settings.second);
            activity.startActivity(shareFile);

        } catch (Exception e) {
            Timber.w(e, "Exception during text share");
            activity.runOnUiThread(new ShowErrorToast(activity));
        }
    }
}
