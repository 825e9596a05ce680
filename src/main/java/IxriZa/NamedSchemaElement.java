package IxriZa;

/**
 * Schema element identified by a database and a name, adding nothing to its base.
 */
public class NamedSchemaElement extends SchemaElement {
	public NamedSchemaElement(Database database, String name) {
		super(database, name);
	}
}
