/*
 * Holds one assignment, a column reference and the value given to it; both are fixed at
 * construction and only read afterwards.
 */
package IxriZa;

/**
 * A column given a value: column = value.
 */
public class Assignment {

    private final ColumnRef left;
    private final Object value;

    public Assignment(ColumnRef left, Object value) {
        this.left = left;
        this.value = value;
    }

    public ColumnRef getLeft() {
        return left;
    }

    public Object getValue() {
        return value;
    }
}
