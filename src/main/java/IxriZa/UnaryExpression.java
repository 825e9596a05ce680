package IxriZa;

/**
 * A condition over one operand, evaluated on operands: bind gives it the evaluator it compares
 * with, and evaluate computes its result from the operand's value. Nullable, constant and
 * resolvable when its operand, if also a unary condition, is.
 */
public abstract class UnaryExpression implements Expression, Cloneable {

    private final Expression operand;
    private DataSource source;
    private Result resultType;

    /**
     * The operator's name (such as "NOT") names the condition only; evaluate gives its meaning.
     */
    protected UnaryExpression(String operator, Expression operand) {
        this.operand = operand;
    }

    public Expression getOperand() {
        return operand;
    }

    public void setSource(DataSource source) {
        this.source = source;
    }

    public DataSource getSource() {
        return source;
    }

    @Override
    public Result getResultType() {
        return resultType;
    }

    public void setResultType(Result resultType) {
        this.resultType = resultType;
    }

    public void bind(Evaluator evaluator) throws Exception {
        if (operand instanceof UnaryExpression) {
            ((UnaryExpression) operand).bind(evaluator);
        }
    }

    protected abstract Operand negateResult(Operand value);

    protected abstract Operand evaluate(Operand operand);

    public boolean isConstant() {
        return operand instanceof UnaryExpression && ((UnaryExpression) operand).isConstant();
    }

    public boolean isNullable() {
        return operand instanceof UnaryExpression && ((UnaryExpression) operand).isNullable();
    }

    public boolean isResolvable() {
        return operand instanceof UnaryExpression && ((UnaryExpression) operand).isResolvable();
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
