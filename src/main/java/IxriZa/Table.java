package IxriZa;

/**
 * A table of a statement: its name, its alias, and for a statement that reads its rows from
 * another table (INSERT ... SELECT ... FROM #TEMP) that source table.
 */
public class Table implements TableItem {

    private final String name;
    private final String alias;
    private Table subquery;

    public Table(String name, String alias) {
        this.name = name;
        this.alias = alias;
    }

    public Table(String name) {
        this(name, null);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getAlias() {
        return alias;
    }

    /**
     * The table the rows come from, or null.
     */
    public Table getSubquery() {
        return subquery;
    }

    public void setSubquery(Table subquery) {
        this.subquery = subquery;
    }

    @Override
    public Object clone() {
        Table copy = new Table(name, alias);
        copy.subquery = subquery;
        return copy;
    }
}
