package ipc;

import android.os.Bundle;

import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * A request sent over the messenger; its task ends with the answer or the failure.
 */
public final class IpcRequest {
    public final int requestId;
    public final TaskCompletionSource<Bundle> result = new TaskCompletionSource<>();

    public IpcRequest(int requestId) {
        this.requestId = requestId;
    }

    // A request that was already answered keeps its answer.
    public void fail(IpcException exception) {
        result.trySetException(exception);
    }
}
