package measurement;

/**
 * The measurement service of the app and the host its tasks run on.
 */
public final class AppServiceHolder {
    public final TaskHost host;

    public AppServiceHolder(TaskHost host) {
        this.host = host;
    }
}
