package query;

/**
 * Names one tracked query; two tags with the same id name the same query.
 */
public final class QueryTag {
    public final long id;

    public QueryTag(long id) {
        this.id = id;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof QueryTag && ((QueryTag) other).id == id;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(id);
    }
}
