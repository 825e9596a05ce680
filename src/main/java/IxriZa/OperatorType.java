package IxriZa;

import java.math.BigDecimal;
import java.math.MathContext;

/**
 * An operator of an EXPR call, by its symbol, applied to two values: numbers by their decimal
 * value, || as text; a null operand gives null.
 */
public enum OperatorType {
    PLUS("+"), MINUS("-"), MULTIPLY("*"), DIVIDE("/"), MODULO("%"), CONCAT("||");

    final String symbol;

    OperatorType(String symbol) {
        this.symbol = symbol;
    }

    public Object apply(TypeConverter converter, Object x, Object y) {
        if (x == null || y == null) {
            return null;
        }
        if (this == CONCAT) {
            return x.toString() + y;
        }
        BigDecimal a = converter.toDecimal(x);
        BigDecimal b = converter.toDecimal(y);
        return switch (this) {
            case PLUS -> a.add(b);
            case MINUS -> a.subtract(b);
            case MULTIPLY -> a.multiply(b);
            case DIVIDE -> a.divide(b, MathContext.DECIMAL64);
            default -> a.remainder(b);
        };
    }
}
