package IxriZa;

import java.sql.Types;

/**
 * Rules on SQL types (java.sql.Types codes; 5000-5003 are the unsigned TINYINT, SMALLINT, INTEGER
 * and BIGINT): which are sized, their default sizes, and which type wins when two meet.
 * TypeResolver and TypeUtils are the same rules under the names their callers use.
 */
public class SqlTypes {

    /**
     * Lowest first, after SQL Server's data type precedence, each unsigned type just above its
     * signed one; types not listed rank below all.
     */
    private static final int[] PRECEDENCE = {Types.CHAR, Types.VARCHAR, Types.LONGVARCHAR, Types.NCHAR, Types.NVARCHAR,
            Types.BIT, Types.BOOLEAN, Types.TINYINT, 5000, Types.SMALLINT, 5001, Types.INTEGER, 5002, Types.BIGINT, 5003,
            Types.DECIMAL, Types.NUMERIC, Types.REAL, Types.FLOAT, Types.DOUBLE, Types.TIME, Types.DATE, Types.TIMESTAMP};

    private static int rank(int type) {
        for (int i = 0; i < PRECEDENCE.length; i++) {
            if (PRECEDENCE[i] == type) {
                return i;
            }
        }
        return -1;
    }

    /**
     * True when the candidate type outranks the current one.
     */
    public static boolean isGreater(int current, int candidate) {
        return rank(candidate) > rank(current);
    }

    /**
     * The type two operands meet in: the higher ranked, the first on a tie.
     */
    public static int commonType(int a, int b) {
        return isGreater(a, b) ? b : a;
    }

    public static boolean hasPrecision(int type) {
        return hasScale(type) || type == Types.CHAR || type == Types.VARCHAR || type == Types.NCHAR || type == Types.NVARCHAR;
    }

    public static boolean hasScale(int type) {
        return type == Types.DECIMAL || type == Types.NUMERIC;
    }

    /**
     * {precision, scale} of the type: the given ones, else the type's defaults. The connection,
     * length and flag do not change them here.
     */
    public static int[] defaultProperties(ConnectionInfo connection, int type, Integer precision, Integer scale,
            Integer length, boolean flag) {
        int p = switch (type) {
            case Types.BIT, Types.BOOLEAN -> 1;
            case Types.TINYINT, 5000 -> 3;
            case Types.SMALLINT, 5001 -> 5;
            case Types.REAL -> 7;
            case Types.INTEGER, 5002 -> 10;
            case Types.FLOAT, Types.DOUBLE -> 15;
            case Types.BIGINT -> 19;
            case 5003 -> 20;
            case Types.DECIMAL, Types.NUMERIC -> 38;
            default -> hasPrecision(type) ? 2000 : 0;
        };
        return new int[]{precision != null ? precision : p, scale != null ? scale : hasScale(type) ? 10 : 0};
    }
}
