package IxriZa;

import javax.swing.table.AbstractTableModel;

/**
 * Two columns: property names in column 0 and values in column 1, read from and written through
 * the property window.
 */
public class PropertyTableModel extends AbstractTableModel {

	private PropertyWindow propertyWindow;
	private PropertyListModel propertyModel;
	private PropertyChangeHandler handler;

	/**
	 * Constructor.
	 * @param aPropertyWindow Property window.
	 * @param aPropertyListModel Property list model.
	 */
	public PropertyTableModel(PropertyWindow aPropertyWindow, PropertyListModel aPropertyListModel) {
		super();
		propertyWindow = aPropertyWindow;
		propertyModel = aPropertyListModel;
	}

	/**
	 * Set property change handler.
	 * @param aPropertyChangeHandler Property change handler.
	 */
	public void setHandler(PropertyChangeHandler aPropertyChangeHandler) {
		handler = aPropertyChangeHandler;
	}

	@Override
	public int getRowCount() {
		return propertyModel.getRowCount();
	}

	@Override
	public int getColumnCount() {
		return 2;
	}

	@Override
	public String getColumnName(int aColumnIndex) {
		if (aColumnIndex == 0) {
			return "Property Name";
		} else {
			return "Property Value";
		}
	}

	@Override
	public Class<?> getColumnClass(int aColumnIndex) {
		if (aColumnIndex == 0) {
			return PropertyNameCell.class;
		} else {
			return PropertyValueCell.class;
		}
	}

	@Override
	public boolean isCellEditable(int aRowIndex, int aColumnIndex) {
		Object tProperty = propertyWindow.getPropertyAt(aRowIndex);
		if (tProperty == null) {
			return false;
		}
		boolean tIsCategory = false;
		String tPropertyName = "";
		// A Property row sets tIsCategory false and a Category row sets it true. Any other type keeps
		// false and an empty name.
		if (tProperty instanceof PropertyNameCell.Property) {
			tIsCategory = false;
			tPropertyName = ((PropertyNameCell.Property) tProperty).name;
		} else if (tProperty instanceof PropertyNameCell.Category) {
			tIsCategory = true;
			tPropertyName = ((PropertyNameCell.Category) tProperty).name;
		}
		// The handler is notified on every editability query for a non-null row.
		if (handler != null) {
			handler.onEdit(tIsCategory, tPropertyName);
		}
		// Category rows are editable only in column 0; all other rows only in column 1.
		return tIsCategory ? aColumnIndex == 0 : aColumnIndex == 1 ? true : false;
	}

	@Override
	public Object getValueAt(int aRowIndex, int aColumnIndex) {
		// Column 0 has no value here; setValueAt likewise ignores writes to it.
		if (aColumnIndex == 1) {
			return propertyWindow.getValue(aRowIndex);
		}
		return null;
	}

	@Override
	public void setValueAt(Object aValue, int aRowIndex, int aColumnIndex) {
		if (aColumnIndex == 1) {
			propertyWindow.setValue(aRowIndex, aValue);
		}
	}

}
