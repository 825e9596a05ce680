package IxriZa;

import java.math.BigDecimal;
import java.sql.Types;

/**
 * A named parameter of a statement: its value is the one bound under its name in the DataParams.
 */
public class ParameterExpression extends BaseExpression {

    private final String name;

    public ParameterExpression(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public Object evaluate(DataParams params, ExecutionState state) {
        return params.getParameter(name);
    }

    /**
     * The type of the bound value, as JDBC maps Java values; text when it is none of those.
     */
    @Override
    public Result prepare(DataParams params) {
        Object v = params.getParameter(name);
        return new Result(v instanceof Integer || v instanceof Short || v instanceof Byte ? Types.INTEGER
                : v instanceof Long ? Types.BIGINT : v instanceof BigDecimal ? Types.DECIMAL
                : v instanceof Number ? Types.DOUBLE : v instanceof Boolean ? Types.BOOLEAN : Types.VARCHAR);
    }

    @Override
    public boolean hasNext() {
        return true;
    }
}
