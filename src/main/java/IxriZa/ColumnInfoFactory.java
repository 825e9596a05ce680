package IxriZa;

import java.sql.Types;

/**
 * Shared helpers of the Odoo commands: requests, the connection's metadata cache, JSON value types
 * and the search operators a column takes.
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

    public static boolean resolveOperands(ColumnCondition condition, LeafValue column, LeafValue parameter, RowSet columns,
            Operator operator, String nameProperty) throws ProcessException {
        throw ErrorFactory.create(ErrorCategory.SQL, "Conditions cannot be resolved until the query model is joined");
    }
}
