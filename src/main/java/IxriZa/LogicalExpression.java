package IxriZa;

public final class LogicalExpression extends BaseExpression implements CriteriaNode {

    private final LogicalOperator operator;
    private final QueryHandler left;
    private final QueryHandler right;

    public LogicalExpression(QueryHandler left, LogicalOperator operator, QueryHandler right) {
        this.left = left;
        this.operator = operator;
        this.right = right;
    }

    public Expression getLeft() {
        return (Expression) left;
    }

    public Expression getRight() {
        return (Expression) right;
    }

    public LogicalOperator getOperator() {
        return operator;
    }

    @Override
    public Object evaluate(DataParams paramContext, ExecutionState state) throws Exception {
        Object lv = left.execute(paramContext, state);
        Object rv = right.execute(paramContext, state);

        // AND with one unknown side: a false known side gives false, and a true one stays unknown.
        // For example, null AND false is false.
        if (operator == LogicalOperator.And) {
            if (lv == null || rv == null) {
                boolean hit;

                if (lv != null) {
                    hit = paramContext.getConverter().toBoolean(lv, false);
                } else if (rv != null) {
                    hit = paramContext.getConverter().toBoolean(rv, false);
                } else {
                    return null;
                }

                return hit ? null : false;
            } else {
                // Non-null values go through the converter, and anything it cannot read counts as
                // false.
                if (paramContext.getConverter().toBoolean(lv, false) && paramContext.getConverter().toBoolean(rv, false)) {
                    return true;
                } else {
                    return false;
                }
            }
        } else {
            // OR with one unknown side: a true known side gives true, and a false one stays
            // unknown. For example, null OR false is null.
            if (lv == null || rv == null) {
                boolean hit;

                if (lv != null) {
                    hit = paramContext.getConverter().toBoolean(lv, false);
                } else if (rv != null) {
                    hit = paramContext.getConverter().toBoolean(rv, false);
                } else {
                    return null;
                }

                return hit ? true : null;
            } else {
                if (paramContext.getConverter().toBoolean(lv, false) || paramContext.getConverter().toBoolean(rv, false)) {
                    return true;
                } else {
                    return false;
                }
            }
        }
    }

    @Override
    public Result prepare(DataParams paramContext) throws Exception {
        return Result.BOOLEAN;
    }

    @Override
    public boolean hasNext() throws Exception {
        // Static only when hasNext holds for both operands.
        return left.hasNext() && right.hasNext();
    }
}
