package IxriZa;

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
}
