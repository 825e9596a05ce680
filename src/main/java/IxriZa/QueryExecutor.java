package IxriZa;

/**
 * Runs a SELECT through the driver's own read command and returns its rows.
 */
public class QueryExecutor {

    public static Row[] execute(String sql, ConnectionInfo connectionInfo) throws ParseException2 {
        throw ErrorFactory.create(ErrorCategory.SQL, "Statements cannot be run until the read command is joined: {0}", sql);
    }
}
