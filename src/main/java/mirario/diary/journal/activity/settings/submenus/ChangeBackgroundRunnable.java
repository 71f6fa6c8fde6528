/*
 * Runnable that, when run, takes the activity from its holder and passes it as both arguments to
 * ChangeBackgroundSettingsActivity.applyThemeToWindow.
 */
package mirario.diary.journal.activity.settings.submenus;

public final class ChangeBackgroundRunnable implements Runnable {
    public ChangeBackgroundRunnable(ChangeBackgroundSettingsActivity.Holder instance) {
        holder = instance;
    }

    public final ChangeBackgroundSettingsActivity.Holder holder;

    @Override
    public final void run() {
        ChangeBackgroundSettingsActivity activity = holder.activity;
        ChangeBackgroundSettingsActivity.applyThemeToWindow(activity, activity);
    }
}
