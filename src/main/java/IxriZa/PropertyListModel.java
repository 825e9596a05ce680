package IxriZa;

/**
 * Counts the rows of a property sheet; given by the caller.
 */
public interface PropertyListModel {

    int getRowCount();
}
