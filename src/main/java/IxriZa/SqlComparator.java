package IxriZa;

/**
 * Compares two values by a SQL operator: TRUE, FALSE, or null (unknown) when either value is
 * null, except for IS [NOT] DISTINCT FROM, where two nulls are alike. Numbers compare by value,
 * other values through Comparable on their own kind, else as text; LIKE matches % and _.
 */
public class SqlComparator {

    private final TypeConverter converter;

    public SqlComparator(TypeConverter converter) {
        this.converter = converter;
    }

    public Boolean compare(Object a, Object b, Operator operator) {
        if (operator == Operator.DISTINCT_FROM || operator == Operator.NOT_DISTINCT_FROM) {
            boolean same = a == null || b == null ? a == b : order(a, b) == 0;
            return operator == Operator.DISTINCT_FROM ? !same : same;
        }
        if (a == null || b == null) {
            return null;
        }
        switch (operator) {
            case EQUAL:
            case IN:
                return order(a, b) == 0;
            case NOT_EQUAL:
            case NOT_IN:
                return order(a, b) != 0;
            case SMALLER:
                return order(a, b) < 0;
            case SMALLER_EQUAL:
                return order(a, b) <= 0;
            case BIGGER:
                return order(a, b) > 0;
            case BIGGER_EQUAL:
                return order(a, b) >= 0;
            case LIKE:
                return a.toString().matches(likeRegex(b.toString()));
            default:
                throw new IllegalArgumentException("Unknown operator " + operator);
        }
    }

    /**
     * Negative, zero or positive as a sorts before, with or after b.
     */
    @SuppressWarnings("unchecked")
    public int order(Object a, Object b) {
        if (a instanceof Number && b instanceof Number || a instanceof Number && isNumber(b) || b instanceof Number && isNumber(a)) {
            return converter.toDecimal(a).compareTo(converter.toDecimal(b));
        }
        if (a instanceof Comparable && a.getClass().isInstance(b)) {
            return ((Comparable<Object>) a).compareTo(b);
        }
        return a.toString().compareTo(b.toString());
    }

    private static boolean isNumber(Object value) {
        return value.toString().trim().matches("[-+]?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?");
    }

    private static String likeRegex(String pattern) {
        StringBuilder regex = new StringBuilder("(?s)");
        for (char c : pattern.toCharArray()) {
            regex.append(c == '%' ? ".*" : c == '_' ? "." : java.util.regex.Pattern.quote(String.valueOf(c)));
        }
        return regex.toString();
    }
}
