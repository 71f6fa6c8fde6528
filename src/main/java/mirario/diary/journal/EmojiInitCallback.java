/*
 * Callback registered with EmojiCompat that ignores both initialization success and failure.
 */
package mirario.diary.journal;

import androidx.emoji2.text.EmojiCompat;

public final class EmojiInitCallback extends EmojiCompat.InitCallback {
    public EmojiInitCallback() {
    }

    @Override
    public final void onInitialized() {

    }

    @Override
    public final void onFailed(Throwable throwable) {
    }
}
