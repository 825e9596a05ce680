package IxriZa;

import java.util.ArrayList;

/**
 * The columns a handler yields.
 */
public class Columns extends ArrayList<RangeVariable> {
}
