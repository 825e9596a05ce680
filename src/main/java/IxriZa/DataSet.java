package IxriZa;

import java.util.List;

/**
 * A result table read from a ResultSource: column names and rows of text, read with a cursor
 * that next moves to the following row.
 */
public class DataSet {

    private final String[] columns;
    private final List<String[]> rows;
    private int position = -1;

    public DataSet(String[] columns, List<String[]> rows) {
        this.columns = columns;
        this.rows = rows;
    }

    public String[] getColumnNames() {
        return columns;
    }

    public List<String[]> getRows() {
        return rows;
    }

    public boolean next() {
        return ++position < rows.size();
    }

    public String getString(int column) {
        return rows.get(position)[column];
    }

    public void close() {
        position = rows.size();
    }
}
