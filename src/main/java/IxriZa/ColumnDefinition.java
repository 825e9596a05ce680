package IxriZa;

/**
 * Tells which columns a table has.
 */
public interface ColumnDefinition {
    boolean hasColumn(String table, String column);
}
