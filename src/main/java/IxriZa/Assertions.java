package IxriZa;

/**
 * Checks of what the code takes for granted.
 */
public final class Assertions {

    public static void check(boolean condition) {
        if (!condition) {
            throw new IllegalStateException("Assertion failed.");
        }
    }
}
