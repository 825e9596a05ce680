package IxriZa;

/**
 * Something that holds a SELECT.
 */
public interface ResultHolder {
    QueryResult getQueryResult();
}
