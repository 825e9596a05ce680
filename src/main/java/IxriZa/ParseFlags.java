package IxriZa;

/**
 * How a query was read: DEFAULT is a plain statement.
 */
public enum ParseFlags {
    DEFAULT
}
