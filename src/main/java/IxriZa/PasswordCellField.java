package IxriZa;

import javax.swing.JPasswordField;

/**
 * The masked field that edits a table cell, knowing its row.
 */
public class PasswordCellField extends JPasswordField {

    public final int row;

    public PasswordCellField(int row) {
        this.row = row;
    }
}
