package IxriZa;

import java.util.ArrayList;

/**
 * The LAG state: the values of a partition's rows so far. Its value is the one offset rows back,
 * or the default when there is none. setValue keeps only the last offset + 1 values;
 * setValueInFrame keeps them all, as the offset may change from row to row.
 */
public class NullWindowState extends WindowState {

    private final ArrayList<Object> values = new ArrayList<>();

    public NullWindowState(Object value) {
        super(value);
    }

    public void setValue(Object value, int offset, Object defaultValue) {
        setValueInFrame(value, offset, defaultValue);
        while (values.size() > offset + 1) {
            values.remove(0);
        }
    }

    public void setValueInFrame(Object value, int offset, Object defaultValue) {
        values.add(value);
        int back = values.size() - 1 - offset;
        setValue(back >= 0 ? values.get(back) : defaultValue);
    }
}
