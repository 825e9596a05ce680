package IxriZa;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * One row of named text values, in the order they were set. Row is the same row under the name
 * most callers use.
 */
public class MetadataRow {

    private HashMap<String, String> values = new LinkedHashMap<>();

    public HashMap<String, String> getValues() {
        return values;
    }

    public void setValues(HashMap values) {
        this.values = values;
    }

    public String getValue(String name) {
        return values.get(name);
    }

    public void setValue(String name, String value) {
        values.put(name, value);
    }
}
