/*
 * Runs the wrapped handler and inverts its value as a boolean. prepare always reports a BOOLEAN
 * result, and hasNext passes the question to the operand.
 */
package IxriZa;

/**
 * NOT over a condition: unknown stays unknown.
 */
public final class NotExpression extends BaseExpression implements CriteriaNode {

    private final QueryHandler operand;

    public NotExpression(QueryHandler operand) {
        this.operand = operand;
    }

    public Expression getOperand() {
        return (Expression) operand;
    }

    @Override
    public Object evaluate(DataParams params, ExecutionState state) throws Exception {
        Object value = operand.execute(params, state);
        // A null operand gives null, not true or false. Any other value goes through the
        // converter's toBoolean, with false as its second argument, and is then inverted.
        return value == null ? null : !params.getConverter().toBoolean(value, false);
    }

    @Override
    public Result prepare(DataParams params) {
        return Result.BOOLEAN;
    }

    @Override
    public boolean hasNext() throws Exception {
        return operand.hasNext();
    }
}
