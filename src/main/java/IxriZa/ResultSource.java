package IxriZa;

/**
 * Where the host keeps named result tables, such as #TEMP tables.
 */
public interface ResultSource {
}
