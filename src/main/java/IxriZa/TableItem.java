package IxriZa;

/**
 * A table in a statement's FROM.
 */
public interface TableItem extends SelectItem {
}
