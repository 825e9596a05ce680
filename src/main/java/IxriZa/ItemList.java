package IxriZa;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A list of columns, reached by zero-based index or by name; a miss is reported through
 * throwInvalidIndex or throwInvalidName.
 */
public abstract class ItemList {

    protected List<RangeVariable> items;

    protected ItemList(RangeVariable[] items) {
        this.items = new ArrayList<>(Arrays.asList(items));
    }

    public int getCount() {
        return items.size();
    }

    public void addItem(RangeVariable item) {
        items.add(item);
    }

    public Object getItem(int index) throws ParseException2 {
        if (index < 0 || index >= items.size()) {
            throwInvalidIndex(index);
        }
        return items.get(index);
    }

    /**
     * The first item whose name matches, without regard to case.
     */
    public Object getItem(String name) throws ParseException2 {
        for (RangeVariable item : items) {
            if (matchesItem(item, 0, "true", name)) {
                return item;
            }
        }
        throwInvalidName(name);
        return null;
    }

    /**
     * True when the item's name equals the text, without regard to case unless ignoreCase is
     * "false".
     */
    protected boolean matchesItem(Object item, int mode, String ignoreCase, String searchFor) {
        String name = getItemName(item);
        return StringUtil.toBoolean(ignoreCase, true) ? StringUtil.equalsIgnoreCase(name, searchFor)
                : name != null && name.equals(searchFor);
    }

    protected abstract String getItemPart(Object item, String part);

    protected abstract String getItemName(Object item);

    public abstract int compare(Object item1, Object item2);

    public abstract String getCustomData(int index, String key) throws ParseException2;

    public abstract String getCustomData(String name, String key) throws ParseException2;

    protected abstract void throwInvalidIndex(int index) throws ParseException2;

    protected abstract void throwInvalidName(String name) throws ParseException2;

    /**
     * Compares without regard to case; null sorts first.
     */
    protected int compareText(String a, String b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        return a.compareToIgnoreCase(b);
    }
}
