/*
 * Runnable that moves a CalendarPickerView to a list position when run, either by smooth scrolling
 * or by jumping straight there.
 */
package app.calendar2;

import com.savvi.rangedatepicker.CalendarPickerView;

public final class CalendarScroller implements Runnable {
    public final CalendarPickerView view;

    public final int position;

    public final boolean smoothScroll;

    public CalendarScroller(CalendarPickerView view, int position) {
        this.view = view;
        this.position = position;
        smoothScroll = false;
    }

    @Override
    public void run() {
        // The only constructor leaves smoothScroll false, so run takes the setSelection jump.
        if (smoothScroll) {
            view.smoothScrollToPosition(position);
        } else {
            view.setSelection(position);
        }
    }
}
