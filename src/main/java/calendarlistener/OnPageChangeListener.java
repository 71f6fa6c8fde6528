package calendarlistener;

/**
 * Told after the month view has moved one month on or back.
 */
public interface OnPageChangeListener {
    void onPageChange();
}
