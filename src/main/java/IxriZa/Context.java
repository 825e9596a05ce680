package IxriZa;

import java.util.Hashtable;

/**
 * What the host hands a command: named attributes ("connection", "query", "nameconvert") and the
 * response row being handled.
 */
public class Context {

    private final Hashtable<String, Object> attributes = new Hashtable<>();
    private Row currentRow;

    public Object getAttribute(String name) {
        return attributes.get(name);
    }

    public void setAttribute(String name, Object value) {
        attributes.put(name, value);
    }

    public Row currentRow() {
        return currentRow;
    }

    void setCurrentRow(Row row) {
        currentRow = row;
    }
}
