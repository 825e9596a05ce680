package IxriZa;

/**
 * A column as the optimizer keys conditions by: its name, equal and ordered by name (toString),
 * and the index it gets in its table.
 */
public class ColumnRef {

    private final String name;
    private int index = -1;

    public ColumnRef(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ColumnRef && name.equals(((ColumnRef) other).name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
