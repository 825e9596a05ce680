package IxriZa;

/**
 * Gives the Odoo model name for a table name.
 */
public interface ModelResolver {
    String resolveModel(String tableName);
}
