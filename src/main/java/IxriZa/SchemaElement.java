package IxriZa;

/**
 * An element of a database's schema, known by its name.
 */
public class SchemaElement {

    protected final Database database;
    protected final String name;

    public SchemaElement(Database database, String name) {
        this.database = database;
        this.name = name;
    }
}
