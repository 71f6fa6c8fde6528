/*
 * A ViewPager that lets a TouchImageView consume horizontal drags it can still scroll, so panning
 * a zoomed picture does not turn the page.
 */
package mirario.diary.journal.activity.image;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import widget.TouchImageView;

public class ExtendedViewPager extends ViewPager {

    @Override
    public final boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        if (v instanceof TouchImageView) {
            // dx is negated because the pager's drag delta has the opposite sign to
            // canScrollHorizontally's direction argument.
            return ((TouchImageView) v).canScrollHorizontally(-dx);
        } else {
            return super.canScroll(v, checkV, dx, x, y);
        }
    }

    public ExtendedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
