package IxriZa;

/**
 * The id column as a select item.
 */
public class IdSelectItem extends ColumnReference {

    public IdSelectItem(String table) {
        super(table, "id");
    }
}
