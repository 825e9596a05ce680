package IxriZa;

import java.util.Hashtable;

/**
 * A parsed SQL statement with its parameter values.
 */
public class Query implements ResultHolder {

    private final QueryNode statement;
    private final Hashtable<String, Object> parameters;

    public Query(QueryNode statement) {
        this(statement, new Hashtable<>());
    }

    Query(QueryNode statement, Hashtable<String, Object> parameters) {
        this.statement = statement;
        this.parameters = parameters;
    }

    public static Query parse(String sql) throws ParseException2 {
        QueryParser parser = new QueryParser(sql);
        return new Query(parser.parseStatement(), parser.parameters);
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

    /**
     * The values of the statement's @parameters by name: what the host puts here is what they
     * stand for.
     */
    public Hashtable<String, Object> getParameters() {
        return parameters;
    }
}
