package IxriZa;

/**
 * Makes the columns that row values are looked up by.
 */
public final class ColumnFactory {

    /**
     * A key column; the name, type and sizes describe a column's shape, which a key column, matched
     * by its operand alone, does not keep.
     */
    public static KeyColumn create(boolean key, String name, RangeVariable type, int[] precision, int[] scale) {
        return new KeyColumn();
    }
}
