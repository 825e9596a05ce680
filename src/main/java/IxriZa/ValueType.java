package IxriZa;

/**
 * How a text value is written into JSON: quoted, as a number, or as a boolean; NULL is the kind of
 * a missing value.
 */
public enum ValueType {
    STRING, NUMBER, BOOLEAN, NULL
}
