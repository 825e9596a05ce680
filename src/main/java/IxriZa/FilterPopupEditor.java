package IxriZa;

/**
 * The host filter popup: a TablePanel whose rows are filter rows; given by the caller.
 */
public interface FilterPopupEditor extends TablePanel {

    /** The row's FilterModel.FilterData, or anything else for a row that is not one. */
    Object getRowData(int row);
}
