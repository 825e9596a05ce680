package IxriZa;

/**
 * What evaluating a plan node gives.
 */
interface EvalResult {
}
