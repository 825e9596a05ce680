package IxriZa;

/**
 * A fixed group of values; ObjectPair is one.
 */
public interface Tuple {
}
