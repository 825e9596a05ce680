package IxriZa;

/**
 * A query plan to run on a connection.
 */
public class ExecuteRequest {

    private final Connection connection;
    private final QueryPlan plan;

    public ExecuteRequest(Connection connection, QueryPlan plan) {
        this.connection = connection;
        this.plan = plan;
    }

    public Connection getConnection() {
        return connection;
    }

    public QueryPlan getPlan() {
        return plan;
    }
}
