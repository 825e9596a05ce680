/*
 * A literal truth value as a compiled expression: evaluate ignores the parameters and the current
 * row and returns the literal.
 */
package IxriZa;

/**
 * TRUE or FALSE written in a statement.
 */
public final class BooleanExpression extends BaseExpression {

    private final boolean value;

    public BooleanExpression(boolean value) {
        this.value = value;
    }

    public boolean getValue() {
        return value;
    }

    @Override
    public Object evaluate(DataParams params, ExecutionState state) {
        return value;
    }

    @Override
    public Result prepare(DataParams params) {
        return Result.BOOLEAN;
    }

    /**
     * True, since a literal gives the same value for every row.
     */
    @Override
    public boolean hasNext() {
        return true;
    }
}
