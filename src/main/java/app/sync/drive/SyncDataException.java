package app.sync.drive;

/**
 * The sync file on Drive holds no data to merge. The sync then uploads the local data over it.
 */
public final class SyncDataException extends Exception {

    public SyncDataException(String message) {
        super(message);
    }
}
