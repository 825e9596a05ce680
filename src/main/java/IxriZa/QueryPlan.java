package IxriZa;

/**
 * A query to run, and the most rows to fetch (0 for all).
 */
public class QueryPlan {

    private final Query query;
    private final int maxRows;

    public QueryPlan(Query query, int maxRows) {
        this.query = query;
        this.maxRows = maxRows;
    }

    public Query getQuery() {
        return query;
    }

    public int getMaxRows() {
        return maxRows;
    }
}
