package IxriZa;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * A list of items reached by zero-based index, ordered by the list's compare and searched through
 * its nameOf and catalogNameOf hooks.
 */
public abstract class ObjectList implements Comparator<Object> {

    protected List<Object> items;

    protected ObjectList(Object[] items) {
        this.items = new ArrayList<>(Arrays.asList(items));
    }

    public int count() {
        return items.size();
    }

    public Object elementAt(int index) throws ProcessException {
        if (index < 0 || index >= items.size()) {
            throw ErrorFactory.create(ErrorCategory.CORE, "Invalid item index [{0}].", index);
        }
        return items.get(index);
    }

    /**
     * Orders the items with compare.
     */
    public void sort() {
        items.sort(this);
    }

    /**
     * The index of the first item whose name, or whose part (e.g. "CatalogName") when part is not
     * null, equals text without regard to case; -1 when none does.
     */
    public int indexOf(String text, String part) {
        for (int i = 0; i < items.size(); i++) {
            Object item = items.get(i);
            if (compareNames(part == null ? nameOf(item) : catalogNameOf(item, part), text) == 0) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Compares without regard to case; null sorts first.
     */
    protected int compareNames(String a, String b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        return a.compareToIgnoreCase(b);
    }

    protected abstract String nameOf(Object item);

    protected abstract String catalogNameOf(Object item, String category);
}
