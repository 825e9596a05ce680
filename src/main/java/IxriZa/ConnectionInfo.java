package IxriZa;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * The options of one connection (Url, User, APIToken, Password, Database, ...), with the values
 * the driver derives from them (_url, _database, _localtime, _version) and a metadata cache.
 * Option names are matched without regard to case. Its tables, views and columns are listed by the
 * driver's own metadata commands and kept in the cache; the FieldReferences view is the driver's.
 */
public class ConnectionInfo {

    private final TreeMap<String, String> properties = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private final MetadataCache metadataCache = new MetadataCache();
    private final TypeProperties typeProperties = new TypeProperties();
    private final Database database = new Database();

    public String getProperty(String name) {
        return properties.get(name);
    }

    public void setProperty(String name, String value) {
        properties.put(name, value);
    }

    public Map<String, String> getProperties() {
        return properties;
    }

    public boolean getBoolean(String name, boolean defaultValue) {
        return StringUtil.toBoolean(getProperty(name), defaultValue);
    }

    public int getInt(String name, int defaultValue) {
        return StringUtil.toInt(getProperty(name), defaultValue);
    }

    public MetadataCache getMetadataCache() {
        return metadataCache;
    }

    /**
     * The result tables the connection holds.
     */
    public Database getDatabase() {
        return database;
    }

    public TypeProperties getTypeProperties() {
        return typeProperties;
    }

    /**
     * What runs queries on the connection.
     */
    public QueryService getService() {
        return new QueryService();
    }

    public ConnectionInfo getSettings() {
        return this;
    }

    public Locale getLocale() {
        return Locale.getDefault();
    }

    /**
     * The catalog the host names the connection's tables under (the Catalog option).
     */
    public String getCatalog() {
        return getProperty("Catalog");
    }

    public String getSchema() {
        return "Odoo";
    }

    /**
     * The models listed as TABLE, all or the one named.
     */
    public ColumnInfo[] getTables(String catalog, String schema, String table) throws ParseException2 {
        return listTables(table, "TABLE");
    }

    /**
     * The models listed as VIEW, all or the one named; without a schema also the driver's views.
     */
    public ColumnInfo[] getViews(String catalog, String schema, String table) throws ParseException2 {
        List<ColumnInfo> views = new ArrayList<>(List.of(listTables(table, "VIEW")));
        if (schema == null && (table == null || table.equalsIgnoreCase("FieldReferences"))) {
            views.add(new ColumnInfo("FieldReferences", "VIEW"));
        }
        return views.toArray(new ColumnInfo[0]);
    }

    private ColumnInfo[] listTables(String table, String type) throws ParseException2 {
        Row[] rows = (Row[]) metadataCache.get("tables");
        if (rows == null) {
            rows = run(new OdooTableMetaReader(), null);
            metadataCache.put("tables", rows);
        }
        List<ColumnInfo> tables = new ArrayList<>();
        for (Row row : rows) {
            if (type.equals(row.get("TableType")) && (table == null || table.equalsIgnoreCase(row.get("TableName")))) {
                tables.add(new ColumnInfo(row.get("TableName"), type, row));
            }
        }
        return tables.toArray(new ColumnInfo[0]);
    }

    /**
     * The columns of a table, as the column listing gives them.
     */
    public RangeVariable[] getColumns(String catalog, String schema, String table) throws ParseException2 {
        if ("FieldReferences".equalsIgnoreCase(table)) {
            return fieldReferencesColumns();
        }
        String key = "columns:" + table.toLowerCase(Locale.ROOT);
        RangeVariable[] columns = (RangeVariable[]) metadataCache.get(key);
        if (columns == null) {
            Row[] rows = run(new MetadataTableReader(), table);
            columns = new RangeVariable[rows.length];
            for (int i = 0; i < rows.length; i++) {
                columns[i] = new RangeVariable(rows[i].get("TableName"), rows[i].get("ColumnName"),
                        ColumnInfoFactory.sqlType(rows[i].get("DataTypeName")));
                for (Map.Entry<String, String> value : rows[i].getValues().entrySet()) {
                    columns[i].setProperty(value.getKey(), value.getValue());
                }
            }
            metadataCache.put(key, columns);
        }
        return columns;
    }

    private Row[] run(Command command, String tableName) throws ParseException2 {
        Context context = new Context();
        context.setAttribute("connection", this);
        if (tableName != null) {
            context.getParameters().setValue("TableName", tableName);
        }
        command.execute(context);
        return context.getOutput().toArray(new Row[0]);
    }

    private static RangeVariable[] fieldReferencesColumns() {
        RangeVariable[] columns = {new RangeVariable("FieldReferences", "ReferenceTable", Types.VARCHAR),
                new RangeVariable("FieldReferences", "ReferenceColumn", Types.VARCHAR),
                new RangeVariable("FieldReferences", "TargetTable", Types.VARCHAR),
                new RangeVariable("FieldReferences", "IsMultiValued", Types.BOOLEAN)};
        columns[0].setProperty("other:filterable", "true");
        columns[0].setProperty("other:supportedoperators", "=");
        columns[0].setProperty("other:isCaseInsensitiveEligible", "false");
        return columns;
    }
}
