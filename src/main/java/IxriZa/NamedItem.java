package IxriZa;

/**
 * An item a NamedObjectList finds by its name.
 */
public interface NamedItem {
    String getName();
}
