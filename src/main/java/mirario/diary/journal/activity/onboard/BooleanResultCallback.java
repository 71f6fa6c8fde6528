/*
 * Permission result callback that reads the granted flag and acts on neither outcome; a null
 * result is skipped.
 */
package mirario.diary.journal.activity.onboard;

import androidx.activity.result.ActivityResultCallback;

public final class BooleanResultCallback implements ActivityResultCallback<Boolean> {
    @Override
    public final void onActivityResult(Boolean result) {
        Boolean value = result;
        if (value != null) {
            value.booleanValue();
        }
    }
}
