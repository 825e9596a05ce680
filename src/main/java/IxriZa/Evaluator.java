package IxriZa;

/**
 * CompileContext under the name that conditions are bound with.
 */
public class Evaluator extends CompileContext {
}
