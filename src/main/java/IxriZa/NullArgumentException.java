package IxriZa;

/**
 * A required argument was null.
 */
class NullArgumentException extends IllegalArgumentException {
    NullArgumentException(String argName) {
        super("Value cannot be null: " + argName);
    }
}
