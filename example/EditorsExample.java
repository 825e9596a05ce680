/*
 * Builds one Swing window with a property sheet and a filter table, each backed by plain arrays
 * through small anonymous adapters. The property adapter reads and writes the values array by row
 * index, and the sheet's model takes its row count from the properties array. The filter editor
 * asks its popup adapter for the FilterData of the edited row. Its value handler shows each value
 * it gets on a status label and on standard output. All building happens on the Swing event
 * thread.
 */
import IxriZa.FilterCellEditor;
import IxriZa.FilterModel.FilterData;
import IxriZa.FilterPopupEditor;
import IxriZa.PropertyNameCell;
import IxriZa.PropertyTableModel;
import IxriZa.PropertyValueCell;
import IxriZa.PropertyWindow;
import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.MouseEvent;
import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

/**
 * Shows the Swing controls in one window: a property sheet (PropertyTableModel, PropertyNameCell,
 * PropertyValueCell) and a filter table whose value column is edited by FilterCellEditor. It does
 * the host's part only: the property window and the filter popup behind the controls, and a value
 * handler that shows each value it gets.
 */
public class EditorsExample {

    public static void main(String[] args) {
        // Swing components must be created on the event dispatch thread, so the whole build is
        // queued there instead of running on the main thread.
        SwingUtilities.invokeLater(EditorsExample::show);
    }

    static void show() {
        // properties and values are parallel arrays: one row index picks a name cell and its
        // value. Categories are paired with null values, so both arrays must keep the same length
        // and order.
        Object[] properties = {new PropertyNameCell.Category("Connection"), new PropertyNameCell.Property("Url"),
            new PropertyNameCell.Property("Database"), new PropertyNameCell.Category("Reading"),
            new PropertyNameCell.Property("Page size")};
        Object[] values = {null, "http://127.0.0.1:8069", "odoo", null, "80"};
        // The adapter closes over both arrays, so a value written through setValue is what the
        // next getValue for that row returns.
        PropertyWindow window = new PropertyWindow() {
            public Object getPropertyAt(int row) {
                return properties[row];
            }

            public Object getValue(int row) {
                return values[row];
            }

            public void setValue(int row, Object value) {
                values[row] = value;
            }
        };
        // The model gets the window and a supplier of the row count, here properties.length, which
        // is 5.
        JTable sheet = new JTable(new PropertyTableModel(window, () -> properties.length));
        // JTable picks default renderers and editors by the class a column reports, so these two
        // apply only to columns whose class is PropertyNameCell or PropertyValueCell.
        sheet.setDefaultRenderer(PropertyNameCell.class, new PropertyNameCell(window));
        sheet.setDefaultEditor(PropertyValueCell.class, new PropertyValueCell());

        FilterData[] filters = {new FilterData("name", "Acme"), new FilterData("api_key", "secret"),
            new FilterData("partner_id", "42"), new FilterData("state", "draft"), new FilterData("active", Boolean.TRUE)};
        // The flags are set by array index, so they follow the order of the filters above;
        // reordering that array moves them onto other rows.
        filters[1].isPassword = true;
        filters[2].hasPicker = true;
        filters[3].isList = true;
        filters[3].listItems = new String[] {"draft", "posted", "cancel"};
        DefaultTableModel rows = new DefaultTableModel(new Object[] {"Column", "Value"}, 0);
        for (FilterData f : filters) {
            // Password filters show a fixed mask instead of their value. Rows are added in filters
            // order, which getRowData below relies on.
            rows.addRow(new Object[] {f.columnName, f.isPassword ? "*****" : f.value});
        }
        JTable filterTable = new JTable(rows);
        FilterCellEditor editor = new FilterCellEditor(new FilterPopupEditor() {
            // The editor's row index is used directly on filters, which holds because rows were
            // added in filters order and no sorter is set on the table.
            public Object getRowData(int row) {
                return filters[row];
            }

            public void handleMouseEvent(MouseEvent e) {
            }
        });
        JLabel status = new JLabel("Edit a value: Enter, leaving the field or a choice sends it.");
        editor.setValueHandler((column, value) -> {
            status.setText("Filter " + column + " = " + value);
            System.out.println(status.getText());
        });
        // Only the Value column, index 1, gets the filter editor; the Column column keeps JTable's
        // default.
        filterTable.getColumnModel().getColumn(1).setCellEditor(editor);

        // One row of two cells with an 8-pixel horizontal gap, so the two titled tables share the
        // width equally.
        JPanel tables = new JPanel(new GridLayout(1, 2, 8, 0));
        tables.add(titled("Properties", sheet));
        tables.add(titled("Filter", filterTable));
        JFrame frame = new JFrame("IxriZa editors");
        // A JFrame's content pane uses BorderLayout, so an add without constraint fills the center
        // and the status label takes the south edge.
        frame.add(tables);
        frame.add(status, BorderLayout.SOUTH);
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.setSize(720, 260);
        frame.setVisible(true);
    }

    /**
     * Wrapping the table in a scroll pane also shows its column header, and the titled border
     * labels each half of the window.
     */
    static JScrollPane titled(String title, JTable table) {
        JScrollPane pane = new JScrollPane(table);
        pane.setBorder(BorderFactory.createTitledBorder(title));
        return pane;
    }
}
