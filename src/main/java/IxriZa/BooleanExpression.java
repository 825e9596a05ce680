package IxriZa;

/**
 * A condition that is always true or always false.
 */
public interface BooleanExpression extends Expression {
    boolean getValue();
}
