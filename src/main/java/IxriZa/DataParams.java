package IxriZa;

import java.util.HashMap;
import java.util.Hashtable;

/**
 * What nodes are evaluated with for one run of a statement: the connection, the value converter
 * and comparator, and named values (parameters and what nodes keep between rows).
 */
public class DataParams {

    private final ConnectionInfo connection;
    private final TypeConverter converter = new TypeConverter();
    private final SqlComparator comparator = new SqlComparator(converter);
    private final Hashtable<String, Object> values = new Hashtable<>();
    private final HashMap<String, Object> parameters = new HashMap<>();

    /**
     * The columns the statement yields; an element's column is the one labelled with its alias.
     */
    protected RangeVariable[] columns = {};

    public DataParams(ConnectionInfo connection) {
        this.connection = connection;
    }

    public ConnectionInfo getConnection() {
        return connection;
    }

    public TypeConverter getConverter() {
        return converter;
    }

    public SqlComparator getComparator() {
        return comparator;
    }

    public Object get(String name) {
        return values.get(name);
    }

    public void put(String name, Object value) {
        values.put(name, value);
    }

    /**
     * The statement's parameter values, apart from what nodes keep under the same names.
     */
    public Object getParameter(String name) {
        return parameters.get(name);
    }

    public void setParameter(String name, Object value) {
        parameters.put(name, value);
    }

    /**
     * The column labelled with the item's alias or name, or null when the params know none.
     */
    public Object find(SelectItem item) {
        for (RangeVariable column : columns) {
            if (column.getLabel() != null && (column.getLabel().equalsIgnoreCase(item.getAlias())
                    || !item.hasAlias() && column.getLabel().equalsIgnoreCase(item.getName()))) {
                return column;
            }
        }
        return null;
    }

    public RangeVariable findRangeVariable(StatementElement element) {
        for (RangeVariable column : columns) {
            if (element.getAlias() != null && element.getAlias().equalsIgnoreCase(column.getLabel())) {
                return column;
            }
        }
        return null;
    }
}
