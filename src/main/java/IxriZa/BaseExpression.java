package IxriZa;

/**
 * A compiled node of a statement: it computes its value for a row and tells its result type.
 */
public abstract class BaseExpression implements QueryHandler, Expression {

    public abstract Object evaluate(DataParams params, ExecutionState state) throws Exception;

    public abstract Result getDataType(DataParams params) throws Exception;

    /**
     * True when the value is the same for every row.
     */
    public abstract boolean isStatic() throws Exception;

    @Override
    public Object execute(DataParams params, ExecutionState state) throws Exception {
        return evaluate(params, state);
    }

    @Override
    public Result prepare(DataParams params) throws Exception {
        return getDataType(params);
    }

    @Override
    public Columns describe(DataParams params) throws Exception {
        Columns columns = new Columns();
        columns.add(new RangeVariable(null, null, getDataType(params).type));
        return columns;
    }

    @Override
    public boolean hasNext() throws Exception {
        return isStatic();
    }
}
