package IxriZa;

public interface Resolver {
    /**
     * Takes catalog, schema, entity name and entity type; may throw.
     */
    Result resolve(String catalog, String schema, String entityName, String entityType) throws Exception;
}
