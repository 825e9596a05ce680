package IxriZa;

/**
 * How a JSON transform turns elements into rows.
 */
public enum TransformMode {
    STANDARD
}
