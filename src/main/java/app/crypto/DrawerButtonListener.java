/*
 * A click listener that opens the held activity's navigation drawer from its START edge, which is
 * the left side in left-to-right layouts and the right side in right-to-left ones.
 */
package app.crypto;

import android.view.View;

import androidx.core.view.GravityCompat;

import mirario.diary.journal.common.BaseActivity;

public final class DrawerButtonListener implements View.OnClickListener {

    public final BaseActivity activity;

    public DrawerButtonListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.drawerLayout.openDrawer(GravityCompat.START);
    }
}
