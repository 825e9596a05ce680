package IxriZa;

/**
 * Reads a named result table from a ResultSource.
 */
public class DataSetLoader {

    /**
     * A cursor of its own over all rows of the table; an unknown name is an error.
     */
    public static DataSet load(ResultSource source, String name, Object columns, Object filter, boolean lock, boolean all)
            throws ParseException2 {
        DataSet table = source.getTable(name);
        if (table == null) {
            throw ErrorFactory.create(ErrorCategory.DATA_SOURCE, "The table {0} does not exist.", name);
        }
        return new DataSet(table.getColumnNames(), table.getRows());
    }

    /**
     * Nothing is held once loaded: load takes no lock.
     */
    public static void release(ResultSource source, String name) {
    }
}
