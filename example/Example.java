import IxriZa.Connection;
import IxriZa.Context;
import IxriZa.OdooDataSource;
import IxriZa.OdooUtils;

/**
 * Does the host's part against an Odoo server (the stand-in in stubs/ by default): builds the
 * connection, prints the server version and the protocol chosen, and on the JSON-2 API hands
 * OdooDataSource a context and logs in. Options: -DUrl=, -DUser=, -DAPIToken=, -DPassword=, -DDatabase=.
 */
public class Example {

    public static void main(String[] args) throws Exception {
        Connection connection = new Connection();
        connection.setProperty("Url", System.getProperty("Url", "http://127.0.0.1:8069"));
        connection.setProperty("User", System.getProperty("User", "admin"));
        connection.setProperty("APIToken", System.getProperty("APIToken", "standin-api-key"));
        connection.setProperty("Password", System.getProperty("Password", ""));
        connection.setProperty("Database", System.getProperty("Database", "odoo"));
        Context context = new Context();
        context.setAttribute("connection", connection);

        boolean json = OdooUtils.checkJsonSupport(context, connection);
        System.out.println("Server version: " + connection.getProperty("_version"));
        System.out.println("Protocol: " + (json ? "JSON-2" : "XML-RPC"));
        if (json) {
            new OdooDataSource().login(context);
            System.out.println("Logged in as " + connection.getProperty("User") + " at " + connection.getProperty("_url"));
        }
    }
}
