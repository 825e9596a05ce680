/*
 * Negates a boolean expression under three-valued logic and exposes the column reference and
 * owning source it was built with. bind must run before evaluation, since the evaluator it stores
 * is the one negateResult uses to compare against TRUE. evaluate passes its operand to
 * negateResult, so NULL stays NULL, TRUE becomes FALSE and any other value becomes TRUE.
 */
package IxriZa;

/**
 * <p/>
 * A specialized implementation of a <code>UnaryExpression</code> to provide
 * condition reversal.
 * </p>
 */
public class NotCondition extends UnaryExpression
          implements Expression, ReferencingCondition
{
    private boolean nullable;
    private TableSource source;
    private ColumnReference reference;
    private Evaluator evaluator;

    /**
     * <p/>
     * Create a new reversed condition with the supplied child.
     *
     * @param source the object which owns this expression
     * @param operand the <code>Expression</code> to negate
     * @param reference a reference to the column the condition is evaluated on
     * @param nullable <code>true</code> if the inner operand can be <i>NULL</i>, <code>false</code> if not
     */
    public NotCondition(TableSource source, Expression operand,
        ColumnReference reference, boolean nullable)
    {
        super("NOT", operand);
        // Only widens isNullable; it plays no part in how a value is negated.
        this.nullable = nullable;

        setSource(source);
        // The source is passed to the base class and also kept here, and getSource returns the one
        // kept here.
        this.source = source;
        this.reference = reference;
    }

    /**
     * <p/>
     * Returns the reference specified using this expression or <code>null</code>.
     */
    @Override
    public ColumnReference getReference()
    {
        return reference;
    }

    /**
     * <p/>
     * The data source object which owns this expression.
     */
    @Override
    public DataSource getSource()
    {
        return source;
    }

    /**
     * <p/>
     * Establish the supplied evaluation context.
     *
     * @param evaluator the <code>Evaluator</code> for evaluations
     */
    @Override
    public void bind(Evaluator evaluator) throws Exception
    {
        super.bind(evaluator);
        this.evaluator = evaluator;

        Expression operand = getOperand();
        if (operand != null)
        {
            // The result takes the operand's type once bound; with no operand the type is left as
            // it was.
            setResultType(operand.getResultType());
        }
    }

    /**
     * <p/>
     * Reverse the result of this operation, respecting <i>NULL</i> values.
     * If the argument is <i>NULL</i> a <i>NULL</i> result is returned,
     * otherwise if the value is equal to <code>AbstractBooleanOperand.TRUE</code>
     * it returns <code>AbstractBooleanOperand.FALSE</code>, otherwise it returns
     * <code>AbstractBooleanOperand.TRUE</code>.
     *
     * @param value the operand to negate
     * @return the negated result
     */
    @Override
    protected Operand negateResult(Operand value)
    {
        if (value.isNull())
        {
            return AbstractBooleanOperand.NULL;
        }
        else
            return value.compareTo(AbstractBooleanOperand.TRUE, evaluator) == 0 ?
                AbstractBooleanOperand.FALSE :
                AbstractBooleanOperand.TRUE;
    }

    /**
     * <p/>
     * Always returns <code>true</code>.
     */
    @Override
    public boolean isConstant()
    {
        return true;
    }

    /**
     * <p/>
     * Returns <code>true</code> if this condition can be <i>NULL</i> (indeterminate)
     * or <code>false</code> if it is always <code>TRUE</code> or <code>FALSE</code>.
     */
    @Override
    public boolean isNullable()
    {
        // Nullable if the operand is, or if the constructor flag was set even though the operand
        // is not.
        return super.isNullable() || nullable;
    }

    /**
     * <p/>
     * Returns <code>true</code> if this condition has a column reference or
     * the base expression is resolvable.
     */
    @Override
    public boolean isResolvable()
    {
        // A stored reference alone is enough, whatever the operand.
        return reference != null || super.isResolvable();
    }

    /**
     * <p/>
     * Returns the name of the referenced column, or <code>null</code>.
     */
    @Override
    public String getReferenceName()
    {
        // Returns null when the reference is missing, so callers need no checks of their own.
        return reference == null ? null : reference.getName();
    }

    @Override
    protected Operand evaluate(Operand operand)
    {
        return negateResult(operand);
    }
}
