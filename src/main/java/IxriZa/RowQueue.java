package IxriZa;

import java.util.ArrayDeque;
import java.util.TreeSet;

/**
 * Rows in the order they were added. Membership (contains, addIfNew) is by the dialect's
 * comparison and covers every row added since the last clear, polled or not.
 */
class RowQueue extends ArrayDeque<ValueList> {

    private final TreeSet<ValueList> members;

    RowQueue(CompileContext context) {
        members = new TreeSet<>(context.getComparator());
    }

    @Override
    public boolean add(ValueList row) {
        members.add(row);
        return super.add(row);
    }

    public boolean addIfNew(ValueList row) {
        return !members.contains(row) && add(row);
    }

    @Override
    public boolean contains(Object row) {
        return members.contains(row);
    }

    @Override
    public void clear() {
        members.clear();
        super.clear();
    }
}
