package tasks;

import com.google.android.gms.tasks.OnCompleteListener;

/**
 * The listener a task tells when it ends. It is set and read under lock, and null once removed.
 */
public final class ListenerHolder {
    public final Object lock = new Object();
    public OnCompleteListener listener;

    public ListenerHolder(OnCompleteListener listener) {
        this.listener = listener;
    }
}
