/*
 * A layout listener that infers whether the soft keyboard is open from how much shorter the
 * fragment's view is than the root view. When the gap exceeds 200 dp, it raises the bottom padding
 * by the toolbar height. Otherwise it restores the original padding on a later pass.
 */
package ui.entryeditor;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.fragment.app.FragmentActivity;

import app.crypto.AppUtils;

public final class KeyboardPaddingListener implements ViewTreeObserver.OnGlobalLayoutListener {

  public final View view;
  public final FragmentActivity activity;
  public final int paddingBottom;
  public final int height;

  @Override
  public void onGlobalLayout() {
    Rect r = new Rect();
    view.getWindowVisibleDisplayFrame(r);
    int screenHeight = view.getRootView().getHeight();

    // Example: a root 2000 px tall and a view 1300 px tall give a 700 px gap, which counts as open
    // when it exceeds dpToPx(200).
    int keypadHeight = screenHeight - view.getHeight();
    if (keypadHeight > AppUtils.dpToPx(200, activity)) {
      // keyboard is opened
      view.setPaddingRelative(view.getPaddingStart(), view.getPaddingTop(),
              view.getPaddingEnd(), paddingBottom + height);
    }
    else {
      // keyboard is closed
      view.post(new Runnable() {
        @Override
        public void run() {
          view.setPaddingRelative(view.getPaddingStart(), view.getPaddingTop(),
                  view.getPaddingEnd(), paddingBottom);
        }
      });
    }
  }

  public KeyboardPaddingListener(View view, FragmentActivity activity, int paddingBottom, int height) {
    this.view = view;
    this.activity = activity;
    this.paddingBottom = paddingBottom;
    this.height = height;
  }
}
