package IxriZa;

import java.util.ArrayList;

/**
 * The selected flag of each archive entry, by index.
 */
class SelectionSet extends ArrayList<Boolean> {
}
