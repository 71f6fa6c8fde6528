package app.billing.task;

import billinglisteners.AcknowledgeResponseListener;

/**
 * An acknowledge request that waits for its answer; it takes the answer itself.
 */
public interface AcknowledgeRequest extends AcknowledgeResponseListener {
}
