/*
 * Keeps items and tags in two lists that add always grows together, so one index reads an item and
 * its tag; the one-argument add stores a null tag.
 */
package IxriZa;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of strings, each with a tag.
 */
class StringList {
    private final List<String> items = new ArrayList<>();
    private final List<Object> tags = new ArrayList<>();

    void add(String item) {
        add(item, null);
    }

    void add(String item, Object tag) {
        items.add(item);
        tags.add(tag);
    }

    int size() {
        return items.size();
    }

    String get(int index) {
        return items.get(index);
    }

    Object getTag(int index) {
        return tags.get(index);
    }
}
