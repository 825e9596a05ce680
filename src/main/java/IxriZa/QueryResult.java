/*
 * Holds the parts of a SELECT beyond what QueryNode keeps, open to read and set by code that
 * builds or rewrites the statement. selectItems and groupBy start empty, while having, orderBy,
 * top and offset start null, which means the clause is absent. The copy constructor shares the
 * other query's lists, whereas clone gives the copy its own select, GROUP BY and ORDER BY lists.
 */
package IxriZa;

/**
 * A SELECT: its items, GROUP BY, HAVING, ORDER BY, and TOP (or LIMIT) and OFFSET.
 */
public class QueryResult extends QueryNode {

    private ExpressionList<SelectItem> selectItems = new ExpressionList<>();
    private ExpressionList<Expression> groupBy = new ExpressionList<>();
    private Expression having;
    private ExpressionList<OrderItem> orderBy;
    private Expression top;
    private Expression offset;
    private ParseFlags flags = ParseFlags.DEFAULT;

    /**
     * Always a SELECT over the given table.
     */
    public QueryResult(Table table) {
        super(QueryType.SELECT, table);
    }

    protected QueryResult(QueryResult query) {
        super(query);
        selectItems = query.selectItems;
        groupBy = query.groupBy;
        having = query.having;
        orderBy = query.orderBy;
        top = query.top;
        offset = query.offset;
    }

    public ExpressionList<SelectItem> getSelectItems() {
        return selectItems;
    }

    public ExpressionList<Expression> getGroupBy() {
        return groupBy;
    }

    public Expression getHaving() {
        return having;
    }

    public void setHaving(Expression having) {
        this.having = having;
    }

    /**
     * The ORDER BY items, or null without ORDER BY.
     */
    public ExpressionList<OrderItem> getOrderBy() {
        return orderBy;
    }

    public void setOrderBy(Expression orderBy) {
        // The argument must be an ExpressionList, or null to drop ORDER BY; any other Expression
        // fails this cast.
        this.orderBy = (ExpressionList<OrderItem>) orderBy;
    }

    public Expression getTop() {
        return top;
    }

    public void setTop(Expression top) {
        this.top = top;
    }

    public void setFlags(ParseFlags flags) {
        this.flags = flags;
    }

    public Expression getOffset() {
        return offset;
    }

    public void setOffset(Expression offset) {
        this.offset = offset;
    }

    @Override
    public Object clone() {
        QueryResult copy = (QueryResult) super.clone();
        copy.selectItems = (ExpressionList<SelectItem>) selectItems.clone();
        copy.groupBy = (ExpressionList<Expression>) groupBy.clone();
        // orderBy is null-checked because a query without ORDER BY has no list to clone.
        copy.orderBy = orderBy == null ? null : (ExpressionList<OrderItem>) orderBy.clone();
        return copy;
    }
}
