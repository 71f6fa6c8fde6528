/*
 * Handles drawer menu selections. Choosing the item that is already checked only closes the
 * drawer. Any other item is wrapped in a NavigationAction and stored as the activity's pending
 * drawer action before the drawer closes.
 */
package app.crypto;

import android.view.MenuItem;

import com.google.android.material.navigation.NavigationView;

import mirario.diary.journal.common.BaseActivity;

public final class DrawerItemSelectedListener implements NavigationView.OnNavigationItemSelectedListener {

    public final BaseActivity activity;

    public DrawerItemSelectedListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        if (item.isChecked()) {
            activity.drawerLayout.closeDrawers();
        } else {
            // The navigation runs once the drawer has closed
            activity.pendingDrawerAction = new NavigationAction(activity, item);
            activity.drawerLayout.closeDrawers();
        }
        // Returning true tells the navigation view to show the item as selected in both branches.
        return true;
    }
}
