package IxriZa;

import java.util.List;

/**
 * MOD result is converted to a type chosen from both argument types.
 */
public final class ModFunction extends FunctionBase {
    /**
     * Resolved once per instance and reused, so argument types must not change between
     * evaluations.
     */
    private Result cachedType;

    public ModFunction(SelectStatement select, List<QueryHandler> operands) {
        super(select, "MOD", operands);
    }

    @Override
    public Object evaluate(DataParams data, ExecutionState state)
            throws Exception {
        Object ret = super.evaluate(data, state);
        // A null from the base evaluation is returned without conversion.
        if (ret == null)
            return null;

        Result type = prepare(data);

        return data.getConverter().convert(ret, type.type, type.scale, null);
    }

    @Override
    protected Object apply(DataParams data, Object[] args) {
        return OperatorType.MODULO.apply(data.getConverter(), args[0], args[1]);
    }

    @Override
    public Result prepare(DataParams data) throws Exception {
        if (cachedType == null) {
            int type1 = getArgument(0).prepare(data).type;
            int type2 = getArgument(1).prepare(data).type;

            // choose result type, mostly based on 2nd param
            int rType = -99;

            // Codes 8, 3 and 6 win if either argument has them. Otherwise only the second
            // argument's type decides.
            if (type1 == 8 || type2 == 8)
                rType = 8;
            else if (type1 == 3 || type2 == 3)
                rType = 3;
            else if (type1 == 6 || type2 == 6)
                rType = 6;
            else if (type2 == 5003) {
                rType = 5003;
            } else if (type2 == -5) {
                rType = -5;
            } else if (type2 == 5002) {
                rType = 5002;
            } else if (type2 == 4) {
                rType = 4;
            } else if (type2 == 5001) {
                rType = 5001;
            } else if (type2 == 5) {
                rType = 5;
            } else if (type2 == 5000) {
                rType = 5000;
            } else if (type2 == -6) {
                rType = -6;
            }

            // Nothing is cached on failure, so every call re-checks and throws again.
            if (rType == -99)
                throw ErrorHelper.create(ErrorCategory.SQL,
                        "Invalid MOD expression.");

            int[] ps = TypeResolver.defaultProperties(data.getConnection(), rType, null, null,
                    null, false);

            cachedType = new Result(rType, ps[0], ps[1]);
        }

        return cachedType;
    }

}
