package IxriZa;

import com.fasterxml.jackson.databind.JsonNode;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Turns the elements at the given paths of a response into rows for a callback: an array gives
 * one row per element, anything else one row. An object's members become the row's values, nested
 * names joined with the separator; a scalar element is the value "json". Unless arrays are
 * expanded, an array of scalars is one value joined with ",". A path ending in "/*" gives one row
 * per member of the object there, the member's name under the name its element map gives. With
 * properties in use, a member whose path ("/json/name") they list is kept whole, as JSON text,
 * under the name they give it (a JSON field's value).
 */
public class JsonTransform {

    private final Context context;
    private TransformCallback callback;
    private char separator = '_';
    private TransformMode mode = TransformMode.STANDARD;
    private boolean expandArrays;
    private Hashtable properties;
    private boolean useProperties;
    private List<String> paths;
    private Hashtable<String, String> elementMap = new Hashtable<>();

    public JsonTransform(Context context) {
        this.context = context;
    }

    public void setCallback(TransformCallback callback) {
        this.callback = callback;
    }

    public void setSeparator(char separator) {
        this.separator = separator;
    }

    public void setMode(TransformMode mode) {
        this.mode = mode;
    }

    public void setExpandArrays(boolean expandArrays) {
        this.expandArrays = expandArrays;
    }

    public void setProperties(Hashtable properties) {
        this.properties = properties;
    }

    /**
     * Rows hold their values as text, so there are no types to infer either way.
     */
    public void setInferTypes(boolean inferTypes) {
    }

    public void setUseProperties(boolean useProperties) {
        this.useProperties = useProperties;
    }

    public void setPaths(List<String> paths) {
        this.paths = paths;
    }

    public void setElementMap(Hashtable<String, String> elementMap) {
        this.elementMap = elementMap;
    }

    /**
     * Hands each row of the document to the callback, as the context's current row.
     */
    public void transform(JsonNode document) throws ParseException2 {
        for (String path : paths) {
            boolean members = path.endsWith("/*");
            JsonNode node = select(document, members ? path.substring(0, path.length() - 2) : path);
            if (node == null) {
                continue;
            }
            Iterator<String> names = node.fieldNames();
            for (JsonNode element : node.isArray() || members ? node : List.of(node)) {
                Row row = new Row();
                if (members) {
                    row.setValue(elementMap.getOrDefault(path, "name"), names.next());
                }
                if (mode == TransformMode.RAW) {
                    row.setValue("json", element.toString());
                } else if (element.isObject()) {
                    flatten(row, "", element);
                } else {
                    row.setValue("json", text(element));
                }
                context.setCurrentRow(row);
                try {
                    callback.handleRow(context);
                } catch (ProcessException e) {
                    throw ErrorFactory.toException(e);
                }
            }
        }
    }

    static JsonNode select(JsonNode document, String path) {
        JsonNode node = document;
        for (Object step : JsonWriter.steps(path)) {
            node = node == null ? null : JsonWriter.child(node, step);
        }
        return node;
    }

    private void flatten(Row row, String prefix, JsonNode object) {
        Iterator<Map.Entry<String, JsonNode>> fields = object.fields();
        while (fields.hasNext()) {
            Map.Entry<String, JsonNode> field = fields.next();
            String name = prefix + field.getKey();
            JsonNode value = field.getValue();
            String whole = useProperties ? (String) properties.get("/json/" + name) : null;
            if (whole != null) {
                row.setValue(whole, value.isNull() ? null : value.toString());
            } else if (value.isObject()) {
                flatten(row, name + separator, value);
            } else if (value.isArray() && !expandArrays && allScalars(value)) {
                StringBuilder joined = new StringBuilder();
                for (JsonNode item : value) {
                    joined.append(joined.length() > 0 ? "," : "").append(text(item));
                }
                row.setValue(name, joined.toString());
            } else {
                row.setValue(name, text(value));
            }
        }
    }

    private static boolean allScalars(JsonNode array) {
        for (JsonNode item : array) {
            if (item.isContainerNode()) {
                return false;
            }
        }
        return true;
    }

    private static String text(JsonNode value) {
        if (value.isNull()) {
            return null;
        }
        return value.isValueNode() ? value.asText() : value.toString();
    }
}
