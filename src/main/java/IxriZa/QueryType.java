package IxriZa;

/**
 * The kind of a statement.
 */
public enum QueryType {
    SELECT, UPDATE, INSERT, DELETE
}
