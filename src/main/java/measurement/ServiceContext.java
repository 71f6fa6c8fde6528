package measurement;

/**
 * What a call to the measurement service runs with.
 */
public final class ServiceContext {
    public final MeasurementRuntime runtime;

    public ServiceContext(MeasurementRuntime runtime) {
        this.runtime = runtime;
    }
}
