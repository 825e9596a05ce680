package IxriZa;

/**
 * An element of a statement that yields a column: the column is the one labelled with its alias.
 */
public interface StatementElement {
    String getAlias();
}
