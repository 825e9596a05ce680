package IxriZa;

/**
 * A SELECT used as a value, as in (SELECT MAX(id) FROM t).
 */
public class SubqueryExpression extends SelectStatement {

    private QueryResult query;

    public SubqueryExpression(QueryResult query) {
        super(null, new ExpressionList<>());
        this.query = query;
    }

    public QueryResult getQuery() {
        return query;
    }

    @Override
    public Expression getWhere() {
        return query.getWhere();
    }

    @Override
    public ExpressionList<? extends Expression> getExpressions() {
        return query.getSelectItems();
    }

    /**
     * Standalone when neither its items nor its WHERE use a column of a query around it.
     */
    @Override
    public boolean isStandalone() {
        return !FunctionUtils.hasOuterReference(getWhere()) && !FunctionUtils.hasOuterReference(getExpressions());
    }

    @Override
    public Object clone() {
        SubqueryExpression copy = (SubqueryExpression) super.clone();
        copy.query = (QueryResult) query.clone();
        return copy;
    }
}
