/*
 * Tests the write commands against two `OdooStandIn` servers, one reporting version 19.0 and one
 * 17.0: `OdooWriter` for INSERT, `UpdateRecordCommand` for UPDATE and `UnlinkCommand` for DELETE.
 * Both servers start once before all tests and are ended after. Each test gets a connection
 * through `OdooReadTest.connection`, runs a statement through `OdooReadTest.run`, and checks the
 * returned rows as text or reads the records back with a SELECT through `QueryExecutor`. Because
 * the servers are shared, records a test creates stay visible to later tests.
 */
package IxriZa;

import static IxriZa.OdooReadTest.connection;
import static IxriZa.OdooReadTest.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Types;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.stream.Collectors;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The write jobs against the stand-in: INSERT, UPDATE and DELETE, single and from a held table, on
 * JSON-2 (19.0), and UPDATE on XML-RPC (17.0).
 */
class OdooWriteTest {

    static OdooStandIn odoo19;
    static OdooStandIn odoo17;

    @BeforeAll
    static void start() throws Exception {
        odoo19 = new OdooStandIn("--version", "19.0");
        odoo17 = new OdooStandIn("--version", "17.0");
    }

    @AfterAll
    static void stop() {
        odoo19.close();
        odoo17.close();
    }

    static String values(List<Row> rows) {
        return rows.stream().map(r -> r.getValues().toString()).collect(Collectors.joining(" "));
    }

    /**
     * The rows the driver's SELECT gives, each with its values by name.
     */
    static String read(String sql, Connection connection) throws Exception {
        // Copying into a `TreeMap` sorts the values by column name, so the text does not depend on
        // map order; no rows gives "".
        return Arrays.stream(QueryExecutor.execute(sql, connection)).map(r -> new TreeMap<>(r.getValues()).toString()).collect(Collectors.joining(" "));
    }

    static String insert(Connection connection, String name) throws Exception {
        // The second row holds the new id; the first is the affected-rows row.
        return run(new OdooWriter(), connection, "INSERT INTO res_partner (name) VALUES ('" + name + "')").get(1).get("id");
    }

    @Test
    void insertConvertsTheValuesByColumnTypeAndReturnsTheNewId() throws Exception {
        // The default zone is set to Tokyo (UTC+9) so date conversion shows in the result, and
        // restored in finally so later tests are not affected.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        try {
            Connection connection = connection(odoo19);
            List<Row> rows = run(new OdooWriter(), connection, "INSERT INTO res_partner (name, color, credit_limit, is_company, date, "
                    + "category_id) VALUES ('Zoe', 4, 12.5, true, '2024-05-01 08:00:00', '1,2')");
            String id = rows.get(1).get("id");
            assertEquals("{@affectedrows=1} {id=" + id + "}", values(rows));
            // The expected 2024-04-30 matches moving 08:00 Tokyo back nine hours to 23:00 the day
            // before; with `ConvertDateTimeToGMT` set, 2024-05-01 is expected.
            assertEquals("{category_id=1,2, color=4, credit_limit=12.5, date=2024-04-30, id=" + id + ", is_company=true, name=Zoe}",
                    read("SELECT name, color, credit_limit, is_company, date, category_id FROM res_partner WHERE id = " + id, connection));
            Connection gmt = connection(odoo19, "ConvertDateTimeToGMT", "true");
            id = run(new OdooWriter(), gmt, "INSERT INTO res_partner (name, date) VALUES ('Yul', '2024-05-01 08:00:00')").get(1).get("id");
            assertEquals("{date=2024-05-01, id=" + id + "}", read("SELECT date FROM res_partner WHERE id = " + id, gmt));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    void insertReadsTheRecordBackWithExpandReferencesAndRefusesOne2many() throws Exception {
        List<Row> rows = run(new OdooWriter(), connection(odoo19, "ExpandReferences", "true"),
                "INSERT INTO res_partner (name, category_id) VALUES ('Xia', '1,2')");
        String id = rows.get(1).get("id");
        // With `ExpandReferences`, the many2many value '1,2' gives one row per category, with
        // `id:multi` as id:category, and the affected count is those two rows.
        assertEquals("{@affectedrows=2} {id=" + id + ", id:multi=" + id + ":1} {id=" + id + ", id:multi=" + id + ":2}", values(rows));
        // The stand-in has no one2many field, so a column is described as one.
        Connection connection = connection(odoo19);
        // The test relies on the writer seeing these changed column objects when it checks the
        // later INSERT.
        for (RangeVariable column : connection.getColumns(null, null, "res_partner")) {
            column.setProperty("DataSourceDataType", column.getColumnName().equals("city") ? "one2many" : column.getProperty("DataSourceDataType"));
        }
        ProcessException e = assertThrows(ProcessException.class,
                () -> run(new OdooWriter(), connection, "INSERT INTO res_partner (name, city) VALUES ('W', 'x')"));
        assertEquals("393220 Error with field city: Writing to one2many fields is not currently supported", e.getCode() + " " + e.getMessage());
        // A column without an internal name is written under its own name.
        JsonWriter json = new JsonWriter();
        // A `RangeVariable` built directly has no internal name; the path "/json/vals" nests the
        // values under "vals".
        OdooUtils.writeFieldValues(json, new Hashtable<>(Map.of("city", new FieldEntry("city", "Oslo", Operator.EQUAL,
                new RangeVariable("res_partner", "city", Types.VARCHAR)))), connection, false, "/json/vals");
        assertEquals("{\"vals\":{\"city\":\"Oslo\"}}", json.toString());
    }

    @Test
    void insertFromAHeldTableGoesInBatches() throws Exception {
        // With `BatchSize` 2, the three held rows go as a batch of two and a batch of one.
        Connection connection = connection(odoo19, "BatchSize", "2");
        connection.getDatabase().put("#TEMP", new DataSet(new String[]{"name", "city"},
                List.of(new String[]{"B1", "Turku"}, new String[]{"B2", "Turku"}, new String[]{"B3", "Turku"})));
        run(new OdooWriter(), connection, "INSERT INTO res_partner (name, city) SELECT name, city FROM #TEMP");
        DataSet result = connection.getDatabase().getResult();
        String ids = read("SELECT id FROM res_partner WHERE city = 'Turku'", connection);
        assertEquals("[id, AffectedRows, Success]", Arrays.toString(result.getColumnNames()));
        // The result's ids must equal, in the same order, the ids a read of all Turku partners
        // finds.
        assertEquals(ids, result.getRows().stream().map(r -> "{id=" + r[0] + "}").collect(Collectors.joining(" ")));
        // The third row, sent in the second batch, reports one affected row and success.
        assertEquals("[1, true]", Arrays.toString(Arrays.copyOfRange(result.getRows().get(2), 1, 3)));
    }

    @Test
    void updateOnJson2WritesTheRecordItsIdFinds() throws Exception {
        Connection connection = connection(odoo19);
        assertEquals("{@affectedrows=1} {id=2}",
                values(run(new UpdateRecordCommand(), connection, "UPDATE res_partner SET city = 'Lyon', category_id = '2' WHERE id = 2")));
        assertEquals("{category_id=2, city=Lyon, id=2}", read("SELECT city, category_id FROM res_partner WHERE id = 2", connection));
        // A filter with no id equality, and an id that no record has, both leave every record
        // unchanged.
        for (String where : new String[]{"name = 'Carla'", "id = 99"}) {
            assertEquals("{@affectedrows=0}", values(run(new UpdateRecordCommand(), connection, "UPDATE res_partner SET city = 'x' WHERE " + where)));
        }
    }

    @Test
    void onlyAnEqualIdThatIsNotNegatedIsTheStatementsId() throws Exception {
        Connection connection = connection(odoo19);
        // `IN`, `<>`, `NOT` and `>` are none of them a plain id equality, so neither UPDATE nor
        // DELETE touches a record.
        for (String where : new String[]{"id IN (3)", "id <> 3", "NOT id = 3", "id > 2"}) {
            assertEquals("{@affectedrows=0}", values(run(new UpdateRecordCommand(), connection, "UPDATE res_partner SET city = 'W' WHERE " + where)), where);
            assertEquals("{@affectedrows=0}", values(run(new UnlinkCommand(), connection, "DELETE FROM res_partner_category WHERE " + where)), where);
        }
        // the id is written into the search as it stands, so 'abc' is a column the table lacks
        ParseException2 e = assertThrows(ParseException2.class, () -> run(new UnlinkCommand(), connection, "DELETE FROM res_partner_category WHERE id = 'abc'"));
        assertEquals("Invalid column name 'abc' for table 'res_partner_category'.", e.getMessage());
        // Confirms nothing changed: no partner got city W and both categories remain.
        assertEquals("", read("SELECT id FROM res_partner WHERE city = 'W'", connection));
        assertEquals("{id=1} {id=2}", read("SELECT id FROM res_partner_category", connection));
    }

    @Test
    void emptyNumberValuesAreWrittenAsTheyAre() throws Exception {
        Connection connection = connection(odoo19);
        // An empty string for the integer column `color` is accepted on both INSERT and UPDATE.
        List<Row> rows = run(new OdooWriter(), connection, "INSERT INTO res_partner (name, color) VALUES ('X2', '')");
        assertEquals("{@affectedrows=1}", values(rows.subList(0, 1)));
        String id = rows.get(1).get("id");
        assertEquals("{@affectedrows=1} {id=" + id + "}", values(run(new UpdateRecordCommand(), connection, "UPDATE res_partner SET color = '' WHERE id = " + id)));
    }

    @Test
    void aRecordCreatedArchivedIsCountedWithExpandReferences() throws Exception {
        Connection connection = connection(odoo19, "ExpandReferences", "true");
        List<Row> rows = run(new OdooWriter(), connection, "INSERT INTO res_partner (name, active) VALUES ('Old', false)");
        // The archived record still counts as one affected row with its id, but `id:multi` comes
        // back null.
        assertEquals("{@affectedrows=1} {id=" + rows.get(1).get("id") + ", id:multi=null}", values(rows));
        connection.getDatabase().put("#TEMP", new DataSet(new String[]{"name", "active"},
                List.of(new String[]{"Old2", "false"}, new String[]{"New2", "true"})));
        run(new OdooWriter(), connection, "INSERT INTO res_partner (name, active) SELECT name, active FROM #TEMP");
        // Two held rows, one inactive and one active, are expected to yield exactly one result
        // row.
        assertEquals(1, connection.getDatabase().getResult().getRows().size());
    }

    @Test
    void updateBelow19GoesThroughXmlRpcWrite() throws Exception {
        Connection connection = connection(odoo17);
        // The same checks as on the 19.0 server, with integer and boolean columns added.
        assertEquals("{@affectedrows=1} {id=2}", values(run(new UpdateRecordCommand(), connection,
                "UPDATE res_partner SET city = 'Lyon', color = 9, is_company = true, category_id = '2' WHERE id = 2")));
        assertEquals("{category_id=2, city=Lyon, color=9, id=2, is_company=true}",
                read("SELECT city, color, is_company, category_id FROM res_partner WHERE id = 2", connection));
        for (String where : new String[]{"name = 'Carla'", "id = 99"}) {
            assertEquals("{@affectedrows=0}", values(run(new UpdateRecordCommand(), connection, "UPDATE res_partner SET city = 'x' WHERE " + where)));
        }
    }

    @Test
    void deleteOneRecord() throws Exception {
        Connection connection = connection(odoo19);
        // A fresh record is deleted so that the shared fixture records stay in place.
        String id = insert(connection, "Gone");
        assertEquals("{@affectedrows=1} {id=" + id + "}", values(run(new UnlinkCommand(), connection, "DELETE FROM res_partner WHERE id = " + id)));
        assertEquals("", read("SELECT id FROM res_partner WHERE id = " + id, connection));
        // Deleting an id that is already gone gives zero affected rows rather than an error.
        assertEquals("{@affectedrows=0}", values(run(new UnlinkCommand(), connection, "DELETE FROM res_partner WHERE id = " + id)));
    }

    @Test
    void deleteFromAHeldTableGoesOnPastAFailingBatch() throws Exception {
        // `BatchSize` 1 sends each held id in its own batch, so the refused id fails alone and the
        // rest still go through.
        Connection connection = connection(odoo19, "BatchSize", "1");
        String a = insert(connection, "A");
        String b = insert(connection, "B");
        // Partner 1 is the admin user's, which the server refuses to delete.
        connection.getDatabase().put("#TEMP", new DataSet(new String[]{"id"}, List.of(new String[]{b}, new String[]{"1"}, new String[]{a})));
        run(new UnlinkCommand(), connection, "DELETE FROM res_partner WHERE id IN (SELECT id FROM #TEMP)");
        List<String[]> rows = connection.getDatabase().getResult().getRows();
        // The delete result has a different column order from the INSERT result.
        assertEquals("[id, Success, ErrorMessage, AffectedRows]", Arrays.toString(connection.getDatabase().getResult().getColumnNames()));
        // The failed row for id 1 comes first in the result, although it is second in #TEMP.
        assertTrue(rows.get(0)[2].startsWith("Failed to delete: The operation cannot be completed"), rows.get(0)[2]);
        assertEquals("[" + a + ", true, null, 1] [" + b + ", true, null, 1]",
                Arrays.toString(rows.get(1)) + " " + Arrays.toString(rows.get(2)));
        // Of the three ids, only partner 1 remains.
        assertEquals("{id=1, name=Acme}", read("SELECT name FROM res_partner WHERE id IN (1, " + a + ", " + b + ")", connection));
    }
}
