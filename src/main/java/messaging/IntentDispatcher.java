package messaging;

import android.content.Intent;

import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * Hands intents to the messaging service one at a time.
 */
public final class IntentDispatcher {

    /**
     * An intent in the service's hands; its task ends when the service is done with it.
     */
    public static final class IntentHolder {
        public final Intent intent;
        public final TaskCompletionSource<Void> done = new TaskCompletionSource<>();

        public IntentHolder(Intent intent) {
            this.intent = intent;
        }

        // Finishing twice changes nothing.
        public void finish() {
            done.trySetResult(null);
        }
    }

    private IntentDispatcher() {
    }
}
