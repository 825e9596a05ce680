package IxriZa;

/**
 * The clause of a statement that a part belongs to.
 */
public enum QueryProperty {
    Select, Where, Offset
}
