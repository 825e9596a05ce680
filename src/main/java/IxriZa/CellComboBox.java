package IxriZa;

import javax.swing.JComboBox;

/**
 * The drop-down that edits a table cell, knowing its row; each choice goes to its
 * ComboValueListener with the box itself. The cell's value, which the cell editor loads before the
 * table holds the box, is no choice and is not handed on.
 */
public class CellComboBox extends JComboBox<String> {

    public final int row;
    private ComboValueListener listener;

    public CellComboBox(int row, String[] items) {
        super(items);
        this.row = row;
        addActionListener(e -> {
            if (listener != null && getParent() != null) {
                listener.commitComboValue(this);
            }
        });
    }

    public void setComboValueListener(ComboValueListener listener) {
        this.listener = listener;
    }

    public String getSelectedText() {
        Object item = getSelectedItem();
        return item == null ? "" : item.toString();
    }
}
