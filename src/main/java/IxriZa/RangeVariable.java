/*
 * Describes one result column: its naming and type fields, plus a string property table read
 * through typed helpers. The constructor makes the alias equal the table and the label equal the
 * column name. copyWith makes positioned, relabelled copies, so a shared metadata column can be
 * placed in a result without being changed.
 */
package IxriZa;

import java.util.Hashtable;

/**
 * A column: its table, name, SQL type (java.sql.Types), position and named properties such as
 * internalcolumnname, DataSourceDataType, IsReadOnly, IsNullable, IsHidden, IsKey and the
 * "other:" search properties.
 */
public class RangeVariable implements Cloneable {

    private String catalog;
    private String schema;
    private String table;
    private String tableAlias;
    private String columnName;
    private String label;
    private int sqlType;
    private int ordinal;
    /** Precision (or length) and scale where the column has them. */
    Integer precision, scale;
    private Hashtable<String, String> properties = new Hashtable<>();

    public RangeVariable(String table, String columnName, int sqlType) {
        // catalog and schema stay null, and ordinal stays 0 until a copy sets a position.
        this.table = table;
        this.tableAlias = table;
        this.columnName = columnName;
        this.label = columnName;
        this.sqlType = sqlType;
    }

    /**
     * A copy at another position, under another label.
     */
    public static RangeVariable copyWith(RangeVariable column, int ordinal, String label) {
        // QueryService passes columns.size() + 1, so positions there count from 1, and the label
        // carries the select item's alias or name.
        RangeVariable copy = copyWith(column, ordinal);
        copy.label = label;
        return copy;
    }

    public static RangeVariable copyWith(RangeVariable column, int ordinal) {
        RangeVariable copy = column.copy();
        copy.ordinal = ordinal;
        return copy;
    }

    protected RangeVariable copy() {
        try {
            // clone shares the property table, so a new Hashtable is made to keep a copy's
            // property changes off the original; the exception cannot arise because the class is
            // Cloneable.
            RangeVariable copy = (RangeVariable) clone();
            copy.properties = new Hashtable<>(properties);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getCatalog() {
        return catalog;
    }

    public String getSchema() {
        return schema;
    }

    public String getTable() {
        return table;
    }

    public String getTableAlias() {
        return tableAlias;
    }

    public String getColumnName() {
        return columnName;
    }

    public String getName() {
        // Returns the column name, not the label, so an alias is seen only through getLabel.
        return columnName;
    }

    public String getLabel() {
        return label;
    }

    public int getType() {
        return sqlType;
    }

    public int getSqlType() {
        return sqlType;
    }

    public Integer getWidth() {
        return precision;
    }

    public Integer getScale() {
        return scale;
    }

    public Integer getHeight() {
        // Returns the scale, as getScale does; getWidth likewise returns the precision.
        return scale;
    }

    public int getOrdinal() {
        return ordinal;
    }

    public String getProperty(String name) {
        return properties.get(name);
    }

    public String getAttribute(String name) {
        return getProperty(name);
    }

    public void setProperty(String name, String value) {
        // A null value removes the name, since a Hashtable cannot hold null values.
        if (value == null) {
            properties.remove(name);
        } else {
            properties.put(name, value);
        }
    }

    public boolean isNullable() {
        // true is passed as the fallback for IsNullable, while the other flags below pass false.
        return StringUtil.toBoolean(getProperty("IsNullable"), true);
    }

    public boolean isAutoIncrement() {
        return StringUtil.toBoolean(getProperty("IsAutoIncrement"), false);
    }

    public boolean isReadOnly() {
        return StringUtil.toBoolean(getProperty("IsReadOnly"), false);
    }

    public boolean isWritable() {
        return !isReadOnly();
    }

    public boolean isDefinitelyWritable() {
        return isWritable();
    }

    public boolean isHidden() {
        return StringUtil.toBoolean(getProperty("IsHidden"), false);
    }

    public boolean isId() {
        return StringUtil.toBoolean(getProperty("IsKey"), false);
    }
}
