package measurement;

/**
 * Binds the measurement service for its manager; connecting is true while a bind is under way,
 * and is guarded by this object's monitor.
 */
public final class ServiceHolder {
    public final ServiceManager manager;
    public boolean connecting;

    public ServiceHolder(ServiceManager manager) {
        this.manager = manager;
    }
}
