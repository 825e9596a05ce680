package IxriZa;

/**
 * What a window function is created in: the Select that holds its window.
 */
public interface SessionContext {
}
