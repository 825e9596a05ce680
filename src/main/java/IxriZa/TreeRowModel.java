package IxriZa;

/**
 * Maps a tree's view row to its row object (null for no row); given by the caller.
 */
public interface TreeRowModel {

    Object getRowItem(int row);
}
