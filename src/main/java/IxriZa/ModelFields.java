package IxriZa;

/**
 * A model's columns read by column name: an attribute is null for a column that is not there.
 */
public class ModelFields extends RowSet {

    public ModelFields(RangeVariable[] columns) {
        super(columns);
    }

    public String getAttribute(String column, String key) {
        RangeVariable c = findColumn(null, column);
        return c == null ? null : c.getProperty(key);
    }

    public int getSqlType(String column) throws ParseException2 {
        return getColumn(column).getSqlType();
    }
}
