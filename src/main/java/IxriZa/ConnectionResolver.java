package IxriZa;

/**
 * The connection and the statement that the host put into a context.
 */
public class ConnectionResolver {

    private final Context context;

    public ConnectionResolver(Context context) {
        this.context = context;
    }

    public Connection resolve() {
        return (Connection) context.getAttribute("connection");
    }

    public Query getQuery() {
        return (Query) context.getAttribute("query");
    }
}
