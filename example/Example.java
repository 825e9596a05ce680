import IxriZa.Command;
import IxriZa.Connection;
import IxriZa.Context;
import IxriZa.HttpRequest;
import IxriZa.JsonResultWriter;
import IxriZa.JsonTransform;
import IxriZa.MetadataTableReader;
import IxriZa.OdooDataSource;
import IxriZa.OdooTableMetaReader;
import IxriZa.OdooUtils;
import IxriZa.ProcessException;
import IxriZa.Query;
import IxriZa.QueryExecutor;
import IxriZa.ReferenceTableLoader;
import IxriZa.Row;
import IxriZa.TransformMode;
import java.util.List;

/**
 * Does the host's part against Odoo servers (the stand-ins in stubs/ by default, one on 19.0 and
 * one on 17.0): builds each connection, prints the server version and the protocol, logs in on
 * JSON-2, and runs the jobs, handing the commands a context with the connection, the query and the
 * inputs they read, and prints the rows they emit. Options: -DUrl= (comma-separated), -DUser=,
 * -DAPIToken=, -DPassword=, -DDatabase=.
 */
public class Example {

    public static void main(String[] args) throws Exception {
        for (String url : System.getProperty("Url", "http://127.0.0.1:8069,http://127.0.0.1:8070").split(",")) {
            try {
                run(url.trim());
            } catch (ProcessException e) {
                System.out.println("Error: " + e.getMessage());
            }
        }
    }

    static void run(String url) throws Exception {
        Connection connection = new Connection();
        connection.setProperty("Url", url);
        connection.setProperty("User", System.getProperty("User", "admin"));
        connection.setProperty("APIToken", System.getProperty("APIToken", "standin-api-key"));
        connection.setProperty("Password", System.getProperty("Password", ""));
        connection.setProperty("Database", System.getProperty("Database", "odoo"));
        connection.setProperty("ConvertDateTimeToGMT", "true");
        connection.setProperty("PageSize", "2");
        Context context = context(connection, null);

        boolean json = OdooUtils.checkJsonSupport(context, connection);
        System.out.println("== " + url + ": server version " + connection.getProperty("_version") + ", protocol " + (json ? "JSON-2" : "XML-RPC"));
        if (json) {
            new OdooDataSource().login(context);
            System.out.println("Logged in as " + connection.getProperty("User"));
        }
        print("Tables and views", run(new OdooTableMetaReader(), context(connection, null)));
        Context columns = context(connection, null);
        columns.getParameters().setValue("TableName", "res_partner");
        print("Columns of res_partner (some of their attributes)", run(new MetadataTableReader(), columns),
                "ColumnName", "DataTypeName", "DataSourceDataType", "IsKey", "IsReadOnly", "IsRequired", "References", "other:filtername");
        print("FieldReferences of res_partner", run(new ReferenceTableLoader(),
                context(connection, "SELECT * FROM FieldReferences WHERE ReferenceTable = 'res_partner'")));
        for (String sql : new String[]{
                "SELECT name, city, parent_id, category_id FROM res_partner WHERE city = 'berlin' OR color > 6 ORDER BY name DESC",
                "SELECT id, name FROM res_partner WHERE NOT (city = 'Paris' AND color < 5) AND credit_limit >= 0",
                "SELECT name, color FROM res_partner WHERE color IN (2, 5, 7) AND name <> 'carla'",
                "SELECT COUNT(*) AS n FROM res_partner WHERE is_company = false",
                "SELECT name, date FROM res_partner ORDER BY date LIMIT 2 OFFSET 1",
                "SELECT id FROM res_partner WHERE name LIKE '%a%'",
                "SELECT name FROM res_country_state"}) {
            try {
                print(sql, List.of(QueryExecutor.execute(sql, connection)));
            } catch (ProcessException e) {
                System.out.println("-- " + sql + "\n   Error: " + e.getMessage());
            }
        }
        connection.setProperty("IncludeArchived", "true");
        String archived = "SELECT name, active FROM res_partner WHERE parent_id = 1";
        print(archived + " (IncludeArchived)", List.of(QueryExecutor.execute(archived, connection)));
        if (json) {
            Connection expand = new Connection();
            connection.getProperties().forEach(expand::setProperty);
            expand.setProperty("ExpandReferences", "true");
            String sql = "SELECT id, name, category_id FROM res_partner WHERE id = 2";
            print(sql + " (ExpandReferences)", List.of(QueryExecutor.execute(sql, expand)));
            Context raw = context(connection, null);
            JsonResultWriter writer = new JsonResultWriter();
            writer.initialize(raw);
            JsonTransform elements = OdooUtils.createQuery(raw, ctx -> writer.processRow(ctx.currentRow()), "/json", null);
            elements.setMode(TransformMode.RAW);
            HttpRequest call = new HttpRequest(OdooUtils.buildRequest(connection, "json/2/res.country/search_read"), elements, false);
            call.setBody("{\"fields\": [\"name\", \"code\"]}");
            call.execute();
            print("JSON of res.country/search_read", raw.getOutput());
        }
    }

    static Context context(Connection connection, String sql) throws Exception {
        Context context = new Context();
        context.setAttribute("connection", connection);
        if (sql != null) {
            context.setAttribute("query", Query.parse(sql));
        }
        return context;
    }

    static List<Row> run(Command command, Context context) throws Exception {
        command.execute(context);
        return context.getOutput();
    }

    static void print(String title, List<Row> rows, String... columns) {
        System.out.println("-- " + title);
        for (Row row : rows) {
            Row shown = new Row();
            for (String column : columns) {
                shown.setValue(column, row.get(column));
            }
            System.out.println("   " + (columns.length == 0 ? row : shown).getValues());
        }
    }
}
