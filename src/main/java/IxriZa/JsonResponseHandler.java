package IxriZa;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * Parses a response body into the document that response paths start from: the body is the
 * element "json", so "/json" is the whole body. A body that is not JSON is kept as text.
 */
public class JsonResponseHandler {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    public JsonNode parse(String body) {
        ObjectNode document = JsonNodeFactory.instance.objectNode();
        try {
            document.set("json", MAPPER.readTree(body));
        } catch (Exception e) {
            document.put("json", body);
        }
        return document;
    }
}
