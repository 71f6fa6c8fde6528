/*
 * Receives the result of the permission request started from the reminders screen; it returns
 * early on a null result and otherwise reads the granted flag without acting on it.
 */
package app.reminder;

import androidx.activity.result.ActivityResultCallback;

public final class ExactAlarmPermissionCallback implements ActivityResultCallback {
    @Override
    public final void onActivityResult(Object result) {
        // isGranted
        Boolean granted = (Boolean) result;
        if (granted == null) {
            return;
        }
        granted.booleanValue();
    }
}
