package IxriZa;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A function call in a statement, such as COUNT(*) or IIF(c, a, b), with its parameters and alias.
 */
public class SelectStatement extends BaseExpression implements SelectItem, StatementElement {

    private final String name;
    private String alias;
    private ExpressionList<Expression> parameters;

    public SelectStatement(String name, String alias, ExpressionList parameters) {
        this.name = name;
        this.alias = alias;
        this.parameters = parameters;
    }

    public SelectStatement(String name, ExpressionList parameters) {
        this(name, null, parameters);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public ExpressionList<Expression> getParameters() {
        return parameters;
    }

    /**
     * The WHERE of a subquery; a function call has none.
     */
    public Expression getWhere() {
        return null;
    }

    /**
     * The parts whose values the item is made of: a function call's parameters.
     */
    public ExpressionList<? extends Expression> getExpressions() {
        return parameters;
    }

    /**
     * The value of the call, through the function its name resolves to, typed (and so checked)
     * before it runs.
     */
    @Override
    public Object evaluate(DataParams params, ExecutionState state) throws Exception {
        FunctionCall call = call();
        call.prepare(params);
        return call.execute(params, state);
    }

    @Override
    public Result prepare(DataParams params) throws Exception {
        return call().prepare(params);
    }

    @Override
    public boolean hasNext() throws Exception {
        return call().hasNext();
    }

    private FunctionCall call() throws ParseException2 {
        List<QueryHandler> operands = new ArrayList<>();
        for (Expression parameter : parameters) {
            if (!(parameter instanceof QueryHandler)) {
                throw ErrorFactory.create(ErrorCategory.SQL, "The function {0} cannot be evaluated for a single row.", name);
            }
            operands.add((QueryHandler) parameter);
        }
        return switch (name.toUpperCase(Locale.ROOT)) {
            case "GREATEST" -> new GreatestFunction(this, operands);
            case "MOD" -> new ModFunction(this, operands);
            case "ISNULL" -> new IsNullFunction(this, operands);
            case "EXPR" -> new ExpressionNode(this, operands);
            default -> new FunctionCall(this, name, operands);
        };
    }

    @Override
    public Object clone() {
        SelectStatement copy = (SelectStatement) super.clone();
        copy.parameters = (ExpressionList<Expression>) parameters.clone();
        return copy;
    }

    /**
     * The call as written, such as COUNT(*): its name and the names of its parameters.
     */
    @Override
    public String toString() {
        List<String> names = new ArrayList<>();
        for (Expression parameter : parameters) {
            names.add(parameter instanceof SelectItem ? ((SelectItem) parameter).getName() : String.valueOf(parameter));
        }
        return name + "(" + String.join(", ", names) + ")";
    }
}
