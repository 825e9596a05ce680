package IxriZa;

import java.util.Collection;

/**
 * Columns and rows are stored as passed in, not copied.
 */
public class ResultSet {
    final Collection<Column> columns;
    final Collection<ValueList> rows;

    ResultSet(Collection<Column> columns, Collection<ValueList> rows) {
        this.columns = columns;
        this.rows = rows;
    }

}
