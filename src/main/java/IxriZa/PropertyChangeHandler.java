package IxriZa;

/**
 * Told each time the property sheet asks whether a row may be edited: true with a category's name,
 * false with a property's.
 */
public interface PropertyChangeHandler {

    void onEdit(boolean isCategory, String name);
}
