/*
 * Click handler for the editor toolbar's hide-keyboard button; it passes the activity and the
 * tapped view to AppUtils.hideKeyboardFrom.
 */
package ui.entryeditor;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import app.crypto.AppUtils;

public final class HideKeyboardListener implements View.OnClickListener {

  public final FragmentActivity activity;

  @Override
  public void onClick(View view) {
    AppUtils.hideKeyboardFrom(activity, view);
  }

  public HideKeyboardListener(FragmentActivity activity) {
    this.activity = activity;
  }
}
