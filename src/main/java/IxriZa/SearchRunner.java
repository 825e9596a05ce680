/*
 * Runs a query on the stored connection and turns the returned rows into a result set. Columns are
 * built from the first row's names, and every column is typed VARCHAR under the request's table
 * name.
 */
package IxriZa;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs a search request on a connection through the driver's read command.
 */
public class SearchRunner {

    private final ConnectionInfo connection;

    public SearchRunner(ConnectionInfo connection) {
        this.connection = connection;
    }

    public ResultSet execute(Query request) throws Exception {
        Row[] rows = QueryExecutor.execute(request, connection);
        List<RangeVariable> columns = new ArrayList<>();
        // When no rows come back, the result has no columns at all.
        for (String name : rows.length == 0 ? new String[0] : rows[0].getColumnNames()) {
            columns.add(new RangeVariable(request.getTable().getName(), name, java.sql.Types.VARCHAR));
        }
        return new ResultSet(columns, Arrays.asList(rows));
    }
}
