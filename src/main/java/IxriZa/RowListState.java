/*
 * Serves a fixed array of rows through a cursor, `current`, that runs from -1 (before the first
 * row) to rows.length (after the last). next, previous and moveTo move the cursor, and getValue
 * reads from whichever row it points at.
 */
package IxriZa;

/**
 * Rows held in memory as an execution state, positioned before the first row to start.
 */
public class RowListState implements ExecutionState {

    private final RangeVariable[] columns;
    private final Object[][] rows;
    private int current = -1;

    public RowListState(RangeVariable[] columns, Object[][] rows) {
        this.columns = columns;
        this.rows = rows;
    }

    @Override
    public boolean next() {
        // Stopping the increment at rows.length means repeated calls after the last row keep
        // returning false and never push the cursor further past the end.
        if (current < rows.length) {
            current++;
        }
        return current < rows.length;
    }

    @Override
    public boolean previous() {
        if (current >= 0) {
            current--;
        }
        return current >= 0;
    }

    @Override
    public boolean moveTo(int row) {
        // Clamps the target into -1..rows.length, so with 3 rows, moveTo(10) leaves the cursor at
        // 3 and returns false, and moveTo(-5) leaves it at -1.
        current = Math.max(-1, Math.min(row, rows.length));
        return current >= 0 && current < rows.length;
    }

    @Override
    public boolean isBeforeFirst() {
        return current == -1;
    }

    @Override
    public RangeVariable[] getColumns() {
        return columns;
    }

    @Override
    public Object getValue(int column) {
        return getValueAt(current, column);
    }

    @Override
    public Object getValueAt(int row, int column) {
        // Any row or column outside range gives null, which is what getValue returns before the
        // first row or after the last.
        return row < 0 || row >= rows.length || column < 0 || column >= columns.length ? null : rows[row][column];
    }

    @Override
    public int getColumnCount() {
        return columns.length;
    }

    @Override
    public int getRowCount() {
        return rows.length;
    }

    @Override
    public void close() {
    }
}
