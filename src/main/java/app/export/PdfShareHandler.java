/*
 * Handles the result of a PDF export, where the callback object is a Triple holding the
 * PdfDocument first and the entry name second. The document is written to "<book name> -
 * <name>.pdf" under temp_files in the app's files directory. A notification is then posted, and
 * tapping it sends the file's content URI to NotificationActionService for sharing. An IOException
 * while writing is only logged, so no notification appears.
 */
package app.export;

import timber.log.Timber;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import app.crypto.Callback;
import app.crypto.Triple;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import app.pdf.PdfDocument;
import mirario.diary.journal.R;
import mirario.diary.journal.common.NotificationActionService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class PdfShareHandler implements Callback {
  public final ExportSettingsFragment exporter;
  public final Context context;
  public final NotificationManagerCompat notifier;

  public PdfShareHandler(ExportSettingsFragment exportSettingsFragment, Context context, NotificationManagerCompat notifier)
  {
    this.exporter = exportSettingsFragment;
    this.context = context;
    this.notifier = notifier;
  }

  @Override
  public final void onResult(Object o) {
    final Triple param = (Triple) o;
    final String name = (String) param.second;
    final var fileName =  exporter.book.name + " - " + name + ".pdf";
    final File downloadFolder = new File(this.context.getFilesDir(), "temp_files");

    final var pdfFile = new File(downloadFolder, fileName);
    // The temp_files folder may not exist yet; without it the FileOutputStream constructor throws
    // and the export ends in the catch below.
    pdfFile.getParentFile().mkdirs(); // Will create parent directories if not exists
    try (final var pdfOutputStream = new FileOutputStream(pdfFile)) {
      ((PdfDocument) param.first).writeTo(pdfOutputStream);

      ((PdfDocument) param.first).close();
      pdfOutputStream.flush();
      pdfOutputStream.close();
      // The authority must match a FileProvider whose paths include temp_files, or getUriForFile
      // throws IllegalArgumentException.
      final Uri fileUri = FileProvider.getUriForFile(context, "mirario.diary.journal.fileprovider", pdfFile);

      final var fileShareIntent =  new Intent(context, NotificationActionService.class)
              .setData(fileUri)
              .setAction("share_pdf_action");
      fileShareIntent.putExtra("filename", name);

      // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so each export
      // overwrites the URI and filename extra of the previous one.
      var pendingIntentShare = PendingIntent.getService(context, 0, fileShareIntent,
              PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

      final var notification = new NotificationCompat.Builder(context, "channel_pdf_download");
      notification.setSmallIcon(R.drawable.ic_dailydiary_notification);
      notification.setContentTitle(fileName);
      notification.setContentText(context.getString(R.string.pdf_share));
      notification.setPriority(NotificationCompat.PRIORITY_LOW);
      notification.setOngoing(false);
      notification.setOnlyAlertOnce(false);
      // A zero maximum and zero progress remove any progress bar from the notification.
      notification.setProgress(0, 0, false);
      notification.setContentIntent(pendingIntentShare);

      // The fixed id 2 makes each new export replace the previous share notification.
      notifier.notify(2, notification.build());
    } catch (IOException e) {
      Timber.w(e, "Exception when exporting as pdf to file %s", fileName);
    }
  }
}
