package IxriZa;

import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;

/**
 * The editor of a property sheet's value column (the column class of PropertyTableModel's column
 * 1): a text field.
 */
public class PropertyValueCell extends DefaultCellEditor {

    public PropertyValueCell() {
        super(new JTextField());
    }
}
