package IxriZa;

/**
 * AutoCloseable under the name its implementers use.
 */
public interface Disposable extends AutoCloseable {
}
