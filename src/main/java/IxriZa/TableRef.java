package IxriZa;

/**
 * A table named in a statement.
 */
public class TableRef {

    private final String name;

    public TableRef(String name) {
        this.name = name;
    }

    /**
     * The table of a name that may be qualified (Odoo.res_partner, [Odoo].[res_partner]).
     */
    public static TableRef parse(String name) {
        String[] parts = name.split("\\.");
        return new TableRef(parts[parts.length - 1].replaceAll("^[\\[\"]|[\\]\"]$", ""));
    }

    public String getName() {
        return name;
    }
}
