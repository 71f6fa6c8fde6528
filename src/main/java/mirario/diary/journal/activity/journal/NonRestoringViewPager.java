/*
 * ViewPager that discards its saved page state on restore and turns exceptions from the base
 * class's touch handling into a plain false, so a bad touch event is dropped instead of crashing
 * the view.
 */
package mirario.diary.journal.activity.journal;

import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import logging.Logger;

public class NonRestoringViewPager extends ViewPager {
    // Drops the saved state instead of restoring it.
    @Override
    public final void onRestoreInstanceState(Parcelable parcelable) {
        // Passing null instead of the parcel drops the saved position, so the pager keeps whatever
        // page its adapter and caller set.
        super.onRestoreInstanceState(null);
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        try {
            return super.onInterceptTouchEvent(motionEvent);
        } catch (IllegalArgumentException | ArrayIndexOutOfBoundsException ignored) {
            return false;
        } catch (Exception e) {
            Logger.logException(e, "onInterceptTouchEvent");
            return false;
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent motionEvent) {
        try {
            return super.onTouchEvent(motionEvent);
        } catch (IllegalArgumentException | IndexOutOfBoundsException ignored) {
            return false;
        } catch (Exception e) {
            Logger.logException(e, "onTouchEvent");
            return false;
        }
    }

    public NonRestoringViewPager(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }
}
