package IxriZa;

import java.math.BigDecimal;
import java.sql.Types;
import java.util.Map;

/**
 * A named parameter of a statement: its value is the one bound under its name in the statement's
 * parameter values, or, for a parameter without them, in the DataParams.
 */
public class ParameterExpression extends BaseExpression {

    private final String name;
    private final Map<String, Object> bound;

    public ParameterExpression(String name) {
        this(name, null);
    }

    public ParameterExpression(String name, Map<String, Object> bound) {
        this.name = name;
        this.bound = bound;
    }

    public String getName() {
        return name;
    }

    @Override
    public Object evaluate(DataParams params, ExecutionState state) {
        return bound != null ? bound.get(name) : params.getParameter(name);
    }

    /**
     * The type of the bound value, as JDBC maps Java values; text when it is none of those.
     */
    @Override
    public Result prepare(DataParams params) {
        Object v = evaluate(params, null);
        if (v instanceof BigDecimal) {
            return new Result(Types.DECIMAL, ((BigDecimal) v).precision(), ((BigDecimal) v).scale());
        }
        return new Result(v instanceof Integer || v instanceof Short || v instanceof Byte ? Types.INTEGER
                : v instanceof Long ? Types.BIGINT
                : v instanceof Number ? Types.DOUBLE : v instanceof Boolean ? Types.BOOLEAN : Types.VARCHAR);
    }

    @Override
    public boolean hasNext() {
        return true;
    }

    @Override
    public boolean isStandalone() {
        return true;
    }
}
