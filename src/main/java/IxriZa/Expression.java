package IxriZa;

/**
 * A node of a parsed SQL statement.
 */
public interface Expression {

    /**
     * The values the node stands for: a literal's value, a list's items; none for other nodes.
     */
    default ExpressionList<?> getValues() {
        return new ExpressionList<>();
    }

    /**
     * A copy that can be changed without changing this node.
     */
    Object clone();
}
