/*
 * Runs metadata readers, queries and domain builders against two local OdooStandIn servers, one
 * reporting 19.0 and one 17.0, and mostly repeats each check on both, so the JSON and XML-RPC
 * paths must give the same rows. Commands go through run, which places the connection, the parsed
 * query and input pairs in a fresh Context and returns its output rows; plain SELECTs go through
 * QueryExecutor. Several tests inspect the search domain built from a WHERE clause, showing which
 * conditions reach the server and which are applied to the rows afterwards. Both servers are
 * started once and closed after all tests.
 */
package IxriZa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The read and metadata jobs against the stand-in, on JSON-2 (19.0) and XML-RPC (17.0).
 */
class OdooReadTest {

    /**
     * Started once in start and shared by every test; the 17.0 server is the one answering over
     * XML-RPC.
     */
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

    /**
     * Resolves a connection from the server's context, with the given option name, value pairs
     * overriding its defaults.
     */
    static Connection connection(OdooStandIn odoo, String... options) {
        return new ConnectionResolver(odoo.context(options)).resolve();
    }

    /**
     * Runs a command as the host does, with the query and the inputs given as name, value pairs.
     */
    static List<Row> run(Command command, Connection connection, String sql, String... inputs) throws Exception {
        // The command reads everything from this context and writes its rows into the context's
        // output.
        Context context = new Context();
        context.setAttribute("connection", connection);
        if (sql != null) {
            // Only set when given, since the metadata readers run without a query.
            context.setAttribute("query", Query.parse(sql));
        }
        // Inputs are read two at a time as name and value, so an odd count would run past the
        // array.
        for (int i = 0; i < inputs.length; i += 2) {
            context.getParameters().setValue(inputs[i], inputs[i + 1]);
        }
        command.execute(context);
        return context.getOutput();
    }

    /**
     * Rows keyed by the given column in row order; a repeated key keeps its first row.
     */
    static Map<String, Row> byName(List<Row> rows, String column) {
        return rows.stream().collect(Collectors.toMap(r -> r.get(column), r -> r, (a, b) -> a, LinkedHashMap::new));
    }

    /**
     * The id of every row, joined with commas, for example "2,3".
     */
    static String ids(String sql, Connection connection) throws Exception {
        return java.util.Arrays.stream(QueryExecutor.execute(sql, connection)).map(r -> r.get("id")).collect(Collectors.joining(","));
    }

    /**
     * Models become tables named with underscores for dots, and res_country is listed as a VIEW
     * where res_partner is an insertable, updateable TABLE.
     */
    @Test
    void modelsAreListedAsTablesAndViewsByTheUsersAccessRules() throws Exception {
        for (OdooStandIn odoo : List.of(odoo19, odoo17)) {
            Map<String, Row> tables = byName(run(new OdooTableMetaReader(), connection(odoo), null), "TableName");
            assertEquals("[res_groups, res_users, res_partner, res_partner_category, res_country]", tables.keySet().toString());
            Row partner = tables.get("res_partner");
            assertEquals("TABLE true true false Odoo", String.join(" ", partner.get("TableType"), partner.get("IsInsertable"),
                    partner.get("IsUpdateable"), partner.get("IsDeletable"), partner.get("BaseSchemaName")));
            assertEquals("VIEW", tables.get("res_country").get("TableType"));
            // ShowParameterizedTables adds further models to the list, and CheckPermissions false
            // lists ir_model as a TABLE.
            assertTrue(byName(run(new OdooTableMetaReader(), connection(odoo, "ShowParameterizedTables", "true"), null), "TableName")
                    .containsKey("ir_actions_act__window"));
            Map<String, Row> unchecked = byName(run(new OdooTableMetaReader(), connection(odoo, "CheckPermissions", "false"), null), "TableName");
            assertEquals("TABLE", unchecked.get("ir_model").get("TableType"));
        }
    }

    @Test
    void columnsCarryTypesKeysReferencesAndFlags() throws Exception {
        for (OdooStandIn odoo : List.of(odoo19, odoo17)) {
            Map<String, Row> columns = byName(run(new MetadataTableReader(), connection(odoo), null, "TableName", "res_partner"), "ColumnName");
            // id is the key, name is required and write_date read-only; name supports =, != and
            // LIKE, and credit_limit maps to float.
            assertEquals("true false", columns.get("id").get("IsKey") + " " + columns.get("name").get("IsKey"));
            assertEquals("true true", columns.get("name").get("IsRequired") + " " + columns.get("write_date").get("IsReadOnly"));
            assertEquals("=,!=,LIKE float", columns.get("name").get("other:supportedoperators") + " " + columns.get("credit_limit").get("DataTypeName"));
            // A many2one field is an integer column whose References names the target table and
            // which is filtered through parent_id.id. A read-only parent_id_label column carries
            // the related record's name and points back to parent_id through internalcolumnname.
            Row parent = columns.get("parent_id");
            assertEquals("integer many2one [res_partner].id parent_id.id Odoo", String.join(" ", parent.get("DataTypeName"),
                    parent.get("DataSourceDataType"), parent.get("References"), parent.get("other:filtername"), parent.get("BaseSchemaName")));
            assertEquals("parent_id true", columns.get("parent_id_label").get("internalcolumnname") + " " + columns.get("parent_id_label").get("IsReadOnly"));
            // Computed fields such as __last_update appear only with AllowComputedFields, and
            // ExpandReferences puts an id:multi column first.
            assertFalse(columns.containsKey("__last_update"));
            List<Row> expanded = run(new MetadataTableReader(), connection(odoo, "ExpandReferences", "true", "AllowComputedFields", "true"),
                    null, "TableName", "res_partner");
            assertEquals("id:multi", expanded.get(0).get("ColumnName"));
            assertTrue(byName(expanded, "ColumnName").containsKey("__last_update"));
        }
    }

    @Test
    void fieldReferencesListTheRelationalColumns() throws Exception {
        for (OdooStandIn odoo : List.of(odoo19, odoo17)) {
            // Only relational columns are listed, one per field, with IsMultiValued telling a
            // many2many from a many2one; without a WHERE, four come back across the tables.
            List<Row> refs = run(new ReferenceTableLoader(), connection(odoo), "SELECT * FROM FieldReferences WHERE ReferenceTable = 'res_partner'");
            assertEquals("[{ReferenceTable=res_partner, ReferenceColumn=category_id, TargetTable=res_partner_category, IsMultiValued=true}, "
                    + "{ReferenceTable=res_partner, ReferenceColumn=parent_id, TargetTable=res_partner, IsMultiValued=false}]",
                    refs.stream().map(Row::getValues).collect(Collectors.toList()).toString());
            assertEquals(4, run(new ReferenceTableLoader(), connection(odoo), "SELECT * FROM FieldReferences").size());
        }
    }

    @Test
    void rowsAreReadWithFiltersOrderPagesAndCounts() throws Exception {
        for (OdooStandIn odoo : List.of(odoo19, odoo17)) {
            Connection paged = connection(odoo, "PageSize", "2");
            // PageSize 2 still returns all four matches, so later pages are fetched, and lowercase
            // 'berlin' matches because equality ignores case.
            Row[] rows = QueryExecutor.execute("SELECT name, parent_id, category_id FROM res_partner WHERE city = 'berlin' OR color > 1 ORDER BY name DESC", paged);
            assertEquals("Eve,Carla,Bob Smith,Acme", java.util.Arrays.stream(rows).map(r -> r.get("name")).collect(Collectors.joining(",")));
            // A many2one value is the target id, with its name in the _label column; an empty
            // many2many is an empty string, and a filled one lists ids with commas, as "1,2".
            assertEquals("3 Carla ", rows[0].get("parent_id") + " " + rows[0].get("parent_id_label") + " " + rows[1].get("category_id"));
            assertEquals("1,2", rows[2].get("category_id"));
            // LIMIT and OFFSET apply to the ordered result: one row is skipped and two are taken.
            assertEquals("1,5", ids("SELECT name, date FROM res_partner ORDER BY date LIMIT 2 OFFSET 1", paged));
            assertEquals("4", QueryExecutor.execute("SELECT COUNT(*) AS n FROM res_partner", paged)[0].get("n"));
            // Without an alias the count column is named COUNT(*).
            assertEquals("{COUNT(*)=4}", QueryExecutor.execute("SELECT COUNT(*) FROM res_partner", paged)[0].getValues().toString());
            // A table alias qualifies the columns without changing the result.
            assertEquals("2,3", ids("SELECT p.id, p.name FROM res_partner p WHERE p.color > 3", paged));
            assertEquals("1", QueryExecutor.execute("SELECT COUNT(*) AS n FROM res_partner WHERE is_company = true", paged)[0].get("n"));
            assertEquals("2,3", ids("SELECT id FROM res_partner WHERE id IN (2, 3)", paged));
            Connection archived = connection(odoo, "IncludeArchived", "true");
            // IncludeArchived brings in rows whose active is false, here id 4 beside id 2.
            assertEquals("2,4", ids("SELECT name, active FROM res_partner WHERE parent_id = 1", archived));
        }
        // Two sort keys apply left to right: the company first, then the names in descending
        // order.
        assertEquals("1,5,3,2", ids("SELECT name FROM res_partner ORDER BY is_company DESC, name DESC", connection(odoo19)));
        // ExpandReferences gives one row per many2many value, so id 2 with categories 1 and 2
        // becomes the rows 2:1 and 2:2.
        Row[] expanded = QueryExecutor.execute("SELECT id, category_id FROM res_partner WHERE id = 2", connection(odoo19, "ExpandReferences", "true"));
        assertEquals("2:1=1 2:2=2", expanded[0].get("id:multi") + "=" + expanded[0].get("category_id") + " "
                + expanded[1].get("id:multi") + "=" + expanded[1].get("category_id"));
    }

    @Test
    void conditionsSelectTheSameRowsOnBothProtocols() throws Exception {
        // Each pair is a WHERE clause and the ids it must select on both servers; string
        // comparisons ignore case, and NOT, <>, IN, numeric and date comparisons must all agree
        // across the two protocols.
        String[][] cases = {
                {"NOT (city = 'Paris' AND color < 5)", "1,2,3"},
                {"NOT NOT city = 'paris'", "3,5"},
                {"city <> 'BERLIN'", "3,5"},
                {"NOT (city <> 'BERLIN')", "1,2"},
                {"parent_id = 1", "2"},
                {"color IN (2, 7) OR name LIKE 'b%'", "2,3,5"},
                {"color NOT IN (2, 7) AND color != 5", "1"},
                {"credit_limit <= 75.25 AND date >= '2024-01-01'", "5"},
                {"NOT date < '2024-01-01'", "1,5"},
                {"__last_update > '2024-03-02 00:00:00'", "2,5"}};
        for (OdooStandIn odoo : List.of(odoo19, odoo17)) {
            // AllowComputedFields makes __last_update usable in the last case, as it is hidden
            // otherwise.
            Connection connection = connection(odoo, "ConvertDateTimeToGMT", "true", "AllowComputedFields", "true");
            for (String[] c : cases) {
                assertEquals(c[1], ids("SELECT id FROM res_partner WHERE " + c[0], connection), c[0]);
            }
            // SELECT * must filter exactly as a named column list does.
            assertEquals("3,5", ids("SELECT * FROM res_partner WHERE city = 'paris'", connection));
            // the driver's own id:multi column is not asked of the server
            assertEquals(odoo == odoo19 ? "2,2" : "2", ids("SELECT * FROM res_partner WHERE id = 2", connection(odoo, "ExpandReferences", "true")));
        }
    }

    @Test
    void conditionsLeftOutOfTheDomainAreAppliedToTheRows() throws Exception {
        // Conditions on terms kept out of the search domain, such as category_id or the label
        // column, must still select these ids once the rows are filtered after reading, alone or
        // mixed with NOT and OR.
        String[][] cases = {
                {"category_id = 2", "2,5"},
                {"date IS NULL", "2"},
                {"parent_id_label = 'Carla'", "5"},
                {"city IN ('Paris', 'Lyon')", "3,5"},
                {"4 > color", "1,5"},
                {"NOT (category_id = 2 OR color < 2)", "1,2"},
                {"category_id = 2 OR city = 'berlin'", "1,2,5"}};
        for (OdooStandIn odoo : List.of(odoo19, odoo17)) {
            Connection connection = connection(odoo);
            for (String[] c : cases) {
                assertEquals(c[1], ids("SELECT id FROM res_partner WHERE " + c[0], connection), c[0]);
            }
            // COUNT counts the rows left after that filtering, two here.
            assertEquals("2", QueryExecutor.execute("SELECT COUNT(*) AS n FROM res_partner WHERE category_id = 1", connection)[0].get("n"));
            Row[] rows = QueryExecutor.execute("SELECT name FROM res_partner WHERE category_id = 2 ORDER BY name LIMIT 1 OFFSET 1", connection);
            // LIMIT and OFFSET apply after the filtering, and category_id, read only for the
            // filter, is left out of the output row.
            assertEquals("1 Eve false", rows.length + " " + rows[0].get("name") + " " + rows[0].getValues().containsKey("category_id"));
            assertEquals("4", ids("SELECT id FROM res_partner WHERE active = false", connection(odoo, "IncludeArchived", "true")));
        }
    }

    /**
     * NOT over a conjunction becomes an OR of two negations, and the whole is joined to parent_id
     * = 1 by a leading &.
     */
    @Test
    void negationsArePushedDownByDeMorgan() throws Exception {
        Context context = odoo19.context();
        Connection connection = new ConnectionResolver(context).resolve();
        OdooUtils.initConnection(context, connection);
        Query query = Query.parse("SELECT name FROM res_partner WHERE NOT (name = 'a' AND color > 2) AND parent_id = 1");
        OdooSearchVisitor visitor = OdooUtils.newSearchVisitor(query, ColumnInfoFactory.getColumns(context, "res_partner"), null, null, false, null);
        visitor.setModelResolver(new NameConverter(connection, true));
        visitor.parse();
        JsonWriter body = new JsonWriter();
        OdooUtils.writeDomainAndFields(body, visitor.getOperators(), visitor.getFieldNames(), visitor.getFilterMap(), false);
        // The domain is in prefix form: & and | take the next two operands and ! the next one.
        // name = 'a' becomes =ilike, parent_id is matched on parent_id.id, and the order defaults
        // to id asc.
        assertEquals("{\"domain\":[\"&\",\"|\",\"!\",[\"name\",\"=ilike\",\"a\"],\"!\",[\"color\",\">\",2],[\"parent_id.id\",\"=\",1]],"
                + "\"fields\":[\"name\"],\"order\":\"id asc\"}", body.toString());
        // The request path names the model with dots and the search_read method.
        assertEquals("json/2/res.partner/search_read", visitor.getRequestPath());
    }

    /**
     * The XML-RPC domain of a condition, as the query paths and values written into the options.
     */
    static String xmlRpcDomain(String where) throws Exception {
        // Uses the 17.0 server, so the domain is built in its XML-RPC form.
        Connection connection = connection(odoo17);
        SearchQuery search = new SearchQuery();
        search.configurePaged(Query.parse("SELECT name FROM res_partner WHERE " + where), connection, -1, 100, false, null);
        // getDomain is null when nothing of the condition is sent to the server, which the test
        // below shows for a negated AND.
        if (search.getDomain() == null) {
            return null;
        }
        Row options = new Row();
        search.getDomain().write(options);
        StringBuilder domain = new StringBuilder();
        // queryvalues holds the count, and querypaths#i and queryvalues#i the i-th entry counted
        // from 1; the repeated /array/data/value segments are dropped so each path reads as
        // [term][position]/type.
        for (int i = 1; i <= options.getInt("queryvalues"); i++) {
            domain.append(options.get("querypaths#" + i).replaceAll("/array/data/value", "")).append('=').append(options.get("queryvalues#" + i)).append(' ');
        }
        return domain.toString().trim();
    }

    @Test
    void xmlRpcDomainsMirrorSwappedOperandsAndNegateOnlyWholeConditions() throws Exception {
        // A literal on the left is mirrored: 3 < color is sent as color > 3.
        assertEquals("[0][0]/string=color [0][1]/string=> [0][2]/int=3", xmlRpcDomain("3 < color"));
        // NOT over an AND that involves category_id gets no domain at all; a negation is sent only
        // when every term under it can be.
        assertNull(xmlRpcDomain("NOT (name = 'a' AND category_id = 1)"));
        // NOT over an OR whose two terms can both be sent goes whole: ! then |, then the two
        // leaves.
        assertEquals("[0]/string=! [1]/string=| [2][0]/string=name [2][1]/string==ilike [2][2]/string=a "
                + "[3][0]/string=parent_id.id [3][1]/string== [3][2]/int=1", xmlRpcDomain("NOT (name = 'a' OR parent_id = 1)"));
    }

    @Test
    void termsSideBySideAreOneOperandOfOrAndNot() throws Exception {
        // Terms added to one SearchFilter are joined by an implied &, which is written out when
        // the filter becomes an operand, so or() yields | & a b c and not() yields ! & a b.
        SearchFilter both = new SearchFilter();
        both.add("name", "=", "a");
        both.add("color", ">", 2);
        SearchFilter other = new SearchFilter();
        other.add("city", "=", "x");
        StringBuilder domain = new StringBuilder();
        for (SearchFilter filter : List.of(SearchFilter.or(both, other), both.not())) {
            Row options = new Row();
            filter.write(options);
            for (int i = 1; i <= options.getInt("queryvalues"); i++) {
                domain.append(options.get("queryvalues#" + i)).append(' ');
            }
        }
        assertEquals("| & name = a color > 2 city = x ! & name = a color > 2", domain.toString().trim());
    }

    @Test
    void theQuerysLimitHoldsWithoutAPageLimit() throws Exception {
        // A page size of -1 sets no page limit, yet the query's LIMIT 2 still becomes the second
        // flag written.
        SearchQuery search = new SearchQuery();
        search.configurePaged(Query.parse("SELECT name FROM res_partner LIMIT 2"), connection(odoo17), -1, -1, false, null);
        Row flags = new Row();
        search.writeFlags(flags, false);
        assertEquals("limit=2", flags.get("flagnames#2") + "=" + flags.get("flagvalues#2"));
    }

    @Test
    void errorsNameTheKeyTheTableTheColumnAndTheServersReason() throws Exception {
        // A refused key on the 17.0 server surfaces as the login error on the first query.
        ParseException2 e = assertThrows(ParseException2.class, () -> QueryExecutor.execute("SELECT name FROM res_partner", connection(odoo17, "APIToken", "wrong")));
        assertEquals("Unable to login to Odoo, please check username and password 327683", e.getMessage() + " " + e.getCode());
        for (OdooStandIn odoo : List.of(odoo19, odoo17)) {
            // Each failure names its object: an unknown table, an order on a field that is not
            // stored, an unknown column in the select list, SUM read as a column name, and an
            // unknown filter column, whose text differs by protocol because the server's reason is
            // passed on.
            e = assertThrows(ParseException2.class, () -> QueryExecutor.execute("SELECT name FROM res_country_state", connection(odoo)));
            assertEquals("The table res_country_state does not exist.", e.getMessage());
            e = assertThrows(ParseException2.class, () -> QueryExecutor.execute("SELECT name FROM res_partner ORDER BY __last_update",
                    connection(odoo, "AllowComputedFields", "true")));
            assertEquals("Cannot order res.partner by '__last_update': not a stored field", e.getMessage());
            e = assertThrows(ParseException2.class, () -> QueryExecutor.execute("SELECT id, nickname FROM res_partner WHERE id = 1", connection(odoo)));
            assertEquals("Invalid column name 'nickname' for table 'res_partner'.", e.getMessage());
            e = assertThrows(ParseException2.class, () -> QueryExecutor.execute("SELECT SUM(color) FROM res_partner", connection(odoo)));
            assertEquals("Invalid column name 'SUM' for table 'res_partner'.", e.getMessage());
            e = assertThrows(ParseException2.class, () -> QueryExecutor.execute("SELECT name FROM res_partner WHERE nickname = 'x'", connection(odoo)));
            assertTrue(e.getMessage().startsWith(odoo == odoo19 ? "Invalid column name 'nickname'" : "Invalid field 'nickname' in leaf"), e.getMessage());
        }
    }

    @Test
    void rowSetFindsColumnsByOneBasedIndexAndByTableAndName() throws Exception {
        // Column lookups by name ignore case, as NAME finds name.
        RowSet columns = new RowSet(new RangeVariable[]{new RangeVariable("res_partner", "id", 4), new RangeVariable("res_partner", "name", 12)});
        columns.getColumn("NAME").setProperty("internalcolumnname", "name");
        // getColumnName takes a one-based index while indexOf returns a zero-based one, so name is
        // 2 for the first and 1 for the second.
        assertEquals("id name 12", columns.getColumnName(1) + " " + columns.getColumnName(2) + " " + columns.getType(2));
        assertEquals("name", columns.getCustomData("name", "internalcolumnname"));
        assertEquals("name", columns.findColumn("res_partner", "name").getColumnName());
        assertNull(columns.findColumn("res_users", "name"));
        assertEquals(1, columns.indexOf(null, "name"));
        // Index 3 is past the two columns, and the message shows it zero-based as [2].
        ParseException2 e = assertThrows(ParseException2.class, () -> columns.getColumn(3));
        assertEquals("Invalid column index [2] for table 'res_partner'.", e.getMessage());
    }

    @Test
    void odooErrorsCarryTheirCodeCategoryAndStatus() {
        // httpError keeps the status in http.status_code with category HTTP, and 503 and 404 get
        // different codes.
        ProcessException server = OdooErrors.httpError("Database not available", 503);
        assertEquals("262149 HTTP 503", server.getCode() + " " + server.getCategory() + " " + server.getProperty("http.status_code"));
        assertEquals(262146, OdooErrors.httpError("Not Found", 404).getCode());
        // dataSourceError fills {0} in the pattern with the argument, so "Bad {0}" with "value"
        // gives "Bad value".
        ProcessException source = OdooErrors.dataSourceError(327683, "Bad {0}", "value");
        assertEquals("Bad value 327683 DATA_SOURCE", source.getMessage() + " " + source.getCode() + " " + source.getCategory());
        // OdooException and OdooDefaultException are SshException types; the first carries the
        // given message and code.
        SshException odoo = new OdooException(new IllegalStateException(), 12, "Odoo failed");
        assertEquals("Odoo failed 12", odoo.getMessage() + " " + odoo.getCode());
        assertTrue(new OdooDefaultException() instanceof SshException);
    }

    @Test
    void eachResponseElementIsOneJsonColumn() throws Exception {
        Context context = odoo19.context();
        Connection connection = new ConnectionResolver(context).resolve();
        OdooUtils.initConnection(context, connection);
        JsonResultWriter writer = new JsonResultWriter();
        writer.initialize(context);
        // RAW mode hands each element under /json to the callback as one JSON string column, with
        // no per-field columns.
        JsonTransform elements = OdooUtils.createQuery(context, ctx -> writer.processRow(ctx.currentRow()), "/json", null);
        elements.setMode(TransformMode.RAW);
        // The request goes straight to search_read on res.country asking only for code, and id
        // comes back anyway.
        HttpRequest request = new HttpRequest(OdooUtils.buildRequest(connection, "json/2/res.country/search_read"), elements, false);
        request.setBody("{\"fields\":[\"code\"]}");
        request.execute();
        assertEquals("[{JSON={\"id\":1,\"code\":\"DE\"}}, {JSON={\"id\":2,\"code\":\"FR\"}}]",
                context.getOutput().stream().map(Row::getValues).collect(Collectors.toList()).toString());
    }

    @Test
    void searchReadMergesTheSearchWithTheRequestsFilterableParts() throws Exception {
        SearchReadRunner runner = new SearchReadRunner(connection(odoo19));
        // A WHERE the server can filter gives hasSearchFilter true and only the needed columns, id
        // and name; SELECT * sets includeAll with a single * column; comparing two columns gives
        // neither flag.
        MergedResultSet filtered = (MergedResultSet) runner.runSearch(Query.parse("SELECT name FROM res_partner WHERE city = 'Paris'"));
        assertEquals("2 true false [id, name]", filtered.rows.size() + " " + filtered.hasSearchFilter + " " + filtered.includeAll + " "
                + filtered.columns.stream().map(RangeVariable::getName).sorted().collect(Collectors.toList()));
        MergedResultSet all = (MergedResultSet) runner.runSearch(Query.parse("SELECT * FROM res_partner"));
        assertEquals("4 false true [*]", all.rows.size() + " " + all.hasSearchFilter + " " + all.includeAll + " "
                + all.columns.stream().map(RangeVariable::getName).collect(Collectors.toList()));
        MergedResultSet computed = (MergedResultSet) runner.runSearch(Query.parse("SELECT * FROM res_partner WHERE city = name"));
        assertEquals("false false", computed.hasSearchFilter + " " + computed.includeAll);
    }

    /**
     * A ResultJson with the given status whose Where list holds one entry.
     */
    static ResultJson result(ResultStatus status, String where) {
        return new ResultJson() {
            public ResultStatus getStatus() {
                return status;
            }

            public List<Object> getErrors() {
                return null;
            }

            public java.util.Hashtable<QueryProperty, List<Object>> getMultiValues() {
                java.util.Hashtable<QueryProperty, List<Object>> values = new java.util.Hashtable<>();
                values.put(QueryProperty.Where, List.of(where));
                return values;
            }

            public java.util.Hashtable<Object, Object> getValues() {
                return new java.util.Hashtable<>();
            }
        };
    }

    @Test
    void combinedResultsTakeTheStatusOfBothSides() {
        // Two Partial results give Partial, with both Where lists merged in order. The other cases
        // pin the mixes: Partial with Complete gives Complete, None with Complete gives Partial
        // when the first flag is true and None when it is false, and two Complete give None when
        // the second flag is true.
        CombinedResultJson partial = new CombinedResultJson(result(ResultStatus.Partial, "a"), result(ResultStatus.Partial, "b"), true, false);
        assertEquals("Partial {Where=[a, b]}", partial.getStatus() + " " + partial.getMultiValues());
        assertEquals(ResultStatus.Complete, new CombinedResultJson(result(ResultStatus.Partial, "a"), result(ResultStatus.Complete, "b"), true, false).getStatus());
        assertEquals(ResultStatus.Partial, new CombinedResultJson(result(ResultStatus.None, "a"), result(ResultStatus.Complete, "b"), true, false).getStatus());
        assertEquals(ResultStatus.None, new CombinedResultJson(result(ResultStatus.None, "a"), result(ResultStatus.Complete, "b"), false, false).getStatus());
        assertEquals(ResultStatus.None, new CombinedResultJson(result(ResultStatus.Complete, "a"), result(ResultStatus.Complete, "b"), true, true).getStatus());
    }

    @Test
    void aReportsSingleFieldTakesItsTypeFromTheQuerysColumns() throws Exception {
        // Only a single-column query gets a field type, INTEGER for color; the result is kept and
        // returned again on the next load, and two columns give null.
        Query report = Query.parse("SELECT color AS c FROM res_partner WHERE id = 1");
        ReportFieldLoader loader = new ReportFieldLoader(new ReportContext(report));
        Result type = loader.load(new DataParams(connection(odoo19)));
        assertEquals(java.sql.Types.INTEGER, type.type);
        assertTrue(type == loader.load(new DataParams(connection(odoo19))));
        assertNull(new ReportFieldLoader(new ReportContext(Query.parse("SELECT name, color FROM res_partner"))).load(new DataParams(connection(odoo19))));
    }

    @Test
    void parametersStandForTheValuesTheHostBinds() throws Exception {
        for (OdooStandIn odoo : List.of(odoo19, odoo17)) {
            // The @ placeholders take the values put into the query's parameters map; city Paris
            // with color above 5 leaves one row.
            Query query = Query.parse("SELECT name FROM res_partner WHERE city = @city AND color > @color");
            query.getParameters().put("city", "Paris");
            query.getParameters().put("color", 5);
            Row[] rows = QueryExecutor.execute(query, connection(odoo));
            assertEquals(List.of("Carla"), java.util.Arrays.stream(rows).map(r -> r.get("name")).collect(Collectors.toList()));
        }
    }

    @Test
    void aJsonFieldIsReadAsOneValue() throws Exception {
        // A JSON field arrives as one serialized string, and a record without it gives null.
        Row[] rows = QueryExecutor.execute("SELECT name, data FROM res_country", connection(odoo19));
        assertEquals("{\"iso3\":\"DEU\",\"eu\":true}", rows[0].get("data"));
        assertNull(rows[1].get("data"));
    }
}
