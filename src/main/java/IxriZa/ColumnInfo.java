package IxriZa;

/**
 * Table-level metadata: the table's name and type (TABLE or VIEW).
 */
public class ColumnInfo {

    private final String name;
    private final String type;

    public ColumnInfo(String name, String type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }
}
