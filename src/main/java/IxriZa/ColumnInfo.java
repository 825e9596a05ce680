package IxriZa;

/**
 * Table-level metadata: the table's name and type (TABLE or VIEW), and the attributes the table
 * listing gives it (IsInsertable, IsUpdateable, ...).
 */
public class ColumnInfo {

    private final String name;
    private final String type;
    private final Row attributes;

    public ColumnInfo(String name, String type) {
        this(name, type, new Row());
    }

    public ColumnInfo(String name, String type, Row attributes) {
        this.name = name;
        this.type = type;
        this.attributes = attributes;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getAttribute(String name) {
        return attributes.get(name);
    }
}
