package IxriZa;

/**
 * Where the host keeps named result tables, such as #TEMP tables.
 */
public interface ResultSource {
    /**
     * The table of that name, or null.
     */
    DataSet getTable(String name);
}
