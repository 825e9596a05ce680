package IxriZa;

/**
 * The host window of a property sheet; given by the caller.
 */
public interface PropertyWindow {

    /** The row's PropertyNameCell.Property or PropertyNameCell.Category, or null. */
    Object getPropertyAt(int row);

    Object getValue(int row);

    void setValue(int row, Object value);
}
