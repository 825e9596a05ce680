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
     * The functions calls resolve to, by name without regard to case: the built-in GREATEST (the
     * largest non-null argument), MOD, ISNULL (the first argument unless null) and EXPR (an
     * operator applied to two operands, or the one operand), and those the host adds.
     */
    public static final Map<String, FunctionInfo> FUNCTIONS = new ConcurrentSkipListMap<>(String.CASE_INSENSITIVE_ORDER);

    static {
        define("GREATEST", 1, Integer.MAX_VALUE, (p, a) -> {
            Object max = null;
            for (Object v : a) {
                if (v != null && (max == null || p.getComparator().order(v, max) > 0)) {
                    max = v;
                }
            }
            return max;
        });
        define("MOD", 2, 2, (p, a) -> OperatorType.MODULO.apply(p.getConverter(), a[0], a[1]));
        define("ISNULL", 2, 2, (p, a) -> a[0] != null ? a[0] : a[1]);
        for (FunctionInfo aggregate : new FunctionInfo[]{new CountAggregate(false), new MinFunction(true),
                new AverageFunction(false), new StringAggFunction(true)}) {
            FUNCTIONS.put(aggregate.getName(), aggregate);
        }
        define("EXPR", 1, 3, (p, a) -> a.length == 1 ? a[0]
                : OperatorParser.parse((String) a[0]).apply(p.getConverter(), a[1], a[2]));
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
        return resolveFunction(params).invoke(getTarget(params), arguments);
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

    private interface Body {
        Object apply(DataParams params, Object[] args) throws Exception;
    }

    private static void define(String name, int minArgs, int maxArgs, Body body) {
        FUNCTIONS.put(name, new AbstractFunctionInfo(name, minArgs, maxArgs, minArgs) {
            @Override
            public Object evaluate(DataParams params, Object[] args) throws Exception {
                return body.apply(params, args);
            }
        });
    }
}
