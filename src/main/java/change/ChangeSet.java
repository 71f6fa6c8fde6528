package change;

import query.QueryParams;

/**
 * Changes that belong to a query. tag holds the parameters of the tagged query they are filed
 * under, or null when they belong to no tagged query.
 */
public final class ChangeSet {
    public final QueryParams tag;

    public ChangeSet(QueryParams tag) {
        this.tag = tag;
    }

    public static ChangeSet from(QueryParams params) {
        return new ChangeSet(params);
    }
}
