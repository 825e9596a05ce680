package IxriZa;

/**
 * An expression nested in another as a unit; criteria rewriting does not go inside it.
 */
public interface NestedExpression extends Expression {
}
