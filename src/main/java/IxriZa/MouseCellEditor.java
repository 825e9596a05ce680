package IxriZa;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.JTable;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.EventListenerList;
import javax.swing.table.TableCellEditor;

/**
 * An editor with no component and no value. It only forwards mouse events to the panel and
 * notifies listeners when editing stops.
 */
public class MouseCellEditor implements TableCellEditor {
    private TablePanel parent;
    private EventListenerList chList;

    public MouseCellEditor(TablePanel parent) {
        this.parent = parent;
        chList = new EventListenerList();
    }

    @Override
    public Object getCellEditorValue() {
        return null;
    }

    @Override
    public boolean isCellEditable(EventObject evt) {
        // Every edit check passes mouse events to the panel and then reports the cell as editable.
        if (evt instanceof MouseEvent) {
            parent.handleMouseEvent((MouseEvent) evt);
        }
        return true;
    }


    @Override
    public boolean shouldSelectCell(EventObject anEvent) {
        return true;
    }

    @Override
    public boolean stopCellEditing() {
        Object[] listeners = chList.getListenerList();
        // EventListenerList stores (class, listener) pairs, hence the step of 2.
        for (int i = 0; i < listeners.length; i += 2) {
            if (listeners[i] == CellEditorListener.class) {
                ((CellEditorListener) listeners[i + 1]).editingStopped(new ChangeEvent(this));
            }
        }
        return true;
    }

    @Override
    public void cancelCellEditing() {
    }

    @Override
    public void addCellEditorListener(CellEditorListener l) {
        chList.add(CellEditorListener.class, l);
    }

    @Override
    public void removeCellEditorListener(CellEditorListener l) {
        chList.remove(CellEditorListener.class, l);
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected,
                                                 int row, int column) {
        return null;
    }
}
