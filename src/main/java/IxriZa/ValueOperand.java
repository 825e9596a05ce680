package IxriZa;

/**
 * An operand holding a value of a SQL type. It orders by value under the dialect's comparison;
 * Operands.MIN and Operands.MAX sort below and above every value.
 */
public class ValueOperand implements Operand {

    protected Object value;
    protected int type;

    public ValueOperand(Object value, int type) {
        this.value = value;
        this.type = type;
    }

    @Override
    public boolean isNull() {
        return value == null;
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public Object getValue() {
        return value;
    }

    @Override
    public int compareTo(Operand other, CompileContext context) {
        if (this == other) {
            return 0;
        }
        if (this == Operands.MIN || other == Operands.MAX) {
            return -1;
        }
        if (this == Operands.MAX || other == Operands.MIN) {
            return 1;
        }
        return context.compare(value, other.getValue());
    }
}
