package IxriZa;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

/**
 * A call of a named function in a statement: evaluate runs the operands into the arguments and
 * hands them to the function the name resolves to. FunctionBase is the same node under the name
 * the typed built-in functions extend.
 */
public class FunctionCall extends BaseExpression {

    /**
     * The functions calls resolve to, by name without regard to case: the aggregates and those the
     * host adds. GREATEST, MOD, ISNULL and EXPR are the typed functions SelectStatement builds.
     */
    public static final Map<String, FunctionInfo> FUNCTIONS = new ConcurrentSkipListMap<>(String.CASE_INSENSITIVE_ORDER);

    static {
        for (FunctionInfo aggregate : new FunctionInfo[]{new CountAggregate(false), new MinFunction(true),
                new AverageFunction(false), new StringAggFunction(true)}) {
            FUNCTIONS.put(aggregate.getName(), aggregate);
        }
    }

    protected final SelectStatement statement;
    protected final Object[] arguments;
    private final String name;
    private final List<? extends QueryHandler> operands;

    public FunctionCall(SelectStatement statement, String name, List<? extends QueryHandler> operands) {
        this.statement = statement;
        this.name = name;
        this.operands = operands;
        this.arguments = new Object[operands.size()];
    }

    @Override
    public Object evaluate(DataParams params, ExecutionState state) throws Exception {
        for (int i = 0; i < arguments.length; i++) {
            arguments[i] = operands.get(i).execute(params, state);
        }
        return apply(params, arguments);
    }

    /**
     * The value for the arguments, from the function the name resolves to; the typed functions
     * compute their own.
     */
    protected Object apply(DataParams params, Object[] args) throws Exception {
        return resolveFunction(params).invoke(getTarget(params), args);
    }

    /**
     * A plain call's type is unknown (-99); the typed functions work theirs out.
     */
    @Override
    public Result prepare(DataParams params) throws Exception {
        return new Result(-99);
    }

    @Override
    public boolean hasNext() throws Exception {
        for (QueryHandler operand : operands) {
            if (!operand.hasNext()) {
                return false;
            }
        }
        return true;
    }

    public FunctionInfo resolveFunction(DataParams params) throws Exception {
        FunctionInfo function = FUNCTIONS.get(name);
        if (function == null) {
            throw ErrorFactory.create(ErrorCategory.SQL, "Unknown function: {0}", name);
        }
        return function;
    }

    /**
     * What the function is invoked on: the parameters it is evaluated with.
     */
    public Object getTarget(DataParams params) {
        return params;
    }

    public int getArgumentCount() {
        return operands.size();
    }

    public QueryHandler getArgument(int i) {
        return operands.get(i);
    }
}
