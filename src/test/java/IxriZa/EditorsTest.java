/*
 * Drives the Swing editors and renderers inside real JTable and JTree instances with no display,
 * using anonymous hosts that serve row data and record what they are handed. FilterCellEditor
 * picks a text, password, picker or combo editor from each row's FilterData and passes committed
 * values to a handler. MouseCellEditor only forwards clicks. PropertyTableModel reads and writes
 * through a PropertyWindow, and the two renderers paint section and shaded rows grey. The clicks
 * list is the one piece of state the hosts share with the assertions.
 */
package IxriZa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableModel;
import org.junit.jupiter.api.Test;

/** The Swing controls, in headless tables and trees, with small hosts. */
class EditorsTest {

    static {
        // Set in the static initializer so the property is in place before any test builds a
        // component.
        System.setProperty("java.awt.headless", "true");
    }

    /**
     * The exact background the renderers must give section and shaded rows; it is compared with
     * equals, so all three channels must match.
     */
    static final Color GREY = new Color(245, 245, 245);

    /**
     * Receives the mouse events the hosts forward. JUnit makes a new instance for each test, so
     * every test starts with an empty list.
     */
    final List<MouseEvent> clicks = new ArrayList<>();

    /**
     * Each committed value reaches the handler as column=value, and the FilterData flags decide
     * which editor a row gets: isPassword a password field, hasPicker a picker, isList or a
     * Boolean value a combo box, and anything else a text field.
     */
    @Test
    void filterCellEditorHandsEachRowsValueToTheHandler() {
        // Row 1 holds the value the password editor must show, row 3 the list choices, and row 4 a
        // Boolean, which is edited in a combo box offering "false".
        FilterModel.FilterData[] rows = {new FilterModel.FilterData("name", ""), new FilterModel.FilterData("pass", "secret"),
            new FilterModel.FilterData("partner_id", ""), new FilterModel.FilterData("state", "draft"),
            new FilterModel.FilterData("active", Boolean.TRUE)};
        rows[1].isPassword = true;
        rows[2].hasPicker = true;
        rows[3].isList = true;
        rows[3].listItems = new String[] {"draft", "done"};
        // The editor gets row data from the popup by index, so the FilterData decide the editor
        // and its starting value, not the table model's "x" cells.
        FilterPopupEditor popup = new FilterPopupEditor() {
            public Object getRowData(int row) {
                return rows[row];
            }

            public void handleMouseEvent(MouseEvent e) {
                clicks.add(e);
            }
        };
        JTable table = new JTable(new DefaultTableModel(new Object[][] {{"name", "x"}, {"pass", "x"}, {"partner_id", "x"},
            {"state", "draft"}, {"active", "true"}}, new Object[] {"Column", "Value"}));
        FilterCellEditor editor = new FilterCellEditor(popup);
        List<String> values = new ArrayList<>();
        editor.setValueHandler((column, value) -> values.add(column + "=" + value));
        table.getColumnModel().getColumn(1).setCellEditor(editor);

        // The press is in the first row. editCellAt hands this event to the editor, which passes
        // it to the popup and still allows the edit.
        MouseEvent click = new MouseEvent(table, MouseEvent.MOUSE_PRESSED, 0, 0, 150, 5, 1, false);
        assertTrue(table.editCellAt(0, 1, click));
        assertEquals(List.of(click), clicks);
        // Quoted text loses its outer quotes before it reaches the handler, and a doubled quote is
        // kept once, so 'it''s' arrives as it's. The action event and a focus loss both commit.
        TextCellField text = (TextCellField) table.getEditorComponent();
        text.setText("'acme'");
        text.postActionEvent();
        text.setText("'it''s'");
        editor.focusLost(new FocusEvent(text, FocusEvent.FOCUS_LOST));

        table.editCellAt(1, 1);
        // The field shows "secret" from the row's FilterData, although the model cell holds "x".
        assertEquals("secret", new String(((PasswordCellField) table.getEditorComponent()).getPassword()));

        table.editCellAt(2, 1);
        PickerCellEditor picker = (PickerCellEditor) table.getEditorComponent();
        // The picker's own field commits on its action event, and 42 is passed on without quotes.
        picker.field.setText("42");
        picker.field.postActionEvent();

        // Loading the cell's value when editing starts is no choice; only the later ones are handed on.
        table.editCellAt(3, 1);
        ((CellComboBox) table.getEditorComponent()).setSelectedItem("done");
        table.editCellAt(4, 1);
        ((CellComboBox) table.getEditorComponent()).setSelectedItem("false");
        // One entry per commit, in commit order; the password row was never committed, so no pass
        // entry appears.
        assertEquals(List.of("name=acme", "name=it's", "partner_id=42", "state=done", "active=false"), values);
    }

    @Test
    void mouseCellEditorPassesClicksAndShowsNoEditor() {
        // MouseCellEditor refuses to start editing, so editCellAt returns false and no editor is
        // installed, yet the press still reaches the consumer.
        JTable table = new JTable(new DefaultTableModel(1, 1));
        table.setDefaultEditor(Object.class, new MouseCellEditor(clicks::add));
        MouseEvent click = new MouseEvent(table, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 1, false);
        assertFalse(table.editCellAt(0, 0, click));
        assertFalse(table.isEditing());
        assertEquals(List.of(click), clicks);
    }

    /**
     * Rows come from the window and the row count from the supplier. A Category row is editable
     * only in the name column, and a Property row only in the value column.
     */
    @Test
    void propertyTableModelIsASheetOfCategoriesAndProperties() {
        Object[] properties = {new PropertyNameCell.Category("General"), new PropertyNameCell.Property("name")};
        Object[] values = {null, "Acme"};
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
        PropertyTableModel model = new PropertyTableModel(window, () -> properties.length);
        List<String> edits = new ArrayList<>();
        model.setHandler((isCategory, name) -> edits.add(isCategory + " " + name));
        assertEquals("Property Name/Property Value/2", model.getColumnName(0) + "/" + model.getColumnName(1) + "/" + model.getRowCount());
        assertTrue(model.isCellEditable(0, 0));
        assertFalse(model.isCellEditable(0, 1));
        assertTrue(model.isCellEditable(1, 1));
        assertFalse(model.isCellEditable(1, 0));
        // Every isCellEditable call reports its row to the handler, so four calls give four
        // entries, including the two that return false.
        assertEquals(List.of("true General", "true General", "false name", "false name"), edits);
        // setValueAt goes through window.setValue into the values array, and getValueAt reads it
        // back from there.
        model.setValueAt("Beta", 1, 1);
        assertEquals("Beta", model.getValueAt(1, 1));
        assertSame(PropertyValueCell.class, model.getColumnClass(1));
    }

    @Test
    void sectionAndShadedRowsArePaintedGrey() {
        JTree tree = new JTree();
        // The function maps a row index to its row object; only row 0 is a Section.
        SectionTreeCellRenderer tree0 = new SectionTreeCellRenderer(row -> row == 0 ? new TreeRows.Section("S") : "leaf");
        tree0.getTreeCellRendererComponent(tree, "S", true, false, false, 0, false);
        assertEquals(GREY, tree0.getBackgroundSelectionColor());
        assertEquals(GREY, tree0.getBackgroundNonSelectionColor());
        // The same renderer instance is reused for the leaf row, so it must put back the UIManager
        // selection colour and the tree's background in place of the grey it set for the section.
        tree0.getTreeCellRendererComponent(tree, "leaf", true, false, true, 1, false);
        assertEquals(UIManager.getColor("Table.selectionBackground"), tree0.getBackgroundSelectionColor());
        assertEquals(tree.getBackground(), tree0.getBackgroundNonSelectionColor());

        JTable table = new JTable(2, 1);
        // A ShadedRow is painted grey even when selected, while other rows take the table's
        // selection or plain background according to their selected flag.
        ShadedRowRenderer shaded = new ShadedRowRenderer(row -> row == 0 ? new TableRows.ShadedRow("S") : "row");
        assertEquals(GREY, shaded.getTableCellRendererComponent(table, "S", true, false, 0, 0).getBackground());
        assertEquals(table.getSelectionBackground(), shaded.getTableCellRendererComponent(table, "r", true, false, 1, 0).getBackground());
        Component plain = shaded.getTableCellRendererComponent(table, "r", false, false, 1, 0);
        assertEquals(table.getBackground(), plain.getBackground());
    }
}
