package IxriZa;

/**
 * Reduces an array of doubles to a single double and may throw.
 */
interface DoubleArrayFunction {
    double compute(final double[] values) throws Exception;
}
