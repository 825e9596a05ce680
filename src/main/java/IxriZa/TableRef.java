package IxriZa;

/**
 * A table named in a statement.
 */
public class TableRef {

    private final String name;

    public TableRef(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
