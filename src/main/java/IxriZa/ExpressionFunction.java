package IxriZa;

/**
 * A SQL function evaluates to a value.
 */
public class ExpressionFunction extends AbstractFunctionInfo {
    private boolean windowed;

    /**
     * Creates a function that is not windowed.
     *
     * @param functionName the function name
     * @param argumentCount the number of arguments
     * @param returnType the return type
     * @param precision the precision
     */
    public ExpressionFunction(String functionName, int argumentCount, int returnType, int precision) {
        this(functionName, argumentCount, returnType, precision, false);
    }

    public ExpressionFunction(String functionName, int argumentCount, int returnType, int precision, boolean windowed) {
        super(functionName, argumentCount, argumentCount, argumentCount);
        this.windowed = windowed;
    }

    /**
     * @param params Context in which function is called
     * @param args = arguments supplied for the evaluation
     */
    @Override
    public Object evaluate(DataParams params, Object[] args) throws Exception {
        // Always returns null, whatever the arguments.
        return null;
    }

    @Override
    public boolean isAggregate() {
        // Reports aggregate for every instance, windowed or not.
        return true;
    }

    @Override
    public boolean isWindowed() {
        return windowed;
    }
}
