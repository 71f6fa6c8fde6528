/*
 * Serves as one callback object for several unrelated listener interfaces, with target typed
 * according to the constructor used. The no-argument constructor sets kind 5 and a one-count
 * CountDownLatch. onSuccess, onFailure and onCanceled all count that latch down, so a waiter is
 * released however the task ends. The CrossProcessLock constructor sets kind 3 for token and
 * status delivery, and the int constructor gives a HashSet target unless kind is 9. Each method
 * casts target, so calling it on an instance built for another role throws ClassCastException.
 */
package libraryversion;

import android.os.Bundle;
import android.os.RemoteException;

import com.google.android.gms.common.api.Status;
import com.google.firebase.messaging.FirebaseMessaging;

import analytics.EventLogger;
import app.billing2.CrossProcessLock;
import auth.ResultCallback;
import auth.TokenReceiver;
import auth.TokenResponse;
import crashevents.EventReceiver;
import diagnostics.LogWriter;
import status.StatusCodes;
import sync.ExportDataCallback;
import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.util.HashSet;
import java.util.concurrent.CountDownLatch;

// kind selects which role an instance plays and what target holds.
public final class TaskCallback implements ResultCallback, OnSuccessListener, EventReceiver, OnCanceledListener, OnFailureListener {
    public final int kind;
    public Object target;

    public static volatile TaskCallback instance;

    public TaskCallback(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onCanceled() {
        ((CountDownLatch) target).countDown();
    }

    @Override
    public void onFailure(Exception e) {
        ((CountDownLatch) target).countDown();
    }

    /**
     * A RemoteException from the lock's channel is logged through the lock's log and not rethrown.
     */
    @Override
    public void sendTokenResult(Object result) {
        TokenResponse response = (TokenResponse) result;
        CrossProcessLock crossProcessLock = (CrossProcessLock) this.target;
        try {
            ((TokenReceiver) crossProcessLock.channel).deliver(response);
        } catch (RemoteException e) {
            ((LogWriter) crossProcessLock.log).error("RemoteException when sending token result.", e);
        }

    }

    /**
     * Converts the message to a Status with StatusCodes and reports it as a failure through the
     * lock.
     */
    @Override
    public void onResult(String message) {
        Status status = StatusCodes.toStatus(message);
        CrossProcessLock crossProcessLock = (CrossProcessLock) target;
        crossProcessLock.sendStatusFailure(status);
    }

    /**
     * Forwards the bundle to the EventLogger under fixed origin and event-name strings.
     */
    @Override
    public void logAnalyticsEvent(Bundle bundle) {
        EventLogger eventLogger = (EventLogger) target;
        eventLogger.logEvent("clx", "_ae", bundle);
    }

    @Override
    public void onSuccess(Object result) {
        // Kind 5 only releases the latch; any other kind expects a FirebaseMessaging target and an
        // ExportDataCallback result.
        switch (kind) {
            case 5:
                ((CountDownLatch) this.target).countDown();
                break;
            default:
                FirebaseMessaging firebaseMessaging = (FirebaseMessaging) this.target;
                ExportDataCallback response = (ExportDataCallback) result;

                // A sync starts only when auto-init is enabled, the queue has a head element and
                // no sync is running; the syncing flag is read under the response's own monitor.
                if (firebaseMessaging.isAutoInitEnabled() && response.queue.peek() != null) {
                    boolean syncing;
                    synchronized (response) {
                        syncing = response.syncing;
                    }
                    if (!syncing) {
                        response.startSync(0L);
                    }
                }
                break;
        }
    }

    public TaskCallback(CrossProcessLock crossProcessLock) {
        this(crossProcessLock, 3);
    }

    public TaskCallback() {
        this(new CountDownLatch(1), 5);
    }

    public TaskCallback(int kind) {
        this.kind = kind;
        // Kind 9 leaves target null; UserAgentInfo locks on and reads target as a set, so it needs
        // an instance made with any other kind.
        if (kind != 9) {
            this.target = new HashSet();
            return;
        }
    }
}
