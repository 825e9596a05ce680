package IxriZa;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.EventListenerList;
import javax.swing.table.TableCellEditor;

/**
 * Editor for the filter popup's table. One class serves every row and picks the concrete editor
 * per row in getTableCellEditorComponent. Typed values are sent to the value handler on Enter, on
 * focus loss or on combo selection, not only when editing stops.
 */
public class FilterCellEditor implements ComboValueListener, ActionListener, FocusListener, TableCellEditor {

	private FilterPopupEditor filterEditor;

	private EventListenerList listeners;

	private TableCellEditor editor;

	private QueryValuesHandler valueHandler;

	public FilterCellEditor(FilterPopupEditor aFilterPopupEditor) {
		filterEditor = aFilterPopupEditor;
		listeners = new EventListenerList();
	}

	public void setValueHandler(QueryValuesHandler aQueryValuesHandler) {
		valueHandler = aQueryValuesHandler;
	}

	public Object getCellEditorValue() {
		if (editor != null)
			return editor.getCellEditorValue();
		return null;
	}

	/**
	 * Always reports editable. Mouse events are passed to the popup editor first, so the popup
	 * sees the click that starts editing.
	 */
	public boolean isCellEditable(EventObject aEventObject) {
		if (aEventObject instanceof MouseEvent) {
			filterEditor.handleMouseEvent((MouseEvent) aEventObject);
		}
		return true;
	}

	public boolean shouldSelectCell(EventObject aEventObject) {
		return true;
	}

	/**
	 * EventListenerList stores class and listener in alternating slots, so the loop steps by two
	 * and the listener sits at i + 1.
	 */
	public boolean stopCellEditing() {

		Object[] listenerList = listeners.getListenerList();

		for (int i = 0; i < listenerList.length; i += 2) {
			if (listenerList[i] == CellEditorListener.class) {
				((CellEditorListener) listenerList[i + 1])
						.editingStopped(new ChangeEvent(this));
			}
		}

		return true;
	}

	public void cancelCellEditing() {
	}

	public void addCellEditorListener(CellEditorListener aCellEditorListener) {
		listeners.add(CellEditorListener.class, aCellEditorListener);
	}

	public void removeCellEditorListener(
			CellEditorListener aCellEditorListener) {
		listeners.remove(CellEditorListener.class, aCellEditorListener);
	}

	/**
	 * Builds a fresh editor on every call and keeps it in editor, so getCellEditorValue reads the
	 * last one built. Returns null when the row has no FilterData. The checks run in priority
	 * order: a password row with a picker gets the password field.
	 */
	public Component getTableCellEditorComponent(JTable table, Object value,
			boolean isSelected, int row, int column) {

		TableCellEditor cellEditor = null;

		Object rowData = filterEditor.getRowData(row);
		FilterModel.FilterData filterData = null;
		if (rowData instanceof FilterModel.FilterData) {
			filterData = (FilterModel.FilterData) rowData;

			if (filterData.isPassword) { // password

				// Password and picker rows show the stored filter value, not the cell value the
				// table passes in.
				value = filterData.value;

				PasswordCellField editorComponent = new PasswordCellField(row);
				editorComponent.addActionListener(this);
				editorComponent.addFocusListener(this);
				cellEditor = new DefaultCellEditor(editorComponent);

			} else if (filterData.hasPicker) {

				value = filterData.value;
				PickerCellEditor editorComponent = new PickerCellEditor(row);
				editorComponent.addActionListener(this);
				editorComponent.addFocusListener(this);
				cellEditor = editorComponent;

			} else if (filterData.isList) { // list

				String[] items = filterData.listItems;
				CellComboBox editorComponent = new CellComboBox(
						row, items);
				editorComponent.setComboValueListener(this);
				cellEditor = new DefaultCellEditor(editorComponent);

			} else if (filterData.hasFixedChoices()) {

				String[] items = FilterModel.FilterData.FIXED_CHOICES;
				CellComboBox editorComponent = new CellComboBox(row,
						items);
				editorComponent.setComboValueListener(this);
				cellEditor = new DefaultCellEditor(editorComponent);

			} else { // string

				TextCellField editorComponent = new TextCellField(row);
				editorComponent.addActionListener(this);
				editorComponent.addFocusListener(this);
				cellEditor = new DefaultCellEditor(editorComponent);
			}

			editor = cellEditor;
			return editor.getTableCellEditorComponent(table, value, isSelected,
					row, column);
		}

		return null;
	}

	public void focusGained(FocusEvent e) {
	}

	/**
	 * Only text and password fields commit on focus loss. A field that fires both an action and a
	 * focus loss reports its value twice.
	 */
	public void focusLost(FocusEvent e) {
		if (e.getSource() instanceof TextCellField) {
			TextCellField source = (TextCellField) e.getSource();
			commitValue(source.row, source.getText());
		} else if (e.getSource() instanceof PasswordCellField) {
			PasswordCellField source = (PasswordCellField) e.getSource();
			commitValue(source.row, new String(source.getPassword()));
		}
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() instanceof TextCellField) {
			TextCellField source = (TextCellField) e.getSource();
			commitValue(source.row, source.getText());
		} else if (e.getSource() instanceof PasswordCellField) {
			PasswordCellField source = (PasswordCellField) e.getSource();
			commitValue(source.row, new String(source.getPassword()));
		} else if (e.getSource() instanceof PickerCellEditor) {
			PickerCellEditor source = (PickerCellEditor) e.getSource();
			commitValue(source.getRow(), source.getText());
		}
	}

	@Override
	public void commitComboValue(Object aItem) {
		if (aItem instanceof CellComboBox) {
			CellComboBox source = (CellComboBox) aItem;
			commitValue(source.row, source.getSelectedText());
		}
	}

	/**
	 * Does nothing without a value handler or when the row is not FilterData. Text that needs
	 * conversion is converted before it reaches the handler.
	 */
	private void commitValue(int aRowIndex, String aText) {
		Object rowData = filterEditor.getRowData(aRowIndex);
		if (rowData instanceof FilterModel.FilterData) {
			FilterModel.FilterData filterData = (FilterModel.FilterData) rowData;
			String columnName = filterData.columnName;
			if (valueHandler != null) {
				if (FilterValues.needsConversion(aText))
					aText = FilterValues.convert(aText);
				valueHandler.valueChanged(columnName, aText);
			}
		}
	}
}
