package IxriZa;

import java.util.AbstractMap;

/**
 * Two values, held as a map entry (key and value).
 */
public class BasicPair extends AbstractMap.SimpleEntry<Object, Object> {

    public BasicPair(Object first, Object second) {
        super(first, second);
    }
}
