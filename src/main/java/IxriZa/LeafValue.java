package IxriZa;

import java.util.List;

/**
 * One side of a condition once resolved: the column, and the value or list of values.
 */
public class LeafValue {

    public RangeVariable column;
    public String value;
    private List<String> values;

    public List<String> getValues() {
        return values;
    }

    public void setValues(List<String> values) {
        this.values = values;
    }
}
