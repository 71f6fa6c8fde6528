package app.billing.task;

import billinglisteners.ConsumeResponseListener;

/**
 * A consume request that waits for its answer; it takes the answer itself.
 */
public interface ConsumeRequest extends ConsumeResponseListener {
}
