package IxriZa;

import java.util.ArrayList;

/**
 * An ordered list of statement parts.
 */
public class ExpressionList<E> extends ArrayList<E> {

    public int getInt(int index) {
        return Integer.parseInt(String.valueOf(get(index)).trim());
    }
}
