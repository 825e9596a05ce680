package IxriZa;

/**
 * How far the optimizer goes, from nothing to propagating column values and simplifying.
 */
public enum OptimizationLevel {
    None, ValuePropagation, Optimized
}
