package mirario.diary.journal.common;

import android.view.View;

import p0.n0_2;
import p0.t_2;

public final class ToolbarInsetListener implements t_2 {
   public final View toolbarHolder;

   public ToolbarInsetListener(View toolbarHolder) {
      this.toolbarHolder = toolbarHolder;
   }

   @Override
   public final n0_2 onApplyWindowInsets(View view, n0_2 insets) {
      // Stores the inset in the static BaseActivity.statusBarHeight and pads only the top of the
      // holder.
      int topInset = BaseActivity.statusBarHeight = insets.g();
      this.toolbarHolder.setPadding(0, topInset, 0, 0);
      return insets;
   }
}
