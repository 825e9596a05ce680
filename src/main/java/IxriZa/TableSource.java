package IxriZa;

/**
 * A table as the owner of conditions.
 */
public interface TableSource extends DataSource {
}
