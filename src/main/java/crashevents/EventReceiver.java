package crashevents;

import android.os.Bundle;

/**
 * Receives the analytics events that go with crash reports.
 */
public interface EventReceiver {

    void logAnalyticsEvent(Bundle params);
}
