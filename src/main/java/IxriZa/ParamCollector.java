package IxriZa;

import java.util.Hashtable;

/**
 * Expressions the rules hand on for a query, by the query's identifier (such as the ORDER BY an
 * inline query is paged by).
 */
public class ParamCollector {

    private final Hashtable<QueryIdentifier, Expression> values = new Hashtable<>();

    public void put(QueryIdentifier identifier, Expression value) {
        values.put(identifier, value);
    }

    public Expression get(QueryIdentifier identifier) {
        return values.get(identifier);
    }
}
