package IxriZa;

/**
 * What the optimizer works in while it propagates conditions.
 */
interface OptimizerContext {
}
