package IxriZa;

import java.util.Collection;

/**
 * Columns and rows are stored as passed in, not copied.
 */
public class ResultSet {
    final Collection<RangeVariable> columns;
    final Collection<Row> rows;

    ResultSet(Collection<RangeVariable> columns, Collection<Row> rows) {
        this.columns = columns;
        this.rows = rows;
    }

}
