package IxriZa;

/**
 * How much of a result was found: all of it, part of it, or none.
 */
public enum ResultStatus {
    Complete, Partial, None
}
