package IxriZa;

/**
 * Names one query of a statement tree; a clone of the query keeps it.
 */
public class QueryIdentifier {
}
