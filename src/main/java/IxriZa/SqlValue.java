/*
 * Wraps a DataValue with a display label and supplies shared constants. setValue is ignored so
 * those constants cannot be changed by ordinary assignment, while setValueDirect still passes a
 * change on to DataValue.
 */
package IxriZa;

import java.sql.Types;

public class SqlValue extends DataValue {
    public static SqlValue ONE       = new SqlValue(1,    "1");
    public static SqlValue NULL      = new SqlValue(null, "<null>");
    public static SqlValue INT_ZERO    = new SqlValue(0,  "0", Types.INTEGER, false);
    public static SqlValue BIGINT_ZERO = new SqlValue(0L, "0", Types.BIGINT, false);
    
    private String label;
    
    public SqlValue(Object val, String label) {
        this(val, label, -99, false);
    }
    
    public SqlValue(Object val, String label, int outputSqlType, boolean scale) {
        super(val, outputSqlType, scale);
        this.label = label;
    }
    
    // Shared constants ignore ordinary value changes
    @Override
    public void setValue(Object newValue) {}
    @Override
    public void setValueDirect(Object newValue) {
        super.setValue(newValue);
    }
    
    @Override
    public String toString() {
        // A null label falls back to the label of the NULL constant.
        return (label==null ? NULL.toString() : label);
    }
}
