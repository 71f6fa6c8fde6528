/*
 * Click handler for one swatch in the editor's color dialog. EditEntryFragment creates one per
 * color name and passes in the already parsed color. A tap either colors the editor's text or
 * opens the premium screen, and then closes the fragment's shared color dialog.
 */
package ui.entryeditor;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import app.crypto.AppUtils;

import mirario.diary.journal.common.BillingActivity;

public final class ColorSwatchListener implements View.OnClickListener {

  public final EditEntryFragment fragment;

  @Override
  public void onClick(View view) {
    // Only the two basic colors are free without a purchase.
    if (!BillingActivity.hasPurchase && !colorName.equals("!1") && !colorName.equals("!2")) {
      AppUtils.openPremiumScreen(activity);
    } else {
      fragment.editor.setTextColor(color);
    }
    // The dialog is dismissed in both branches, so the picker also closes when the premium screen
    // opens.
    fragment.colorDialog.dismiss();
  }

  public final FragmentActivity activity;
  public final String colorName;
  public final int color;

  public ColorSwatchListener(EditEntryFragment fragment, String colorName, FragmentActivity activity, int color) {
    this.fragment = fragment;
    this.colorName = colorName;
    this.activity = activity;
    this.color = color;
  }
}
