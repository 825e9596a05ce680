package IxriZa;

import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Shared helpers of the Odoo commands: requests, the connection's metadata cache, a table's
 * columns and definition, what a metadata request asks for, the state a paged statement keeps,
 * JSON and SQL value types and the search operators a column takes.
 */
public class ColumnInfoFactory {

    public static HttpRequest createRequest(ConnectionInfo connectionInfo) {
        return new HttpRequest();
    }

    public static Object getCachedValue(MetadataCache cache, String key) {
        return cache.get(key);
    }

    public static void setCachedValue(MetadataCache cache, String key, String value) {
        cache.put(key, value);
    }

    /**
     * Numbers are written as JSON numbers and booleans as JSON booleans; other types take the
     * default.
     */
    public static ValueType valueTypeFor(int sqlType, ValueType defaultType) {
        switch (sqlType) {
            case Types.BIT:
            case Types.BOOLEAN:
                return ValueType.BOOLEAN;
            case Types.TINYINT:
            case Types.SMALLINT:
            case Types.INTEGER:
            case Types.BIGINT:
            case Types.REAL:
            case Types.FLOAT:
            case Types.DOUBLE:
            case Types.NUMERIC:
            case Types.DECIMAL:
                return ValueType.NUMBER;
            default:
                return defaultType;
        }
    }

    /**
     * Keeps the rows of a batch statement as the database's result: the id columns first, then
     * the other values the rows carry.
     */
    public static void writeResults(RangeVariable[] idFields, Database database, List<Row> rows) {
        LinkedHashSet<String> names = new LinkedHashSet<>();
        for (RangeVariable column : idFields) {
            names.add(column.getColumnName());
        }
        rows.forEach(row -> names.addAll(row.getValues().keySet()));
        List<String[]> values = new ArrayList<>();
        for (Row row : rows) {
            values.add(names.stream().map(row::get).toArray(String[]::new));
        }
        database.setResult(new DataSet(names.toArray(new String[0]), values));
    }

    /**
     * True when the comma-separated list names the operator, as in "=,!=,IN,NOT_IN".
     */
    public static boolean supportsOperator(String operators, Operator operator) {
        for (String name : StringUtil.split(StringUtil.defaultIfEmpty(operators, ""), ",")) {
            if (name.trim().equalsIgnoreCase(operator.getSymbol())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Resolves a condition of a column with a value or a list of values: the column is found by
     * its name, or by the property nameProperty, and the values must be literals. A column on the
     * right, or anything else, is not resolved.
     */
    public static boolean resolveOperands(ColumnCondition condition, LeafValue column, LeafValue parameter, RowSet columns,
            Operator operator, String nameProperty) throws ProcessException {
        if (!(condition.getLeft() instanceof ColumnReference)) {
            return false;
        }
        String name = ((ColumnReference) condition.getLeft()).getName();
        for (RangeVariable c : columns.toArray()) {
            if (StringUtil.equalsIgnoreCase(c.getColumnName(), name) || column.column == null && StringUtil.equalsIgnoreCase(c.getProperty(nameProperty), name)) {
                column.column = c;
            }
        }
        if (column.column == null) {
            return false;
        }
        column.value = column.column.getColumnName();
        Expression right = condition.getRight();
        if (right instanceof ExpressionList) {
            List<String> values = new ArrayList<>();
            for (Object value : (ExpressionList<?>) right) {
                if (!FieldValue.isConstant((Expression) value)) {
                    return false;
                }
                values.add(new FieldValue((Expression) value).toText(null));
            }
            parameter.setValues(values);
            return true;
        }
        parameter.value = new FieldValue(right).toText(null);
        return FieldValue.isConstant(right);
    }

    /**
     * The state of the paged statement the context runs, kept in the context between its calls.
     */
    public static PageInfo getPageInfo(Context context) {
        if (context.getAttribute("pageinfo") == null) {
            context.setAttribute("pageinfo", new PageInfo());
        }
        return (PageInfo) context.getAttribute("pageinfo");
    }

    public static RowSet getColumns(Context context, String table) throws ParseException2 {
        return new RowSet(((ConnectionInfo) context.getAttribute("connection")).getColumns(null, null, table));
    }

    /**
     * The table or view of that name; an unknown one is an error when it is required, else null.
     */
    public static ColumnInfo getDefinition(ConnectionInfo connection, String table, boolean required) throws ParseException2 {
        for (ColumnInfo[] list : new ColumnInfo[][]{connection.getTables(null, null, table), connection.getViews(null, null, table)}) {
            if (list.length > 0) {
                return list[0];
            }
        }
        if (required) {
            throw ErrorFactory.create(ErrorCategory.METADATA, "The table {0} does not exist.", table);
        }
        return null;
    }

    /**
     * Renames the columns of a row's column map that are known under the property to the column's
     * name, keeping their position.
     */
    public static void mapColumnNames(HashMap<String, Integer> columnMap, RowSet columns, String property, boolean ignoreCase) {
        for (RangeVariable column : columns.toArray()) {
            String name = column.getProperty(property);
            for (String key : new ArrayList<>(columnMap.keySet())) {
                if (name != null && (ignoreCase ? key.equalsIgnoreCase(name) : key.equals(name))) {
                    columnMap.put(column.getColumnName(), columnMap.remove(key));
                }
            }
        }
    }

    /**
     * True when the metadata request asks for tables: its TableType names TABLE, or none is given.
     */
    public static boolean isTableRequest(Context context) {
        String type = context.getParameters().getValue("TableType");
        return StringUtil.isEmpty(type) || StringUtil.containsAny(type, "TABLE", true);
    }

    public static boolean isViewRequest(Context context) {
        String type = context.getParameters().getValue("TableType");
        return StringUtil.isEmpty(type) || StringUtil.containsAny(type, "VIEW", true);
    }

    /**
     * The SQL type (java.sql.Types) of a column's data type name (string, integer, float, decimal,
     * boolean, date, datetime).
     */
    public static int sqlType(String dataTypeName) {
        switch (StringUtil.defaultIfEmpty(StringUtil.toLowerCase(dataTypeName), "string")) {
            case "integer":
                return Types.INTEGER;
            case "float":
                return Types.DOUBLE;
            case "decimal":
                return Types.DECIMAL;
            case "boolean":
                return Types.BOOLEAN;
            case "date":
                return Types.DATE;
            case "datetime":
                return Types.TIMESTAMP;
            default:
                return Types.VARCHAR;
        }
    }
}
