/*
 * Writes the exported text from a Triple of text, second string and activity to a file under the
 * app's files directory, then starts an ACTION_SEND intent that shares it through the app's
 * FileProvider with the second string as subject.
 */
package app.settings.export;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import app.crypto.Callback;
import app.crypto.Triple;
import logging.Logger;

import java.io.File;
import java.io.FileOutputStream;

public final class ShareCallback implements Callback<Triple<String, String, Activity>> {
    public final SettingsFragment fragment;

    public ShareCallback(SettingsFragment settingsFragment) {
        this.fragment = settingsFragment;
    }

    @Override
    public void onResult(Triple<String, String, Activity> data) {
        Activity activity = data.third;
        // A later share with the same name overwrites the earlier file, since FileOutputStream
        // truncates it.
        String shareSubject = fragment.book.name + " - "
                + data.second + ".txt";
        File tmpFiles = new File(activity.getFilesDir(), "temp_files");
        File file = new File(tmpFiles, shareSubject);
        // Creates temp_files on first use; the folder and its files stay between shares.
        file.getParentFile().mkdirs();
        try (FileOutputStream outputStream = new FileOutputStream(
                    file)) {
            // getBytes without a charset uses the platform default encoding.
            outputStream.write(data.first.getBytes());
            outputStream.flush();
            outputStream.close();
            // The authority must match a FileProvider the app declares with temp_files among its
            // paths, otherwise getUriForFile throws and the catch below handles it.
            Uri attachmentUri = FileProvider.getUriForFile(activity, "mirario.diary.journal.fileprovider", file);
            final String MESSAGE_TYPE = "text/plain";
            Intent intent = new Intent(
                    Intent.ACTION_SEND);
            intent.setType(MESSAGE_TYPE);
            // The grant flags give the receiving app access to the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(
                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.addFlags(
                    Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(Intent.EXTRA_STREAM, attachmentUri);
            intent.putExtra(Intent.EXTRA_SUBJECT,
                    data.second);
            activity.startActivity(intent);
        } catch (Exception ex) {
            // Any failure, including no app able to handle the send, is logged and shown.
            Logger.logWarning(ex, "Exception during text share");
            activity.runOnUiThread(new ShowGenericErrorToast(activity));
        }
    }
}
