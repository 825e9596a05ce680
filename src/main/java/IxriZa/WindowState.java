package IxriZa;

import java.sql.Types;

/**
 * What a window function keeps for a partition while its rows are walked: an operand whose value
 * is the function's result so far, empty until a value is set.
 */
public abstract class WindowState extends ValueOperand {

    protected WindowState(Object value) {
        super(value, Types.OTHER);
    }

    public boolean isEmpty() {
        return value == null;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    /**
     * Takes a row's operand; only collecting states take them.
     */
    public void add(Operand item) {
        throw new UnsupportedOperationException(getClass().getSimpleName());
    }
}
