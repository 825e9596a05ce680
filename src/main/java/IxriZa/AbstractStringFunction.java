package IxriZa;

/**
 * Base of the text functions run under a full function name.
 */
public abstract class AbstractStringFunction implements StringFunction {
}
