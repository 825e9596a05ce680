package IxriZa;

/**
 * Base of the text functions of their arguments.
 */
public abstract class ScalarFunctionBase implements ScalarFunction {
}
