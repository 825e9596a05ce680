package IxriZa;

/**
 * A comparison of a column with a value or list of values.
 */
public interface ColumnCondition extends Expression {
    Expression getLeft();

    Expression getRight();

    Operator getOperator();
}
