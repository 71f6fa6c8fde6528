/*
 * Covers the password lock across the settings screen, the lock screen and the return to the app.
 * Tests write the lock's preference keys directly through lockWith or set them through the
 * settings dialog. They then build PasswordActivity and check whether it forwards to the journal
 * screen. press() and key() find pad keys by their labels. started() drains the intents the
 * journal screen has started since it was last read.
 */
package mirario.diary.journal.activity.password;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ProcessLifecycleOwnerInitializer;
import androidx.preference.PreferenceManager;

import app.export.ScreenLockSettingsFragment;

import java.time.Duration;

import mirario.diary.journal.R;
import mirario.diary.journal.activity.journal.JournalScreenActivity;
import mirario.diary.journal.activity.settings.submenus.ScreenLockSettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The password lock: set and turned off in the screen-lock settings, unlocked on the lock screen. */
@RunWith(RobolectricTestRunner.class)
public class PasswordLockTest {

    private final SharedPreferences prefs =
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    @Test
    public void settingsSetThePinWithAResetQuestionAndTurnTheLockOff() {
        ScreenLockSettingsActivity settings = Robolectric.buildActivity(ScreenLockSettingsActivity.class).setup().get();
        ScreenLockSettingsFragment fragment = settings.screenLockFragment;
        fragment.passwordSwitch.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = fragment.passwordDialog.getDialog();
        ((AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE).performClick();
        assertTrue(dialog.isShowing());
        assertNull(prefs.getString("password", null));
        ((EditText) dialog.findViewById(R.id.password)).setText("1234");
        ((EditText) dialog.findViewById(R.id.password_reset_question)).setText("First pet?");
        ((EditText) dialog.findViewById(R.id.password_reset_answer)).setText(" Rex ");
        ((AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1234", prefs.getString("password", null));
        assertEquals("First pet?", prefs.getString("pw_reset_q", null));
        assertEquals("Rex", prefs.getString("pw_reset_a", null));
        assertTrue(fragment.passwordSwitch.isChecked());

        // With the lock on, the lock screen shows its pad and starts nothing.
        PasswordActivity lock = Robolectric.buildActivity(PasswordActivity.class).setup().get();
        assertNull(shadowOf(lock).getNextStartedActivity());
        assertEquals(View.VISIBLE, lock.findViewById(R.id.pin_lock_view).getVisibility());

        // Turning the switch off clears require_password, and the lock screen then goes straight
        // to the journal.
        fragment.passwordSwitch.performClick();
        assertFalse(prefs.getBoolean("require_password", true));
        lock = Robolectric.buildActivity(PasswordActivity.class).setup().get();
        assertEquals(JournalScreenActivity.class.getName(),
                shadowOf(lock).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pinPadUnlocksWithTheRightPinOnly() {
        lockWith("1234", "Rex");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PasswordActivity.class)
                .putExtra("journalDate", "2024-05-01").putExtra("templateOrderIndex", 2).putExtra("e_bid", 3L);
        PasswordActivity lock = Robolectric.buildActivity(PasswordActivity.class, intent).setup().get();
        View pad = lock.findViewById(R.id.pin_lock_view);
        // 1243 is wrong and starts nothing. Two deletes leave "12", and "3", "4" then complete
        // 1234.
        press(pad, "1", "2", "4", "3");
        assertNull(shadowOf(lock).getNextStartedActivity());
        press(pad, lock.getString(R.string.delete), lock.getString(R.string.delete), "3", "4");
        Intent journal = shadowOf(lock).getNextStartedActivity();
        assertEquals(JournalScreenActivity.class.getName(), journal.getComponent().getClassName());
        // The date, the template order and the book id given to the lock screen are passed on to
        // the journal screen, and the lock screen finishes.
        assertEquals("2024-05-01", journal.getStringExtra("journalDate"));
        assertEquals(2, journal.getIntExtra("templateOrderIndex", -1));
        assertEquals(3L, journal.getLongExtra("e_bid", -1L));
        assertTrue(lock.isFinishing());
    }

    @Test
    public void forgottenPasswordOpensWithTheResetAnswerInAnyLetterCase() {
        lockWith("1234", "Rex");
        PasswordActivity lock = Robolectric.buildActivity(PasswordActivity.class).setup().get();
        // "cat" is rejected, while "rEX" matches the stored "Rex" in any letter case.
        answerResetQuestion(lock, "cat");
        assertNull(shadowOf(lock).getNextStartedActivity());
        answerResetQuestion(lock, "rEX");
        assertEquals(JournalScreenActivity.class.getName(),
                shadowOf(lock).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void comingBackToTheAppShowsTheLockOnlyWhenTheSettingAsks() {
        lockWith("1234", "Rex");
        prefs.edit().putBoolean("onboard", false).commit();
        // The manifest's provider that the system creates when the process starts.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class, "mirario.diary.journal.lifecycle-process");
        ActivityController<JournalScreenActivity> journal = Robolectric.buildActivity(JournalScreenActivity.class).setup();
        // Without resume_password, starting the journal screen asks for no lock.
        assertFalse(started(journal.get(), PasswordActivity.class));

        prefs.edit().putBoolean("resume_password", true).commit();
        journal.pause().stop();
        // One second of idle time lets the process lifecycle dispatch its delayed stop before the
        // screen starts again. After that restart the lock is asked for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        journal.start();
        assertTrue(started(journal.get(), PasswordActivity.class));
    }

    /** Whether the app asked for this screen since the last call. */
    private static boolean started(JournalScreenActivity journal, Class<?> screen) {
        shadowOf(Looper.getMainLooper()).idle();
        boolean found = false;
        for (Intent next; (next = shadowOf(journal).getNextStartedActivity()) != null; ) {
            found |= screen.getName().equals(next.getComponent().getClassName());
        }
        return found;
    }

    /**
     * Turns the lock on with this PIN and reset answer. The reset question is always "First pet?".
     */
    private void lockWith(String password, String resetAnswer) {
        prefs.edit().putBoolean("require_password", true).putString("password", password)
                .putString("pw_reset_q", "First pet?").putString("pw_reset_a", resetAnswer).commit();
    }

    private static void answerResetQuestion(PasswordActivity lock, String answer) {
        // Types the answer into the text1 field of the newest dialog, confirms it, and runs the
        // work it posts.
        lock.findViewById(R.id.forgot_password_link).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(android.R.id.text1)).setText(answer);
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses the pad's keys with these labels, in order. */
    private static void press(View pad, String... labels) {
        for (String label : labels) {
            key(pad, label).performClick();
        }
    }

    /**
     * Depth-first search for the first TextView whose text equals the label. It answers null when
     * none is found, and press() then throws on performClick.
     */
    private static View key(View view, String label) {
        if (view instanceof TextView && label.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = key(((ViewGroup) view).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
