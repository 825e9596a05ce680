package IxriZa;

import javax.swing.JTextField;

/**
 * The text field that edits a table cell, knowing its row.
 */
public class TextCellField extends JTextField {

    public final int row;

    public TextCellField(int row) {
        this.row = row;
    }
}
