package IxriZa;

/**
 * An ORDER BY item: an expression and its direction.
 */
public class OrderItem implements Expression {

    private final Expression expression;
    private final boolean descending;

    public OrderItem(Expression expression, boolean descending) {
        this.expression = expression;
        this.descending = descending;
    }

    public Expression getExpression() {
        return expression;
    }

    /**
     * The column's name when the item is a column, else null.
     */
    public String getColumnName() {
        return expression instanceof ColumnReference ? ((ColumnReference) expression).getName() : null;
    }

    public boolean isDescending() {
        return descending;
    }

    @Override
    public Object clone() {
        return new OrderItem(expression, descending);
    }
}
