/*
 * Writes a JSON object to an existing Drive file as a zip archive. The previous task's result is
 * the target File, whose id is read first; the JSON text is encoded as UTF-8, zipped by
 * AppUtils.zipStream and sent by UpdateFile on the Drive client's executor with the stored name
 * and the zip MIME type.
 */
package app.sync.drive;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.api.services.drive.model.File;

import app.crypto.AppUtils;

import drive.api.DriveClient;
import drive.api.UpdateFile;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

public final class JsonZipUploadContinuation implements Continuation {
    public final String fileName;
    public final String mimeType;
    public final JSONObject json;
    public final DriveClient repository;

    public JsonZipUploadContinuation(String fileName, JSONObject json, DriveClient repository) {
        this.fileName = fileName;
        this.mimeType = "application/zip";
        this.json = json;
        this.repository = repository;
    }

    @Override
    public final Object then(Task task) {
        // getResult throws if the previous task failed, so a failed lookup fails this step before
        // any zipping.
        final String fileId = ((File) task.getResult()).getId();
        // zip the json:
        java.io.InputStream zippedDataStream;
        final java.io.InputStream is = new ByteArrayInputStream(json.toString().getBytes(StandardCharsets.UTF_8));
        try {
            zippedDataStream = AppUtils.zipStream(is);
        } catch (IOException e) {
            // This override declares no checked exceptions, so the IOException is wrapped to fail
            // the continuation's task.
            throw new RuntimeException(e);
        }
        // The value returned is the upload task itself, not its outcome.
        return Tasks.call(repository.executor, new UpdateFile(repository, fileName, mimeType, zippedDataStream, fileId));
    }
}
