package IxriZa;

/**
 * A compiled node of a statement that is also a node of the parsed statement: evaluate computes
 * its value for the current row (execute runs it), prepare tells its result type, and hasNext
 * tells whether the value is the same for every row.
 */
public abstract class BaseExpression implements QueryHandler, Expression, Cloneable {

    public abstract Object evaluate(DataParams params, ExecutionState state) throws Exception;

    @Override
    public Object execute(DataParams params, ExecutionState state) throws Exception {
        return evaluate(params, state);
    }

    @Override
    public Columns describe(DataParams params) throws Exception {
        Columns columns = new Columns();
        columns.add(new RangeVariable(null, null, prepare(params).type));
        return columns;
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
