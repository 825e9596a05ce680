/*
 * Evaluates ISNULL: apply returns the first argument unless it is null, and otherwise the second.
 * A null result stays null, and any other result is converted to the type of the first argument.
 */
package IxriZa;

import java.util.List;

public final class IsNullFunction extends FunctionBase {

    private Result cachedType;

    public IsNullFunction(SelectStatement select, List<QueryHandler> operands) {
        super(select, "ISNULL", operands);
    }

    @Override
    public Object evaluate(DataParams params, ExecutionState state) throws Exception {
        Object value = super.evaluate(params, state);

        if (value == null) {
            return null;
        }

        Result type = prepare(params);

        // Convert the value to the resolved type.
        return params.getConverter().convert(value, type.type, type.scale, null);
    }

    @Override
    protected Object apply(DataParams params, Object[] args) {
        return args[0] != null ? args[0] : args[1];
    }

    @Override
    public Result prepare(DataParams params) throws Exception {
        // The type is computed from the first argument on the first call and reused afterwards,
        // whatever params are passed later.
        if (cachedType == null) {
            cachedType = getArgument(0).prepare(params);
        }
        return cachedType;
    }

};
