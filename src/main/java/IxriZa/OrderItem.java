package IxriZa;

/**
 * An ORDER BY item: a column and its direction.
 */
public class OrderItem implements Expression {

    private final String columnName;
    private final boolean descending;

    public OrderItem(String columnName, boolean descending) {
        this.columnName = columnName;
        this.descending = descending;
    }

    public String getColumnName() {
        return columnName;
    }

    public boolean isDescending() {
        return descending;
    }
}
