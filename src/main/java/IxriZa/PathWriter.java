package IxriZa;

import java.util.ArrayList;
import java.util.List;

/**
 * Writes values as the XML-RPC paths of a request: a string, number, boolean, date or no value
 * under "<path>/<type>", a list as an array of its items. Date values are local times sent as UTC
 * when localtime is set. A path not starting with "/" is taken under the base.
 */
public class PathWriter {

    private final boolean localtime;
    private String base = "";
    private final List<String[]> entries = new ArrayList<>();

    public PathWriter(boolean localtime) {
        this.localtime = localtime;
    }

    public void setBase(String base) {
        this.base = base;
    }

    public void put(String path, Object value) {
        path = path.startsWith("/") ? path : base + path;
        if (value instanceof List) {
            List<?> items = (List<?>) value;
            if (items.isEmpty()) {
                add(path + "/array/data", "");
            }
            for (int i = 0; i < items.size(); i++) {
                put(path + "/array/data/value[" + i + "]", items.get(i));
            }
        } else if (value == null) {
            add(path + "/nil", "");
        } else if (value instanceof Boolean) {
            add(path + "/boolean", (Boolean) value ? "1" : "0");
        } else if (value instanceof Integer || value instanceof Long) {
            add(path + "/int", value.toString());
        } else if (value instanceof Number) {
            add(path + "/double", value.toString());
        } else if (value instanceof DateValue) {
            add(path + "/dateTime.iso8601", (localtime ? ((DateValue) value).toUtc() : (DateValue) value).format("yyyyMMdd'T'HH:mm:ss"));
        } else {
            add(path + "/string", value.toString());
        }
    }

    private void add(String path, String value) {
        entries.add(new String[]{path, value});
    }

    /**
     * Appends each path and its value to the row as repeated values under the two keys.
     */
    public void writeTo(Row row, String pathKey, String valueKey) {
        for (String[] entry : entries) {
            row.addValue(pathKey + "#", entry[0]);
            row.addValue(valueKey + "#", entry[1]);
        }
    }
}
