package IxriZa;

/**
 * What owns the conditions of a statement, such as the table they filter.
 */
public interface DataSource {
}
