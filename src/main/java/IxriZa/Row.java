package IxriZa;

/**
 * MetadataRow under the name most callers use.
 */
public class Row extends MetadataRow {
}
