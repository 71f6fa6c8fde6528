package drive.api;

import java.io.IOException;

/**
 * The sync file on Drive could not be read as the app wrote it. The sync then deletes the file
 * and asks for a retry, which uploads a fresh one.
 */
public final class DriveException extends IOException {

    public DriveException(String message) {
        super(message);
    }
}
