package IxriZa;

/**
 * Receives the filter value typed or chosen for a query column; given by the caller.
 */
public interface QueryValuesHandler {

    void valueChanged(String columnName, String value);
}
