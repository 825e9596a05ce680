/*
 * Runs a sequence of read and write jobs against each server named in a comma-separated list. For
 * each server, run fills a Connection's properties and probes the protocol. It then passes a fresh
 * Context to each job: context attaches the connection and, when SQL is given, the parsed Query.
 * run executes a Command and returns the rows left in that context's output. execute chooses the
 * command from the parsed statement's type. The two print overloads show either a DataSet or a
 * list of Rows, optionally cut down to named columns.
 */
import IxriZa.Command;
import IxriZa.Connection;
import IxriZa.Context;
import IxriZa.DataSet;
import IxriZa.Database;
import IxriZa.HttpRequest;
import IxriZa.JsonResultWriter;
import IxriZa.JsonTransform;
import IxriZa.MetadataTableReader;
import IxriZa.OdooDataSource;
import IxriZa.OdooTableMetaReader;
import IxriZa.OdooUtils;
import IxriZa.OdooWriter;
import IxriZa.ProcessException;
import IxriZa.Query;
import IxriZa.QueryExecutor;
import IxriZa.ReferenceTableLoader;
import IxriZa.Row;
import IxriZa.TransformMode;
import IxriZa.UnlinkCommand;
import IxriZa.UpdateRecordCommand;
import java.util.Arrays;
import java.util.List;

/**
 * Does the host's part against Odoo servers (the stand-ins in stubs/ by default, one on 19.0 and
 * one on 17.0): builds each connection, prints the server version and the protocol, logs in on
 * JSON-2, and runs the jobs, handing the commands a context with the connection, the query and the
 * inputs they read, and prints the rows they emit; then a write round, the host dispatching INSERT,
 * UPDATE and DELETE to the write commands (on XML-RPC only UPDATE), and the batch forms. Options: -DUrl= (comma-separated), -DUser=,
 * -DAPIToken=, -DPassword=, -DDatabase=.
 */
public class Example {

    public static void main(String[] args) throws Exception {
        // Each server runs on its own: a ProcessException ends only that server's run and the loop
        // moves on, while any other exception leaves main.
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

        // The probe result steers the rest of the run: login, the reference-expanding query, the
        // raw JSON call and the INSERT/DELETE part of the write round all require json.
        boolean json = OdooUtils.checkJsonSupport(context, connection);
        System.out.println("== " + url + ": server version " + connection.getProperty("_version") + ", protocol " + (json ? "JSON-2" : "XML-RPC"));
        if (json) {
            new OdooDataSource().login(context);
            System.out.println("Logged in as " + connection.getProperty("User"));
        }
        // Each job gets its own Context so that output rows and parameters from one job do not
        // show up in the next.
        print("Tables and views", run(new OdooTableMetaReader(), context(connection, null)));
        Context columns = context(connection, null);
        // This context holds no query, so the table to describe is given as its TableName
        // parameter.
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
            // Each statement is tried separately, so one that fails prints its error and the loop
            // continues with the next.
            try {
                print(sql, List.of(QueryExecutor.execute(sql, connection)));
            } catch (ProcessException e) {
                System.out.println("-- " + sql + "\n   Error: " + e.getMessage());
            }
        }
        // The property stays set on this shared connection, so every later query in this run, the
        // write round included, runs with IncludeArchived.
        connection.setProperty("IncludeArchived", "true");
        String archived = "SELECT name, active FROM res_partner WHERE parent_id = 1";
        print(archived + " (IncludeArchived)", List.of(QueryExecutor.execute(archived, connection)));
        if (json) {
            // ExpandReferences goes on a copy of the connection's properties, so the shared
            // connection used afterwards by the write round never gets it.
            Connection expand = new Connection();
            connection.getProperties().forEach(expand::setProperty);
            expand.setProperty("ExpandReferences", "true");
            String sql = "SELECT id, name, category_id FROM res_partner WHERE id = 2";
            print(sql + " (ExpandReferences)", List.of(QueryExecutor.execute(sql, expand)));
            Context raw = context(connection, null);
            JsonResultWriter writer = new JsonResultWriter();
            writer.initialize(raw);
            // The writer was initialized with raw, and each row the transform produces is passed
            // to it, so the rows printed below are read from raw's output.
            JsonTransform elements = OdooUtils.createQuery(raw, ctx -> writer.processRow(ctx.currentRow()), "/json", null);
            elements.setMode(TransformMode.RAW);
            // This call bypasses SQL translation: it posts a hand-written JSON body straight to
            // the search_read path built from the connection.
            HttpRequest call = new HttpRequest(OdooUtils.buildRequest(connection, "json/2/res.country/search_read"), elements, false);
            call.setBody("{\"fields\": [\"name\", \"code\"]}");
            call.execute();
            print("JSON of res.country/search_read", raw.getOutput());
        }
        writeRound(connection, json);
    }

    /**
     * Insert, select, update, select, delete, select; on JSON-2 also the batch forms, reading from
     * a #TEMP table the host puts in the connection's database and printing the result it keeps.
     */
    static void writeRound(Connection connection, boolean json) throws Exception {
        if (!json) {
            // Below 19 only UPDATE has a way (XML-RPC); INSERT and DELETE need JSON-2.
            for (String sql : new String[]{"UPDATE res_partner SET city = 'Bergen', color = 9, category_id = '2' WHERE id = 3",
                    "SELECT name, city, color, category_id FROM res_partner WHERE id = 3"}) {
                print(sql, execute(connection, sql));
            }
            return;
        }
        String insert = "INSERT INTO res_partner (name, city, color, date, category_id) VALUES ('Nadia', 'Oslo', 4, '2024-05-01', '1,2')";
        List<Row> rows = execute(connection, insert);
        print(insert, rows);
        // The new record's id is read from the second output row, so the insert must return at
        // least two rows; fewer throws IndexOutOfBoundsException.
        String id = rows.get(1).get("id");
        String select = "SELECT name, city, color, date, category_id FROM res_partner WHERE id = " + id;
        // The same select runs before the update, after it and after the delete, showing the
        // record changed and then gone. The update by name matches every partner named Nadia, not
        // only the new one.
        for (String sql : new String[]{select, "UPDATE res_partner SET city = 'Bergen', color = 9, category_id = '2' WHERE id = " + id,
                select, "UPDATE res_partner SET city = 'Bergen' WHERE name = 'Nadia'", "DELETE FROM res_partner WHERE id = " + id, select}) {
            print(sql, execute(connection, sql));
        }
        Database database = connection.getDatabase();
        connection.setProperty("BatchSize", "2");
        // #TEMP is stored in the connection's Database, where the INSERT ... SELECT below reads
        // it. It is put again later with a single id column for the delete.
        database.put("#TEMP", new DataSet(new String[]{"name", "city"},
                List.of(new String[]{"Ola", "Tromso"}, new String[]{"Kari", "Tromso"}, new String[]{"Per", "Tromso"})));
        String batch = "INSERT INTO res_partner (name, city) SELECT name, city FROM #TEMP";
        execute(connection, batch);
        // The batch statement's returned rows are not printed; its outcome is read from
        // database.getResult().
        print(batch + " (BatchSize 2)", database.getResult());
        List<Row> created = execute(connection, "SELECT id FROM res_partner WHERE city = 'Tromso'");
        // Ids 0 and 1 of the query result require at least two partners in Tromso. Id 1 is placed
        // between them, so the delete mixes new records with an existing one.
        database.put("#TEMP", new DataSet(new String[]{"id"}, List.of(new String[]{created.get(0).get("id")}, new String[]{"1"},
                new String[]{created.get(1).get("id")})));
        String delete = "DELETE FROM res_partner WHERE id IN (SELECT id FROM #TEMP)";
        execute(connection, delete);
        print(delete + " (BatchSize 2; partner 1 is the admin user's)", database.getResult());
        print("SELECT id, name FROM res_partner WHERE city = 'Tromso'", execute(connection, "SELECT id, name FROM res_partner WHERE city = 'Tromso'"));
    }

    /**
     * The host's dispatch of a statement: INSERT, UPDATE and DELETE to the write commands, a SELECT
     * through QueryExecutor.
     */
    static List<Row> execute(Connection connection, String sql) throws Exception {
        Context context = context(connection, sql);
        // The statement type comes from the Query that context() parsed, so the SQL is parsed
        // before dispatch. Any other type goes to QueryExecutor, which is handed the SQL text and
        // connection again.
        switch (((Query) context.getAttribute("query")).getStatement().getQueryType()) {
            case INSERT:
                return run(new OdooWriter(), context);
            case UPDATE:
                return run(new UpdateRecordCommand(), context);
            case DELETE:
                return run(new UnlinkCommand(), context);
            default:
                return List.of(QueryExecutor.execute(sql, connection));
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

    /**
     * Rows are read from the context after execute returns; using a fresh context per call keeps
     * them apart from earlier jobs.
     */
    static List<Row> run(Command command, Context context) throws Exception {
        command.execute(context);
        return context.getOutput();
    }

    static void print(String title, DataSet result) {
        System.out.println("-- " + title + "\n   " + Arrays.toString(result.getColumnNames()));
        result.getRows().forEach(row -> System.out.println("   " + Arrays.toString(row)));
    }

    /**
     * With no columns named, the whole row is printed. Otherwise a new Row holds just the named
     * columns, in the order given.
     */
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
