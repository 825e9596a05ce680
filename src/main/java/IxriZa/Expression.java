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
     * The type of the node's value where it is known before evaluation, else null.
     */
    default Result getResultType() {
        return null;
    }

    /**
     * Whether the node's value does not depend on the query it stands in.
     */
    default boolean isStandalone() {
        return false;
    }

    /**
     * A copy that can be changed without changing this node.
     */
    Object clone();
}
