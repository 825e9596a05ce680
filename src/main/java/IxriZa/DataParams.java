package IxriZa;

/**
 * What a node is evaluated with for one run of a statement.
 */
public interface DataParams {
    TypeConverter getConverter();
}
