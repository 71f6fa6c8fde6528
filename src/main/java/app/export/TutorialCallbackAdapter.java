/*
 * Adapts a Callback to TutorialPrompt.FinishListener. When the prompt finishes, the wrapped
 * callback, if not null, receives onResult(null).
 */
package app.export;

import app.crypto.Callback;
import tutorial.TutorialPrompt;

public final class TutorialCallbackAdapter implements TutorialPrompt.FinishListener {

    public final Callback callback;

    public TutorialCallbackAdapter(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void onFinish() {
        if (callback != null) {
            callback.onResult(null);
        }
    }
}
