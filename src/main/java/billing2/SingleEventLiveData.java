/*
 * Each setValue raises one shared pending flag, and every wrapped observer clears it with
 * compareAndSet before forwarding. With several observers, only the first to run receives the
 * value and the rest skip it.
 */
package billing2;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.util.concurrent.atomic.AtomicBoolean;

// Passes each set value on to an observer only once.
public final class SingleEventLiveData<T> extends MutableLiveData<T> {
    public final AtomicBoolean pending = new AtomicBoolean(false);

    @Override
    public final void setValue(final T t) {
        pending.set(true);
        super.setValue(t);
    }

    @Override
    public final void observe(LifecycleOwner owner, final Observer<? super T> observer) {
        super.observe(owner, new Observer<T>() {
            @Override
            public final void onChanged(final T t) {
                // A consumed value is not redelivered when a new observer attaches or a lifecycle
                // resumes, because the flag stays false until the next setValue.
                if (pending.compareAndSet(true, false)) {
                    observer.onChanged(t);
                }
            }
        });
    }
}
