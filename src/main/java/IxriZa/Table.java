package IxriZa;

/**
 * The table a statement works on.
 */
public class Table {

    private final String name;

    public Table(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
