package IxriZa;

/**
 * Row objects of tables.
 */
public class TableRows {

    /** A heading row of a table: TreeRows.Section, painted on grey and never as selected. */
    public static class ShadedRow extends TreeRows.Section {

        public ShadedRow(String name) {
            super(name);
        }
    }
}
