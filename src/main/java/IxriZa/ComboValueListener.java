package IxriZa;

/**
 * Told when the user chooses an item in a CellComboBox, which is passed.
 */
public interface ComboValueListener {

    void commitComboValue(Object source);
}
