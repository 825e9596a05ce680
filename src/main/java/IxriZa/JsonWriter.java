/*
 * Each put splits its path into name and index steps, walks down from a root object creating
 * missing containers, and sets the last step to a node built from the text and its ValueType;
 * JsonTransform.select reads back with the same steps and child.
 */
package IxriZa;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.NullNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Builds a JSON document by paths such as "/json/domain[0][2]" or "/json/vals_list[3]/name":
 * "/json" is the document, names are object members, and "[n]" are array slots, created as the
 * path needs them.
 */
public class JsonWriter {

    /**
     * A step is either a run with no slash or bracket, taken as a member name, or a bracketed
     * decimal index; "/json/vals_list[3]/name" gives json, vals_list, 3, name.
     */
    private static final Pattern STEP = Pattern.compile("([^/\\[\\]]+)|\\[(\\d+)\\]");
    private final ObjectNode root = JsonNodeFactory.instance.objectNode();

    public void put(String path, String value, ValueType type) {
        List<Object> steps = steps(path);
        JsonNode node = root;
        for (int i = 0; i < steps.size() - 1; i++) {
            JsonNode child = child(node, steps.get(i));
            // A NullNode counts as missing, so a slot padded with null by an earlier, higher index
            // is replaced by a container.
            if (child == null || child.isNull()) {
                // The kind of container comes from the next step: an Integer index needs an array,
                // a name needs an object.
                child = steps.get(i + 1) instanceof Integer
                        ? JsonNodeFactory.instance.arrayNode() : JsonNodeFactory.instance.objectNode();
                set(node, steps.get(i), child);
            }
            node = child;
        }
        set(node, steps.get(steps.size() - 1), toNode(value, type));
    }

    /**
     * An empty array at the path.
     */
    public void putArray(String path) {
        // Writing slot 0 creates the array the way put creates containers; removeAll then empties
        // it, and also empties an array that already held elements.
        put(path + "[0]", null, ValueType.STRING);
        JsonNode array = JsonTransform.select(root, path);
        ((ArrayNode) array).removeAll();
    }

    @Override
    public String toString() {
        JsonNode json = root.get("json");
        return json == null ? "{}" : json.toString();
    }

    static List<Object> steps(String path) {
        List<Object> steps = new ArrayList<>();
        Matcher m = STEP.matcher(path);
        while (m.find()) {
            steps.add(m.group(1) != null ? m.group(1) : Integer.valueOf(m.group(2)));
        }
        return steps;
    }

    static JsonNode child(JsonNode node, Object step) {
        return step instanceof Integer ? node.get((Integer) step) : node.get((String) step);
    }

    private static void set(JsonNode node, Object step, JsonNode value) {
        if (step instanceof Integer) {
            ArrayNode array = (ArrayNode) node;
            // Setting index 3 on an empty array first adds nulls at 0, 1 and 2, so the slot exists
            // for set.
            while (array.size() <= (Integer) step) {
                array.addNull();
            }
            array.set((Integer) step, value);
        } else {
            ((ObjectNode) node).set((String) step, value);
        }
    }

    private static JsonNode toNode(String value, ValueType type) {
        if (value == null) {
            return NullNode.getInstance();
        }
        if (type == ValueType.NUMBER && !value.isEmpty()) {
            // Whole-number text such as "-42" becomes a long node; other text such as "12.50" goes
            // through BigDecimal and keeps its scale. Empty NUMBER text falls through to a text
            // node.
            return value.matches("-?\\d+") ? JsonNodeFactory.instance.numberNode(Long.parseLong(value))
                    : JsonNodeFactory.instance.numberNode(new BigDecimal(value));
        }
        if (type == ValueType.BOOLEAN) {
            return JsonNodeFactory.instance.booleanNode(StringUtil.toBoolean(value, false));
        }
        return JsonNodeFactory.instance.textNode(value);
    }
}
