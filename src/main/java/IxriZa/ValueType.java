package IxriZa;

/**
 * How a text value is written into JSON: quoted, as a number, or as a boolean.
 */
public enum ValueType {
    STRING, NUMBER, BOOLEAN
}
