package IxriZa;

import java.util.Comparator;
import java.util.List;

/**
 * The dialect's comparison and conversion for compiled parts (sorted maps, row sets, operands,
 * window functions): values compare through SqlComparator.order, lists item by item, and nulls
 * sort after every value.
 */
public class CompileContext {

    private final TypeConverter converter = new TypeConverter();
    private final SqlComparator comparator = new SqlComparator(converter);

    public TypeConverter getConverter() {
        return converter;
    }

    public Comparator<Object> getComparator() {
        return this::compare;
    }

    public int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == b ? 0 : a == null ? 1 : -1;
        }
        if (a instanceof List && b instanceof List) {
            List<?> x = (List<?>) a, y = (List<?>) b;
            for (int i = 0; i < Math.min(x.size(), y.size()); i++) {
                int c = compare(x.get(i), y.get(i));
                if (c != 0) {
                    return c;
                }
            }
            return Integer.compare(x.size(), y.size());
        }
        return comparator.order(a, b);
    }
}
