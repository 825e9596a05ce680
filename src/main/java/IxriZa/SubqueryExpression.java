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

    @Override
    public Object clone() {
        SubqueryExpression copy = (SubqueryExpression) super.clone();
        copy.query = (QueryResult) query.clone();
        return copy;
    }
}
