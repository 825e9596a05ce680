package IxriZa;

/**
 * A condition made on a column: the column's reference and name, and the source that owns it.
 */
public interface ReferencingCondition {

    ColumnReference getReference();

    String getReferenceName();

    DataSource getSource();
}
