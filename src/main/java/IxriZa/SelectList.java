package IxriZa;

/**
 * The items of a SELECT list.
 */
public class SelectList extends ExpressionList<SelectItem> {
}
