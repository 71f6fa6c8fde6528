/*
 * A one-shot layout listener. On the first layout pass it copies the bottom bar's height into the
 * container's bottom padding and keeps the container's other paddings as they were. It then
 * unregisters itself.
 */
package mirario.diary.journal.activity.settings.submenus;

import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

public final class BottomPaddingListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final LinearLayout bottomLayout;
    public final LinearLayout containerLayout;

    public BottomPaddingListener(LinearLayout bottomLayout, LinearLayout containerLayout) {
        this.bottomLayout = bottomLayout;
        this.containerLayout = containerLayout;
    }

    @Override
    public final void onGlobalLayout() {
        LinearLayout bottomLayout = this.bottomLayout;
        bottomLayout.getMeasuredHeight();
        bottomLayout.getHeight();
        // A zero height leaves the padding as it was. The listener is still removed below, so it
        // does not run again.
        if (this.bottomLayout.getHeight() != 0) {
            LinearLayout containerLayout = this.containerLayout;
            containerLayout.setPaddingRelative(containerLayout.getPaddingStart(), this.containerLayout.getPaddingTop(), this.containerLayout.getPaddingEnd(), this.bottomLayout.getHeight());
        }

        this.bottomLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }
}
