package IxriZa;

/**
 * Rewrites the function calls it matches into other expressions; applyTo runs it over every item
 * of a statement, inner calls first.
 */
public interface ExpressionRewriter {

    boolean matches(SelectItem function);

    Expression rewrite(SelectItem function) throws Exception;

    default void applyTo(QueryNode statement) throws Exception {
        new QueryVisitor() {
            @Override
            protected SelectItem visitItem(SelectItem item) throws Exception {
                SelectItem visited = super.visitItem(item);
                return matches(visited) ? (SelectItem) rewrite(visited) : visited;
            }
        }.visitQuery(statement);
    }
}
