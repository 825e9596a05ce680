package IxriZa;

import java.util.HashMap;

/**
 * A row as a value: the column holding each value, by the key column of its name.
 */
public class OperandMap extends HashMap<KeyColumn, KeyColumn> {

    public KeyColumn getEntry(KeyColumn key) {
        return get(key);
    }
}
