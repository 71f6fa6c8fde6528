package query;

import java.util.HashMap;
import java.util.Map;

import spec.TrackedQuery;

/**
 * Keeps the queries that are tracked by tag and the sync point of each registered request.
 */
public final class SharePdfWrapper {

    /**
     * The query parameters in use, by request token.
     */
    public static final class SyncPoints {
        public final Map<String, QueryParams> points = new HashMap<>();

        // null when no query was registered for the request
        public QueryParams lookup(ServiceRequest request) {
            return points.get(request.token);
        }
    }

    /**
     * Registers queries, each giving its request a sync point.
     */
    public static final class QueryManager {
        public final SyncPoints syncPoints;

        public QueryManager(SyncPoints syncPoints) {
            this.syncPoints = syncPoints;
        }

        // A second query for the same request replaces the first one's parameters.
        public void register(ServiceRequest handle, QueryParams params) {
            syncPoints.points.put(handle.token, params);
        }
    }

    public final Map<QueryTag, TrackedQuery> queries = new HashMap<>();
    public final SyncPoints syncPoints = new SyncPoints();
    public final QueryManager queryManager = new QueryManager(syncPoints);

    // null when the tag is not tracked
    public static TrackedQuery findQuery(SharePdfWrapper tracker, QueryTag tag) {
        return tracker.queries.get(tag);
    }
}
