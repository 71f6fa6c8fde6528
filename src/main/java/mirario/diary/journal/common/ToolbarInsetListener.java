/*
 * Pads the toolbar holder's top by the top system-window inset each time insets are applied,
 * stores that inset in BaseActivity.statusBarHeight, and passes the insets on unconsumed.
 */
package mirario.diary.journal.common;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

public final class ToolbarInsetListener implements OnApplyWindowInsetsListener {
   public final View toolbarHolder;

   public ToolbarInsetListener(View toolbarHolder) {
      this.toolbarHolder = toolbarHolder;
   }

   @Override
   public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
      int topInset = BaseActivity.statusBarHeight = insets.getSystemWindowInsetTop();
      this.toolbarHolder.setPadding(0, topInset, 0, 0);
      return insets;
   }
}
