package query;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The parameters of a query, by name. A copy is kept, so later changes to the map handed in do
 * not reach it.
 */
public final class QueryParams {
    public final Map<String, Object> values;

    public QueryParams(Map<String, Object> values) {
        this.values = Collections.unmodifiableMap(new HashMap<>(values));
    }

    // A null map gives no parameters.
    public static QueryParams fromMap(Map<String, Object> map) {
        return new QueryParams(map != null ? map : Collections.<String, Object>emptyMap());
    }
}
