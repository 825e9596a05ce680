package IxriZa;

/**
 * A part of a statement that the host runs.
 */
public interface Executable {
}
