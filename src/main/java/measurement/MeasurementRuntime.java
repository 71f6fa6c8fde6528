package measurement;

import android.util.Log;

/**
 * What the measurement parts share: the worker thread, the configuration, the app instance's
 * identity and the log.
 */
public final class MeasurementRuntime {

    /**
     * The app instance as measurement knows it; id is null until one is assigned.
     */
    public static final class Identity {
        public volatile String id;

        public String getId() {
            return id;
        }
    }

    /**
     * The measurement log, one level per field.
     */
    public static final class MeasurementLog {

        public static final class Level {
            public final int priority;

            public Level(int priority) {
                this.priority = priority;
            }

            public void log(String message) {
                Log.println(priority, "FA", message);
            }
        }

        public final Level debug = new Level(Log.DEBUG);
    }

    public final Worker worker;
    public final ConfigStore config;
    public final Identity identity = new Identity();
    public final MeasurementLog log = new MeasurementLog();

    public MeasurementRuntime(Worker worker, ConfigStore config) {
        this.worker = worker;
        this.config = config;
    }

    public Identity getIdentity() {
        return identity;
    }

    public MeasurementLog getLog() {
        return log;
    }
}
