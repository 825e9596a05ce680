package IxriZa;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Types;

/**
 * Converts values to the Java value of a SQL type (java.sql.Types), and reads truth values.
 */
public class TypeConverter {

    /**
     * Booleans as they are, numbers as non-zero, text as "true"/"false"/"1"/"0"/"yes"/"no"; other
     * values, and null, give the default.
     */
    public boolean toBoolean(Object value, boolean defaultValue) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue() != 0;
        }
        return value == null ? defaultValue : StringUtil.toBoolean(value.toString().trim(), defaultValue);
    }

    /**
     * The value as an int; null gives the default.
     */
    public int toInt(Object value, int defaultValue) {
        return value == null ? defaultValue : toDecimal(value).intValue();
    }

    /**
     * The value as the type's Java value (String, Integer, Long, Double, Float, BigDecimal with the
     * scale, Boolean); null stays null, and types without a conversion keep the value.
     */
    public Object convert(Object value, int type, int scale, Object format) {
        if (value == null) {
            return null;
        }
        switch (type) {
            case Types.CHAR:
            case Types.VARCHAR:
            case Types.LONGVARCHAR:
            case Types.NVARCHAR:
                return value.toString();
            case Types.TINYINT:
            case Types.SMALLINT:
            case Types.INTEGER:
                return toDecimal(value).intValue();
            case Types.BIGINT:
                return toDecimal(value).longValue();
            case Types.REAL:
                return toDecimal(value).floatValue();
            case Types.FLOAT:
            case Types.DOUBLE:
                return toDecimal(value).doubleValue();
            case Types.DECIMAL:
            case Types.NUMERIC:
                return toDecimal(value).setScale(scale, RoundingMode.HALF_UP);
            case Types.BIT:
            case Types.BOOLEAN:
                return toBoolean(value, false);
            default:
                return value;
        }
    }

    /**
     * Numbers by value, text read as a number; null and other text give the default.
     */
    public static double toDouble(Object value, double defaultValue) {
        return value instanceof Number ? ((Number) value).doubleValue()
                : value == null ? defaultValue : StringUtil.parseDouble(value.toString(), defaultValue);
    }

    BigDecimal toDecimal(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value ? BigDecimal.ONE : BigDecimal.ZERO;
        }
        return value instanceof BigDecimal ? (BigDecimal) value : new BigDecimal(value.toString().trim());
    }
}
