/*
 * Handles notification actions for an exported PDF: share it, view it, or cancel the running
 * export. IntentService calls onHandleIntent on a worker thread and handles one intent at a time.
 * Any other action is ignored.
 */
package mirario.diary.journal.common;

import android.app.IntentService;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import app.crypto.FontManager;

import app.settings.export.PdfExportTask;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class NotificationActionService extends IntentService {

	public NotificationActionService() {
		super("NotificationActionService");
	}

	@Override
	public final void onHandleIntent(Intent intent) {
		String action = intent.getAction();
		if ("share_pdf_action".equals(action)) {
			sharePdf(intent);
		} else if ("view_pdf".equals(action)) {
			// NEW_TASK is needed because the activity starts from a service context, and the read
			// grant lets the viewer open the intent's content URI.
			Intent view = new Intent(Intent.ACTION_VIEW);
			view.setDataAndType(intent.getData(), "application/pdf");
			view.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			view.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			view.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				startActivity(view);
			} catch (ActivityNotFoundException e) {
				sharePdf(intent);
			}
		} else if ("cancel_pdf".equals(action)) {
			// The running export is a static shared with FontManager; clearing it after
			// cancel(true) means a repeated cancel action does nothing.
			PdfExportTask task = FontManager.runningPdfExport;
			if (task != null) {
				task.cancel(true);
				FontManager.runningPdfExport = null;
				task.cancelled = true;
			}
		}
	}

	/**
	 * Sends the incoming intent's data URI as the stream and its "filename" extra as the subject,
	 * granting the receiver read and write access to the URI.
	 */
	public final void sharePdf(Intent intent) {
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("application/pdf");
		shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		shareIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		String filename = intent.getStringExtra("filename");
		shareIntent.putExtra(Intent.EXTRA_STREAM, intent.getData());
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, filename);
		startActivity(shareIntent);
	}
}
