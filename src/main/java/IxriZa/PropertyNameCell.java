package IxriZa;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * The renderer of a property sheet's name column (the column class of PropertyTableModel's column
 * 0): it shows the name of the row's Property, or of its Category in bold, taken from the window.
 */
public class PropertyNameCell extends DefaultTableCellRenderer {

    /** A property row. */
    public static class Property {

        public final String name;

        public Property(String name) {
            this.name = name;
        }
    }

    /** A category row, heading the properties after it. */
    public static class Category {

        public final String name;

        public Category(String name) {
            this.name = name;
        }
    }

    private final PropertyWindow window;

    public PropertyNameCell(PropertyWindow window) {
        this.window = window;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
            int row, int column) {
        Object item = window.getPropertyAt(row);
        String name = item instanceof Property ? ((Property) item).name : item instanceof Category ? ((Category) item).name : "";
        super.getTableCellRendererComponent(table, name, isSelected, hasFocus, row, column);
        setFont(table.getFont().deriveFont(item instanceof Category ? Font.BOLD : Font.PLAIN));
        return this;
    }
}
