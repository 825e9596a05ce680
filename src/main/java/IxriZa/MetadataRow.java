package IxriZa;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One row of named text values, in the order they were set. Row is the same row under the name
 * most callers use. A row may match names without regard to case, hold repeated values ("k#1",
 * "k#2", ... with their count under "k"), or stand for a status (a code and a text) instead of
 * values.
 */
public class MetadataRow {

    private HashMap<String, String> values = new LinkedHashMap<>();
    private boolean ignoreCase;
    private boolean statusRow;
    private String statusCode;
    private String statusText;

    public HashMap<String, String> getValues() {
        return values;
    }

    public void setValues(HashMap values) {
        this.values = values;
    }

    public void setIgnoreCase(boolean ignoreCase) {
        this.ignoreCase = ignoreCase;
    }

    public String getValue(String name) {
        return values.get(key(name));
    }

    public String get(String name) {
        return getValue(name);
    }

    public String getString(String name) {
        return getValue(name);
    }

    /**
     * The value as a number, 0 when it is missing; for a repeated value, its count.
     */
    public int getInt(String name) {
        return StringUtil.toInt(getValue(name), 0);
    }

    public void setValue(String name, String value) {
        values.put(key(name), value);
    }

    public void set(String name, String value) {
        setValue(name, value);
    }

    /**
     * Appends a repeated value: addValue("k#", v) sets "k#n" for the next n and the count under "k".
     */
    public void addValue(String name, String value) {
        String base = StringUtil.removeTrailing(name, "#");
        int count = getInt(base) + 1;
        setValue(base + "#" + count, value);
        setValue(base, StringUtil.valueOf(count));
    }

    /**
     * Removes the value, and the repeated values under it.
     */
    public void remove(String name) {
        for (int i = getInt(name); i > 0; i--) {
            values.remove(key(name + "#" + i));
        }
        values.remove(key(name));
    }

    public String[] getColumnNames() {
        return values.keySet().toArray(new String[0]);
    }

    /**
     * The position of each column by name.
     */
    public HashMap<String, Integer> getColumnMap() {
        HashMap<String, Integer> map = new LinkedHashMap<>();
        for (String name : values.keySet()) {
            map.put(name, map.size());
        }
        return map;
    }

    /**
     * Puts the columns named in the map in its order, before any others.
     */
    public void setColumnMap(HashMap<String, Integer> map) {
        List<String> names = new ArrayList<>(map.keySet());
        names.sort((a, b) -> map.get(a) - map.get(b));
        LinkedHashMap<String, String> ordered = new LinkedHashMap<>();
        for (String name : names) {
            ordered.put(name, values.get(name));
        }
        for (Map.Entry<String, String> e : values.entrySet()) {
            ordered.putIfAbsent(e.getKey(), e.getValue());
        }
        values = ordered;
    }

    public boolean isStatusRow() {
        return statusRow;
    }

    public void setStatusRow(boolean statusRow) {
        this.statusRow = statusRow;
    }

    public String getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }

    public String getStatusText() {
        return statusText;
    }

    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }

    private String key(String name) {
        if (ignoreCase && name != null && !values.containsKey(name)) {
            for (String k : values.keySet()) {
                if (name.equalsIgnoreCase(k)) {
                    return k;
                }
            }
        }
        return name;
    }
}
