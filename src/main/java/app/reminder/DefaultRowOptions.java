/*
 * Supplies the swipe listener object that the reminders list hands to its swipe helper; it adds no
 * behaviour of its own.
 */
package app.reminder;

public final class DefaultRowOptions implements SwipeActionHelper.SwipeActionListener {
}
