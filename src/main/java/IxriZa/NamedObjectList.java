package IxriZa;

public class NamedObjectList extends ObjectList {

    public NamedObjectList(NamedItem[] items) {
        super(items);
    }

    public NamedObjectList() {
        super(new NamedItem[0]);
    }

    public NamedItem getItem(int position) throws ProcessException {
        return (NamedItem) elementAt(position);
    }

    public NamedItem[] toArray() throws Exception {
        return items.toArray(new NamedItem[items.size()]);
    }

    /**
     * Matching ignores case; the first match wins, items whose lookup throws are skipped, and -1
     * means absent.
     */
    public int indexOfName(String name) {
        int total = count();
        for (int index = 0; index < total; index++) {
            try {
                if (StringUtils.equalsIgnoreCase(name, getItem(index).getName())) {
                    return index;
                }
            } catch (Exception e) {
            }
        }
        return -1;
    }

    /**
     * Nulls sort before non-null items, and two nulls compare equal.
     */
    public int compareItems(NamedItem o1, NamedItem o2) {
        if (o1 != null) {
            if (o2 != null) {
                return compareNames(o1.getName(), o2.getName());
            }
            return 1;
        } else if (o2 != null) {
            return -1;
        } else {
            return 0;
        }
    }

    protected String nameOf(NamedItem item) {
        return item.getName();
    }

    /**
     * Only the "CatalogName" category yields the name; any other gives an empty string.
     */
    protected String catalogNameOf(NamedItem item, String category) {
        if (StringUtils.equalsIgnoreCase("CatalogName", category)) {
            return item.getName();
        }
        return "";
    }

    /**
     * These overrides cast to NamedItem, so any other item type fails.
     */
    @Override
    protected String catalogNameOf(Object item, String category) {
        return catalogNameOf((NamedItem) item, category);
    }

    @Override
    protected String nameOf(Object item) {
        return nameOf((NamedItem) item);
    }

    @Override
    public int compare(Object o1, Object o2) {
        return compareItems((NamedItem) o1, (NamedItem) o2);
    }
}
