package IxriZa;

import java.util.ArrayList;

/**
 * An ordered list of statement parts, itself a part (an IN list, an ORDER BY, ...).
 */
public class ExpressionList<E> extends ArrayList<E> implements Expression {

    /**
     * The element's value as an int: a literal's value, or the element itself.
     */
    public int getInt(int index) {
        Object item = get(index);
        if (item instanceof Expression && !((Expression) item).getValues().isEmpty()) {
            item = ((Expression) item).getValues().get(0);
        }
        return Integer.parseInt(String.valueOf(item).trim());
    }

    @Override
    public ExpressionList<?> getValues() {
        return this;
    }

    @Override
    public Object clone() {
        return super.clone();
    }
}
