package IxriZa;

/**
 * The rows a statement runs over, positioned on the current one.
 */
public interface ExecutionState {
}
