package IxriZa;

import java.util.Hashtable;

/**
 * A parsed SQL statement with its parameter values.
 */
public class Query {

    private final QueryNode statement;
    private final Hashtable<String, Object> parameters = new Hashtable<>();

    public Query(QueryNode statement) {
        this.statement = statement;
    }

    public static Query parse(String sql) throws ParseException2 {
        throw ErrorFactory.create(ErrorCategory.SQL, "SQL cannot be parsed until the query model is joined: {0}", sql);
    }

    public QueryNode getStatement() {
        return statement;
    }

    public Hashtable<String, Object> getParameters() {
        return parameters;
    }
}
