package IxriZa;

/**
 * NOT over a condition.
 */
public interface NotExpression extends Expression {
    Expression getOperand();
}
