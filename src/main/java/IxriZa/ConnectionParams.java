package IxriZa;

/**
 * DataParams that know the columns a query yields.
 */
public class ConnectionParams extends DataParams {

    public ConnectionParams(Connection connection, QueryResult query, RangeVariable[] columns) {
        super(connection);
        this.columns = columns;
    }
}
