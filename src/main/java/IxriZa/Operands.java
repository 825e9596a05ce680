package IxriZa;

import java.sql.Types;

/**
 * Operands that sort below (MIN) and above (MAX) every value.
 */
public final class Operands {

    public static final Operand MIN = new ValueOperand(null, Types.NULL);
    public static final Operand MAX = new ValueOperand(null, Types.NULL);
}
