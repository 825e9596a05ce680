package IxriZa;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Draws ShadedRow rows on a light grey background and never as selected. Other rows use the
 * table's background.
 */
public class ShadedRowRenderer extends DefaultTableCellRenderer
{
    private RowModel rowSource;

    public ShadedRowRenderer(RowModel rowSource)
    {
        this.rowSource = rowSource;
    }

    @Override
    public Component getTableCellRendererComponent (JTable table,
            Object value, boolean isSelected, boolean hasFocus, int row, int column)
    {
        if (rowSource.getRow(row) instanceof TableRows.ShadedRow)
        {
            setBackground(new Color(245, 245, 245));
            // Clearing the flag stops the selection colour from overriding the shade.
            isSelected = false;
        }
        else
        {
            // The background is reset on every call because one renderer component is reused for
            // all cells.
            setBackground(table.getBackground());
        }

        return super.getTableCellRendererComponent(table, value, isSelected, hasFocus,
            row, column);
    }

}
