package IxriZa;

/**
 * A result table read from a ResultSource.
 */
public class DataSet {
}
