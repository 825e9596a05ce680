package IxriZa;

import java.util.TreeMap;

/**
 * The result tables a connection holds, by name without regard to case: the tables the host puts
 * for batch statements to read (#TEMP tables among them), and the result of the last batch
 * statement.
 */
public class Database implements ResultSource {

    private final TreeMap<String, DataSet> tables = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private DataSet result;

    public void put(String name, DataSet table) {
        tables.put(name, table);
    }

    @Override
    public DataSet getTable(String name) {
        return tables.get(name);
    }

    /**
     * A cursor over the rows of the table.
     */
    public DataSet query(String table) throws ParseException2 {
        return DataSetLoader.load(this, table, null, null, false, true);
    }

    public DataSet getResult() {
        return result;
    }

    public void setResult(DataSet result) {
        this.result = result;
    }
}
