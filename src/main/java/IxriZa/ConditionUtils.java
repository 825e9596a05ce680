package IxriZa;

/**
 * Tells which conditions a data source can filter by.
 */
public class ConditionUtils {

    /**
     * A column compared with a literal, or with a list of literals by IN or NOT IN; IS [NOT] NULL
     * is not filterable.
     */
    public static boolean isFilterable(Expression left, Operator operator, Expression right) {
        if (!(left instanceof ColumnReference) || operator == Operator.DISTINCT_FROM || operator == Operator.NOT_DISTINCT_FROM) {
            return false;
        }
        if (right instanceof ExpressionList) {
            return (operator == Operator.IN || operator == Operator.NOT_IN)
                    && ((ExpressionList<?>) right).stream().allMatch(e -> FieldValue.isConstant((Expression) e));
        }
        return FieldValue.isConstant(right);
    }
}
