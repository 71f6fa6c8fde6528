package measurement;

import java.util.HashMap;
import java.util.Map;

/**
 * Configuration values that differ per app instance.
 */
public final class ConfigStore {

    /**
     * The values by app instance id, then by key.
     */
    public static final class ValueProvider {
        public final Map<String, Map<String, String>> values = new HashMap<>();

        // null when the instance has no value for the key
        public synchronized String lookup(String id, String key) {
            Map<String, String> instanceValues = values.get(id);
            return instanceValues == null ? null : instanceValues.get(key);
        }
    }

    public final ValueProvider provider = new ValueProvider();
}
