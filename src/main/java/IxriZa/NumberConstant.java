/*
 * The constructor parses the literal text once into a BigDecimal, Integer or Long. Each evaluation
 * returns that same object, and prepare derives the SQL type from its class.
 */
package IxriZa;

import java.math.BigDecimal;
import java.sql.Types;

/**
 * A number written in a statement: an INTEGER or BIGINT when whole, else a DECIMAL.
 */
public final class NumberConstant extends BaseExpression {

    private final Object value;

    public NumberConstant(String text) {
        BigDecimal number = new BigDecimal(text);
        // Any digits after the point keep the exact decimal, so 1.50 stays a DECIMAL with
        // precision 3 and scale 2.
        if (number.scale() > 0) {
            value = number;
        } else if (number.toBigInteger().bitLength() < 32) {
            value = number.intValue();
        } else {
            value = number.longValue();
        }
    }

    @Override
    public Object evaluate(DataParams params, ExecutionState state) {
        return value;
    }

    @Override
    public Result prepare(DataParams params) {
        if (value instanceof BigDecimal) {
            return new Result(Types.DECIMAL, ((BigDecimal) value).precision(), ((BigDecimal) value).scale());
        }
        return new Result(value instanceof Integer ? Types.INTEGER : Types.BIGINT);
    }

    @Override
    public boolean hasNext() {
        return true;
    }

    @Override
    public boolean isStandalone() {
        return true;
    }

    @Override
    public ExpressionList<?> getValues() {
        ExpressionList<Object> values = new ExpressionList<>();
        values.add(value);
        return values;
    }
}
