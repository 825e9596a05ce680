package IxriZa;

/**
 * An expression that opens a scope of its own; criteria rewriting does not go inside it.
 */
public interface ScopedExpression extends Expression {
}
