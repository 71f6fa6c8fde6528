package measurement;

import android.os.Handler;
import android.os.Looper;

/**
 * The thread that measurement work runs on.
 */
public final class Worker {
    public final Handler handler;

    public Worker(Looper looper) {
        this.handler = new Handler(looper);
    }

    public void post(Runnable runnable) {
        handler.post(runnable);
    }

    /**
     * @throws IllegalStateException when called on any other thread
     */
    public void checkOnWorkerThread() {
        if (Looper.myLooper() != handler.getLooper()) {
            throw new IllegalStateException("Call expected from worker thread");
        }
    }
}
