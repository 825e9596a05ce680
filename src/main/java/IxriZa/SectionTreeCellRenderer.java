/*
 * Renders tree rows so that section rows sit on a fixed light grey background that stays the same
 * when selected. All other rows use the tree's colours and the table selection colours from the
 * look and feel. The row index is looked up in the shared TreeRowModel to decide which kind a row
 * is.
 */
package IxriZa;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.DefaultTreeCellRenderer;

public class SectionTreeCellRenderer extends DefaultTreeCellRenderer
{
  public TreeRowModel model;

  public SectionTreeCellRenderer(TreeRowModel model_)
  {
    model = model_;
  }

  @Override
  public Component getTreeCellRendererComponent(JTree tree,
                                                Object value,
                                                boolean selected,
                                                boolean expanded,
                                                boolean leaf,
                                                int row,
                                                boolean hasFocus)
  {
    // Section rows get a fixed light grey background
    if (model.getRowItem(row) instanceof TreeRows.Section)
    {
      setTextSelectionColor(tree.getForeground());
      setTextNonSelectionColor(tree.getForeground());
      setBackgroundSelectionColor(new Color(245, 245, 245));
      setBackgroundNonSelectionColor(new Color(245, 245, 245));
    }
    else
    {
      // Colours are reset on every call because the same renderer paints every row, so a section's
      // grey would otherwise carry over to the rows after it.
      setTextNonSelectionColor(tree.getForeground());
      setBackgroundNonSelectionColor(tree.getBackground());
      setTextSelectionColor(UIManager.getColor("Table.selectionForeground"));
      setBackgroundSelectionColor(UIManager.getColor("Table.selectionBackground"));
    }
    return super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
  }
}
