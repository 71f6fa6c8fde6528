package la;

/**
 * A list whose rows are dragged into a new order.
 */
public interface ListEventListener {

    /** the dragged row has passed over the row at toPosition */
    void onItemMove(int fromPosition, int toPosition);

    /** the dragged row was let go */
    void onItemDrop();
}
