/*
 * A click listener that forwards every click on its view to the held activity's onBackPressed, the
 * same handling the back key triggers.
 */
package app.crypto;

import android.view.View;

import mirario.diary.journal.common.BaseActivity;

public final class BackButtonListener implements View.OnClickListener {

    public final BaseActivity activity;

    public BackButtonListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
