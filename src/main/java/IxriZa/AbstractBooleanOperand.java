package IxriZa;

import java.sql.Types;

/**
 * The three truth values of SQL as operands.
 */
public final class AbstractBooleanOperand {

    public static final Operand TRUE = new ValueOperand(Boolean.TRUE, Types.BOOLEAN);
    public static final Operand FALSE = new ValueOperand(Boolean.FALSE, Types.BOOLEAN);
    public static final Operand NULL = new ValueOperand(null, Types.BOOLEAN);
}
