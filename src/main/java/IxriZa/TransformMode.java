package IxriZa;

/**
 * How a JSON transform turns elements into rows: STANDARD flattens objects into values, RAW keeps
 * each element's JSON text as the value "json".
 */
public enum TransformMode {
    STANDARD, RAW
}
