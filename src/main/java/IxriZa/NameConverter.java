package IxriZa;

/**
 * Turns a table name into its Odoo model name and back: brackets are dropped, "_" stands for "."
 * and "__" for "_" (ir_actions_act__window is ir.actions.act_window); a name that has a "."
 * already is the model name. Without display names a model's table name is the model name.
 */
public class NameConverter implements ModelResolver {

    private final ConnectionInfo connection;
    private final boolean useDisplayNames;

    public NameConverter(ConnectionInfo connection, boolean useDisplayNames) {
        this.connection = connection;
        this.useDisplayNames = useDisplayNames;
    }

    public String convert(String tableName) {
        String name = unquoteName(tableName);
        if (name.contains(".")) {
            return name;
        }
        return name.replace("__", "\u0000").replace('_', '.').replace('\u0000', '_');
    }

    public String toTableName(String model) {
        return useDisplayNames ? model.replace("_", "__").replace('.', '_') : model;
    }

    public String unquoteName(String name) {
        return name != null && name.startsWith("[") && name.endsWith("]") ? name.substring(1, name.length() - 1) : name;
    }

    @Override
    public String resolveModel(String tableName) {
        return convert(tableName);
    }
}
