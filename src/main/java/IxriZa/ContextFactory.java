package IxriZa;

/**
 * Builds a context of its own for a connection, for work that no host context is at hand for.
 */
public class ContextFactory {

    private final ConnectionInfo connection;
    private final Query query;

    public ContextFactory(ConnectionInfo connection, Query query) {
        this.connection = connection;
        this.query = query;
    }

    public Context createContext() {
        Context context = new Context();
        context.setAttribute("connection", connection);
        if (query != null) {
            context.setAttribute("query", query);
        }
        return context;
    }
}
