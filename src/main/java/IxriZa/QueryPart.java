package IxriZa;

/**
 * A part of a statement, with the clause it stands in.
 */
public class QueryPart {

    private final Expression expression;
    private final QueryProperty property;

    public QueryPart(Expression expression, QueryProperty property) {
        this.expression = expression;
        this.property = property;
    }

    public Expression getExpression() {
        return expression;
    }

    public QueryProperty getProperty() {
        return property;
    }
}
