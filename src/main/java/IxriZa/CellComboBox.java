package IxriZa;

import javax.swing.JComboBox;

/**
 * The drop-down that edits a table cell, knowing its row; each choice goes to its
 * ComboValueListener with the box itself.
 */
public class CellComboBox extends JComboBox<String> {

    public final int row;
    private ComboValueListener listener;

    public CellComboBox(int row, String[] items) {
        super(items);
        this.row = row;
        addActionListener(e -> {
            if (listener != null) {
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
