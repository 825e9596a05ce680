package IxriZa;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The elements a host registers by keyword, beyond the dialect's own.
 */
final class ElementRegistry {

    private static final Map<String, Object> ELEMENTS = new ConcurrentHashMap<>();

    static Map<String, Object> getElements() {
        return ELEMENTS;
    }
}
