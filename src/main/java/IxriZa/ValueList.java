package IxriZa;

import java.util.ArrayList;

/**
 * An ordered list of values: a row's column values, or a window function's states.
 */
public class ValueList extends ArrayList<Object> {

    public Object getItem(int index) {
        return get(index);
    }
}
