package status;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

/**
 * Turns the messages of failed requests into statuses.
 */
public final class StatusCodes {

    private StatusCodes() {
    }

    /**
     * A failure status that carries the message.
     */
    public static Status toStatus(String message) {
        return new Status(CommonStatusCodes.ERROR, message);
    }
}
