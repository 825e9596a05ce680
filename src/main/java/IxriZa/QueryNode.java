package IxriZa;

import java.util.LinkedHashMap;

/**
 * A parsed statement: its kind, the table it works on (the target), its WHERE condition, and for
 * INSERT and UPDATE the value of each column it sets.
 */
public class QueryNode implements Expression, Cloneable {

    private final QueryType queryType;
    private Table table;
    private Expression where;
    private LinkedHashMap<String, Expression> assignments = new LinkedHashMap<>();
    private QueryIdentifier identifier = new QueryIdentifier();

    public QueryNode(QueryType queryType, Table table) {
        this.queryType = queryType;
        this.table = table;
    }

    protected QueryNode(QueryNode node) {
        this(node.queryType, node.table);
        where = node.where;
        assignments = node.assignments;
    }

    public QueryType getQueryType() {
        return queryType;
    }

    public Table getTable() {
        return table;
    }

    public Expression getWhere() {
        return where;
    }

    public void setWhere(Expression where) {
        this.where = where;
    }

    /**
     * The columns an INSERT or UPDATE sets, in order, with their values.
     */
    public LinkedHashMap<String, Expression> getAssignments() {
        return assignments;
    }

    public QueryIdentifier getIdentifier() {
        return identifier;
    }

    @Override
    public Object clone() {
        try {
            QueryNode copy = (QueryNode) super.clone();
            copy.assignments = new LinkedHashMap<>(assignments);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
