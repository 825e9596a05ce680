package IxriZa;

/**
 * A SQL value with its type (java.sql.Types; -99 unknown). setValue and setValueDirect both
 * replace the value here; a subclass may refuse one of them.
 */
public class DataValue {

    private Object value;
    private final int type;

    public DataValue() {
        this(null, -99, false);
    }

    /**
     * The flag is not used by the value itself.
     */
    public DataValue(Object value, int type, boolean flag) {
        this.value = value;
        this.type = type;
    }

    public Object getValue() {
        return value;
    }

    public int getType() {
        return type;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public void setValueDirect(Object value) {
        this.value = value;
    }
}
