package IxriZa;

/**
 * Questions about the expressions of a statement.
 */
public class FunctionUtils {

    /**
     * True when the expression uses a column of a query around the one it stands in.
     */
    public static boolean hasOuterReference(Expression e) {
        if (e instanceof ColumnReference) {
            return ((ColumnReference) e).isOuterReference();
        }
        if (e instanceof LogicalExpression) {
            return hasOuterReference(((LogicalExpression) e).getLeft()) || hasOuterReference(((LogicalExpression) e).getRight());
        }
        if (e instanceof ComparisonExpression) {
            return hasOuterReference(((ComparisonExpression) e).getLeft()) || hasOuterReference(((ComparisonExpression) e).getRight());
        }
        if (e instanceof NotExpression) {
            return hasOuterReference(((NotExpression) e).getOperand());
        }
        if (e instanceof ExpressionList || e instanceof SelectStatement && !(e instanceof SubqueryExpression)) {
            for (Object part : e instanceof ExpressionList ? (ExpressionList<?>) e : ((SelectStatement) e).getParameters()) {
                if (part instanceof Expression && hasOuterReference((Expression) part)) {
                    return true;
                }
            }
        }
        return false;
    }
}
