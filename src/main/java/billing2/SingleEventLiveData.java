package billing2;

import androidx.lifecycle.l_2;
import androidx.lifecycle.s_2;
import androidx.lifecycle.t_2;

import java.util.concurrent.atomic.AtomicBoolean;

// Passes each set value on to an observer only once.
public final class SingleEventLiveData<T> extends s_2<T> {
    public final AtomicBoolean pending = new AtomicBoolean(false);

    @Override
    public final void n(final T t) {
        // Set before passing the value on, so the next wrapped delivery goes through.
        pending.set(true);
        super.n(t);
    }

    @Override
    public final void g(l_2 owner, final t_2<? super T> observer) {
        super.g(owner, new t_2<T>() {
            @Override
            public final void a(final T t) {
                // compareAndSet lets one observer take each value. Other observers, and repeats of
                // the same value, receive nothing.
                if (pending.compareAndSet(true, false)) {
                    observer.a(t);
                }
            }
        });
    }
}
