package IxriZa;

/**
 * The rows a statement runs over, positioned on the current one: next, previous and moveTo move
 * (moveTo(-1) goes before the first row), getValue reads a column of the current row.
 */
public interface ExecutionState {

    boolean next() throws Exception;

    default boolean previous() throws Exception {
        return false;
    }

    default boolean moveTo(int row) throws Exception {
        return false;
    }

    default boolean isBeforeFirst() throws Exception {
        return false;
    }

    RangeVariable[] getColumns() throws Exception;

    Object getValue(int column) throws Exception;

    Object getValueAt(int row, int column) throws Exception;

    int getColumnCount();

    int getRowCount() throws Exception;

    void close() throws Exception;

    default void setContext(Context context) {
    }

    default void setCancelHandler(CancelHandler handler) {
    }
}
