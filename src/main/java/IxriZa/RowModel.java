package IxriZa;

/**
 * Maps a table's view row to its row object (null for no row); given by the caller.
 */
public interface RowModel {

    Object getRow(int row);
}
