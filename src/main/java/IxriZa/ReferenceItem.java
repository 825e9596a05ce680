package IxriZa;

/**
 * A select item that refers to another item of the statement.
 */
public interface ReferenceItem extends SelectItem {
}
