package IxriZa;

/**
 * A parsed statement: its kind and the table it works on.
 */
public class QueryNode implements Expression {

    private final QueryType queryType;
    private final Table table;

    public QueryNode(QueryType queryType, Table table) {
        this.queryType = queryType;
        this.table = table;
    }

    public QueryType getQueryType() {
        return queryType;
    }

    public Table getTable() {
        return table;
    }
}
