package IxriZa;

/**
 * FieldEntry under the name its callers use.
 */
public class FilterDefinition extends FieldEntry {

    public FilterDefinition() {
    }

    public FilterDefinition(String name, String value, Operator operator, RangeVariable column) {
        super(name, value, operator, column);
    }
}
