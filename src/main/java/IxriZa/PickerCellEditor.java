/*
 * Edits a table cell through a text field and a button that opens an input dialog seeded with the
 * field's text. Pressing Enter in the field, or confirming the dialog, fires one ActionEvent, with
 * the text as its command, to the listeners added here. The table's CellEditorListeners share the
 * panel's listenerList but are told only when editing is stopped or cancelled. The row is fixed at
 * construction and kept apart from the row Swing passes in.
 */
package IxriZa;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.EventObject;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableCellEditor;

/**
 * A cell editor made of a field and a "..." button that asks for the value in a dialog. A value
 * picked there, or Enter in the field, fires an ActionEvent whose source is the editor.
 */
public class PickerCellEditor extends JPanel implements TableCellEditor {

    private final int row;
    final JTextField field = new JTextField();

    public PickerCellEditor(int row) {
        super(new BorderLayout());
        this.row = row;
        JButton pick = new JButton("...");
        pick.setMargin(new Insets(0, 2, 0, 2));
        pick.addActionListener(e -> {
            // showInputDialog returns null when cancelled, so a cancel leaves the field unchanged
            // and fires nothing.
            String value = JOptionPane.showInputDialog(this, "Value", field.getText());
            if (value != null) {
                field.setText(value);
                fireAction();
            }
        });
        field.addActionListener(e -> fireAction());
        add(field);
        add(pick, BorderLayout.EAST);
    }

    public int getRow() {
        return row;
    }

    public String getText() {
        return field.getText();
    }

    public void addActionListener(ActionListener l) {
        listenerList.add(ActionListener.class, l);
    }

    private void fireAction() {
        ActionEvent e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, getText());
        // Only ActionListener entries are read, so CellEditorListeners held in the same list do
        // not get this event.
        for (ActionListener l : listenerList.getListeners(ActionListener.class)) {
            l.actionPerformed(e);
        }
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        // A null cell value shows as an empty field; the row and column arguments go unused, so
        // getRow still gives the constructor's row.
        field.setText(value == null ? "" : value.toString());
        return this;
    }

    @Override
    public Object getCellEditorValue() {
        return getText();
    }

    @Override
    public boolean isCellEditable(EventObject e) {
        return true;
    }

    @Override
    public boolean shouldSelectCell(EventObject e) {
        return true;
    }

    @Override
    public boolean stopCellEditing() {
        // Stopping and cancelling only notify listeners; stop returns true every time, so this
        // editor never refuses to end editing.
        for (CellEditorListener l : listenerList.getListeners(CellEditorListener.class)) {
            l.editingStopped(new ChangeEvent(this));
        }
        return true;
    }

    @Override
    public void cancelCellEditing() {
        for (CellEditorListener l : listenerList.getListeners(CellEditorListener.class)) {
            l.editingCanceled(new ChangeEvent(this));
        }
    }

    @Override
    public void addCellEditorListener(CellEditorListener l) {
        listenerList.add(CellEditorListener.class, l);
    }

    @Override
    public void removeCellEditorListener(CellEditorListener l) {
        listenerList.remove(CellEditorListener.class, l);
    }
}
