package messagingintents;

import android.content.Intent;

/**
 * Passes intents on to the part of the app that handles them.
 */
public final class IntentHandler {

    public interface Target {
        void handle(Intent intent);
    }

    public final Target target;

    public IntentHandler(Target target) {
        this.target = target;
    }
}
