package spec;

import query.QueryParams;
import query.ServiceRequest;

/**
 * A query that is tracked by tag: what it asks for and with which parameters.
 */
public final class TrackedQuery {
    public final ServiceRequest request;
    public final QueryParams params;

    public TrackedQuery(ServiceRequest request, QueryParams params) {
        this.request = request;
        this.params = params;
    }
}
