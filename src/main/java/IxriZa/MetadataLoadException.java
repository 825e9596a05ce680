package IxriZa;

/**
 * Subclass of ParseException2 with no added state, so it can be caught on its own.
 */
public class MetadataLoadException extends ParseException2 {
}
