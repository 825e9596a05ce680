package IxriZa;

import java.util.Hashtable;

/**
 * A parsed SQL statement with its parameter values.
 */
public class Query implements ResultHolder {

    private final QueryNode statement;
    private final Hashtable<String, Object> parameters = new Hashtable<>();

    public Query(QueryNode statement) {
        this.statement = statement;
    }

    public static Query parse(String sql) throws ParseException2 {
        return new Query(new QueryParser(sql).parseStatement());
    }

    public QueryNode getStatement() {
        return statement;
    }

    /**
     * The SELECT, or null for another statement.
     */
    public QueryResult getResult() {
        return statement instanceof QueryResult ? (QueryResult) statement : null;
    }

    @Override
    public QueryResult getQueryResult() {
        return getResult();
    }

    public Table getTable() {
        return statement.getTable();
    }

    public Hashtable<String, Object> getParameters() {
        return parameters;
    }
}
