/*
 * Callable that looks up the tracked query for a tag. When one exists, it ties that query's
 * request to the given handle, registers the given parameters with the tracker's query manager and
 * builds a change set from the query's params.
 */
package query;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.Callable;

import change.ChangeSet;

import checks.Assertions;

import spec.TrackedQuery;

public final class QueryCallable implements java.util.concurrent.Callable {

    public QueryCallable(SharePdfWrapper tracker, QueryTag query, ServiceRequest handle, Map params) {
        this.tracker = tracker;
        this.query = query;
        this.handle = handle;
        this.params = params;
    }

    @Override
    public final Object call() {
        TrackedQuery result = SharePdfWrapper.findQuery(tracker, query);
        if (result == null) {
            // A tag that is not tracked yields an empty list instead of an error.
            return Collections.emptyList();
        }
        ServiceRequest.resolve(result.request, handle);
        QueryParams queryState = QueryParams.fromMap(params);
        tracker.queryManager.register(handle, queryState);
        ChangeSet changes = ChangeSet.from(result.params);
        // Each tracked request is expected to have a sync point; the assertion fails with this
        // message otherwise.
        Assertions.assertTrue(tracker.syncPoints.lookup(result.request) != null, "Missing sync point for query tag that we're tracking");
        if (changes.tag != null) {
            throw null;
        }
        new ArrayList<>();
        throw null;
    }

    public final SharePdfWrapper tracker;
    public final QueryTag query;
    public final ServiceRequest handle;
    public final Map params;
}
