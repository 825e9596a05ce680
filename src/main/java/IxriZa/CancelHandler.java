package IxriZa;

/**
 * What an execution state is given to stop a running statement.
 */
public interface CancelHandler {
}
