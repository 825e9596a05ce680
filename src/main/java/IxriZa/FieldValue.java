package IxriZa;

/**
 * The value of a literal in a statement (a string, a number or TRUE/FALSE) or of a bound
 * @parameter; anything else, and NULL, has no value.
 */
public class FieldValue {

    private final Object value;

    public FieldValue(Expression expression) {
        Object v = null;
        if (isConstant(expression)) {
            try {
                v = ((BaseExpression) expression).evaluate(null, null);
            } catch (Exception e) {
                v = null;
            }
        }
        value = v;
    }

    public static boolean isConstant(Expression expression) {
        return expression instanceof StringConstant || expression instanceof NumberConstant || expression instanceof BooleanExpression
                || expression instanceof ParameterExpression;
    }

    public Object getObject() {
        return value;
    }

    public ValueType getType() {
        return value == null ? ValueType.NULL : value instanceof Number ? ValueType.NUMBER
                : value instanceof Boolean ? ValueType.BOOLEAN : ValueType.STRING;
    }

    public String toText(String defaultValue) {
        return value == null ? defaultValue : value.toString();
    }

    public int toInt(int defaultValue) {
        return value instanceof Number ? ((Number) value).intValue() : StringUtil.toInt(toText(null), defaultValue);
    }

    public Integer toInteger(Integer defaultValue) {
        return value == null ? defaultValue : Integer.valueOf(toInt(defaultValue));
    }

    public double toDouble(double defaultValue) {
        return value instanceof Number ? ((Number) value).doubleValue() : StringUtil.parseDouble(toText(null), defaultValue);
    }

    public boolean toBoolean(boolean defaultValue) {
        return value instanceof Boolean ? (Boolean) value : StringUtil.toBoolean(toText(null), defaultValue);
    }
}
