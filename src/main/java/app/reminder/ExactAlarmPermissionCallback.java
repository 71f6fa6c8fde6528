package app.reminder;

import androidx.activity.result.ActivityResultCallback;

/**
 * Receives the result of the notification permission request. A null result returns early.
 */
public final class ExactAlarmPermissionCallback implements ActivityResultCallback {
    @Override
    public final void onActivityResult(Object obj) {
        // isGranted
        Boolean granted = (Boolean) obj;
        if (granted == null) {
            return;
        }
        granted.booleanValue();
    }
}
