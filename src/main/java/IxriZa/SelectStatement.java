package IxriZa;

/**
 * A function call in a statement, such as COUNT(*), with its alias.
 */
public class SelectStatement implements SelectItem, StatementElement {

    private final String name;
    private final String alias;

    public SelectStatement(String name, String alias) {
        this.name = name;
        this.alias = alias;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getAlias() {
        return alias;
    }
}
