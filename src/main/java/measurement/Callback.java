package measurement;

import android.os.Bundle;

/**
 * Receives the answer of a call to the measurement service.
 */
public interface Callback {
    void onResult(Bundle result);
}
